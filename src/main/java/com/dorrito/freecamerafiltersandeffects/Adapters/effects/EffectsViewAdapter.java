/*
 * A RecyclerView adapter whose count is always zero, so the list stays empty and no row is ever
 * bound. The listener given at construction is stored, but no method here calls it.
 */
package com.dorrito.freecamerafiltersandeffects.Adapters.effects;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** The effects list. Nothing opens the effects panel, so it holds no effects. */
public class EffectsViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Type1EffectsFragmentListener {
        void onClick(Bitmap bitmap);
    }

    private final Type1EffectsFragmentListener listener;

    public EffectsViewAdapter(Type1EffectsFragmentListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass wrapping a blank
        // View with no layout.
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
