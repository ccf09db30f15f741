package com.dorrito.freecamerafiltersandeffects.Fragments.effects;

import androidx.fragment.app.Fragment;

/** A page of the effects pager, which nothing opens. */
public class Type1EffectsFragment extends Fragment {
}
