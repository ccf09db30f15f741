/*
 * A fragment with no view of its own that only stores the listener given through
 * setEffectsListener; nothing here reads it back.
 */
package com.dorrito.freecamerafiltersandeffects.Fragments.effects;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

/** A page of the effects pager, which nothing opens. */
public class Type2EffectsFragment extends Fragment {

    public interface Type2EffectsFragmentListener {
        void onClick(Bitmap bitmap);
    }

    private Type2EffectsFragmentListener listener;

    public void setEffectsListener(Type2EffectsFragmentListener listener) {
        this.listener = listener;
    }
}
