/*
 * Lists the filter pack as thumbnails in a horizontal RecyclerView. prepareThumbnail fills two
 * parallel lists, filters and thumbnails, index for index, then tells the inner adapter to redraw.
 * The adapter reads both lists by position and on a tap passes that filter to the listener set
 * through setListener. The adapter exists from construction, so the list can be filled before or
 * after onCreateView, but prepareThumbnail needs the fragment attached because it calls
 * requireContext.
 */
package com.dorrito.freecamerafiltersandeffects.Fragments.filters;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.freecamerafiltersandeffects.R;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

/** A horizontal list of the filter pack, each filter shown on a thumbnail of the image; a tap picks it. */
public class FiltersListAndroidHivFragment extends Fragment {

    public interface FiltersListFragmentListener {
        void onFilterSelected(Filter filter);
    }

    /**
     * Each thumbnail is forced to 100 by 100 pixels whatever the image's aspect, so a 40 by 20
     * image is stretched to a square.
     */
    private static final int THUMBNAIL_SIZE = 100;

    private FiltersListFragmentListener listener;
    private final List<Filter> filters = new ArrayList<>();
    private final List<Bitmap> thumbnails = new ArrayList<>();
    private final ThumbnailsAdapter adapter = new ThumbnailsAdapter();

    public void setListener(FiltersListFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_filters_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /** Makes one thumbnail per filter of the pack from the given image. */
    public void prepareThumbnail(Bitmap bitmap) {
        // Clearing both lists first keeps them the same length and drops thumbnails of an earlier
        // image; a null image leaves the list empty.
        filters.clear();
        thumbnails.clear();
        if (bitmap != null) {
            // The image is shrunk once and every filter then runs on that 10,000-pixel copy
            // instead of the full image; passing false skips smoothing while scaling.
            Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE, false);
            for (Filter filter : FilterPack.getFilterPack(requireContext())) {
                filters.add(filter);
                thumbnails.add(filter.processFilter(thumbnail));
            }
        }
        // Runs even for a null image, so the list shows exactly what the two lists now hold.
        adapter.notifyDataSetChanged();
    }

    private class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.thumbnail_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Filter filter = filters.get(position);
            holder.thumbnail.setImageBitmap(thumbnails.get(position));
            holder.name.setText(filter.getName());
            // The filter is captured at bind time, so a tap picks the filter this row shows;
            // listener is called directly and must be set before any tap.
            holder.itemView.setOnClickListener(v -> listener.onFilterSelected(filter));
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView thumbnail;
            final TextView name;

            /**
             * Looks up the thumbnail and name views once per inflated row, so binding does not
             * search the row again.
             */
            ViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.thumbnail);
                name = itemView.findViewById(R.id.filter_name);
            }
        }
    }
}
