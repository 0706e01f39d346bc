/*
 * Shows podcasts in a list using the podcast_list_item layout, building on DiffListAdapter.
 * bindItem puts the title in each row and, when a remote image path exists, loads it with Glide
 * into the podcastImage view, showing a placeholder until it arrives. A missing path is only
 * logged. insertPodcast adds a podcast directly into the backing list and notifies just that
 * position.
 */
package com.torveno.dailypodcast.podcasts.adapter;

import android.view.View;

import com.torveno.logging.Logger;

import com.torveno.dailypodcast.R;
import com.torveno.dailypodcast.data.models.Podcast;
import com.bumptech.glide.Glide;
import com.torveno.kotlin.utils.ui.ItemHolder;
import com.torveno.kotlin.utils.ui.adapters.DiffListAdapter;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public final class PodcastListAdapter extends DiffListAdapter<Podcast> {

    public PodcastListAdapter(ArrayList<Podcast> podcasts) {
        super(R.layout.podcast_list_item);
        this.setItems(podcasts);
    }

    @Override
    protected void bindItem(View view, Podcast podcast, ItemHolder holder) {
        holder.setText(R.id.podcast_name, podcast.getTitle());
        String imagePath = podcast.getRemoteImagePath();
        if (podcast.getRemoteImagePath() == null)
            Logger.error("ImagePath is null for " + podcast);
        if (imagePath != null) {
            // Errors thrown while starting the Glide request are caught and logged, so binding of
            // the row still completes.
            try {
                Glide.with(holder.itemView.getContext())
                    .load(imagePath)
                    .placeholder(R.drawable.albumart_mp_unknown)
                        .into((android.widget.ImageView) holder.getView(R.id.podcastImage));

            } catch (Exception e) {
                Logger.error("PodcastAdapter:Problems loading images " + e.getMessage());
            }
        }
    }

    // Nothing to set up when a view holder is created.
    @Override
    public void onViewHolderCreated(View view, ItemHolder itemHolder) {
    }

    public final void insertPodcast(Podcast item, int position) {
        // position must lie between 0 and the current size of the item list, and only that one
        // insertion is signalled to the list view.
        this.getItems().add(position, item);
        this.notifyItemInserted(position);
    }
}
