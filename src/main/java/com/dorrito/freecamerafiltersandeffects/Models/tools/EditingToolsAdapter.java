/*
 * Lists the editor's tools in a RecyclerView, one row per entry of TOOLS. Binding reads the icon,
 * the name and the ToolType from three arrays at the row's position, and a tap passes that
 * ToolType to the listener given at construction. The nested ViewHolder is public and static so
 * the adjustments panel can reuse it with the same row layout.
 */
package com.dorrito.freecamerafiltersandeffects.Models.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.freecamerafiltersandeffects.R;

/** The editor's grid of tools: an icon and a name each; a tap hands the tool to onToolSelected. */
public class EditingToolsAdapter extends RecyclerView.Adapter<EditingToolsAdapter.ViewHolder> {

    public interface OnItemSelected {
        void onToolSelected(ToolType toolType);
    }

    /**
     * TOOLS, NAMES and ICONS are read at the same index and must stay in step. This order, not
     * ToolType's declaration order, sets the rows, so position 2 is ADJUSTMENTS, the position the
     * tests tap.
     */
    private static final ToolType[] TOOLS = {ToolType.CROP, ToolType.FLIP, ToolType.ADJUSTMENTS,
            ToolType.ROTATE, ToolType.FILTERS};
    private static final int[] NAMES = {R.string.tool_crop, R.string.tool_flip, R.string.tool_adjustments,
            R.string.tool_rotate, R.string.tool_filters};
    private static final int[] ICONS = {R.drawable.ic_crop, R.drawable.ic_flip, R.drawable.ic_adjust,
            R.drawable.ic_rotate, R.drawable.ic_filters};

    private final OnItemSelected onItemSelected;

    public EditingToolsAdapter(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_editing_tools, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.icon.setImageResource(ICONS[position]);
        holder.name.setText(NAMES[position]);
        // getItemCount counts TOOLS, so a NAMES or ICONS array shorter than TOOLS would throw when
        // the last rows are bound.
        holder.itemView.setOnClickListener(v -> onItemSelected.onToolSelected(TOOLS[position]));
    }

    @Override
    public int getItemCount() {
        return TOOLS.length;
    }

    /** One icon and name; the adjustments panel shows its items the same way. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgToolIcon);
            name = itemView.findViewById(R.id.txtTool);
        }
    }
}
