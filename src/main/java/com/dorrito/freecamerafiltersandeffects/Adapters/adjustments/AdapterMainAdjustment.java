/*
 * Shows one row per EnumAdjustment in a RecyclerView, reusing the editor tools' row layout and
 * public ViewHolder. Binding a position reads the icon, the name string and the enum constant from
 * three arrays at that same index. A tap passes the constant to the listener given at
 * construction.
 */
package com.dorrito.freecamerafiltersandeffects.Adapters.adjustments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.freecamerafiltersandeffects.Models.tools.EditingToolsAdapter;
import com.dorrito.freecamerafiltersandeffects.R;

/** The adjustments panel: an icon and a name each; a tap hands the adjustment to onAdjustmentSelected. */
public class AdapterMainAdjustment extends RecyclerView.Adapter<EditingToolsAdapter.ViewHolder> {

    public interface OnItemSelected {
        void onAdjustmentSelected(EnumAdjustment adjustment);
    }

    /**
     * The constants come in declaration order, so position 0 is BRIGHTNESS and position 4 is BLUR.
     * NAMES and ICONS must list theirs in that order and at least as many, since getItemCount
     * counts the constants and a shorter array throws on binding.
     */
    private static final EnumAdjustment[] ADJUSTMENTS = EnumAdjustment.values();
    private static final int[] NAMES = {R.string.adjustment_brightness, R.string.adjustment_contrast,
            R.string.adjustment_warm, R.string.adjustment_vignette, R.string.adjustment_blur};
    private static final int[] ICONS = {R.drawable.ic_brightness, R.drawable.ic_contrast, R.drawable.ic_warm,
            R.drawable.ic_vignette, R.drawable.ic_blur};

    private final OnItemSelected onItemSelected;

    public AdapterMainAdjustment(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    @NonNull
    @Override
    public EditingToolsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_editing_tools, parent, false);
        return new EditingToolsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EditingToolsAdapter.ViewHolder holder, int position) {
        holder.icon.setImageResource(ICONS[position]);
        holder.name.setText(NAMES[position]);
        // The lambda captures the bound position; the row count is fixed by static arrays, so that
        // index always points at this row's constant.
        holder.itemView.setOnClickListener(v -> onItemSelected.onAdjustmentSelected(ADJUSTMENTS[position]));
    }

    @Override
    public int getItemCount() {
        return ADJUSTMENTS.length;
    }
}
