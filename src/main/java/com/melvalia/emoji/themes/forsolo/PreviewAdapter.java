/*
 * Feeds a RecyclerView from a list of drawable resource ids. Each row inflates one item layout and
 * shows the id at its position in that row's ImageView.
 */
package com.melvalia.emoji.themes.forsolo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvalia.emoji.themes.gorgeousa.a.R;

import java.util.ArrayList;
import java.util.List;

class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list, keeping the reference
     * without copying it, so later changes to that list show up on the next bind or count. A null
     * list would fail in getItemCount.
     */
    private List<Integer> items = new ArrayList<>();

    public PreviewAdapter(List<Integer> items) {
        this.items = items;
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.item_theme_perview, parent, false);
        return new PreviewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PreviewHolder holder, final int position) {
        // Each entry must be a valid drawable resource id, or setImageResource has nothing to
        // load.
        holder.previewImage.setImageResource(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PreviewHolder extends RecyclerView.ViewHolder {
        public final ImageView previewImage;

        public PreviewHolder(View itemView) {
            super(itemView);
            // Requires the item layout to contain a view with id imageView; if it is missing,
            // previewImage is null and binding fails.
            previewImage = itemView.findViewById(R.id.imageView);

        }
    }
}
