/*
 * Shows an array of drawable resource ids as 200 by 200 thumbnails in a RecyclerView, loaded
 * through Picasso. Each row forwards its clicks, with the holder's current adapter position, to
 * the Activity1_Main given at construction, which also serves as the inflation context.
 */
package com.sytenia.DropShadowPhotoEditor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.sytenia.DropShadowPhotoEditor.ShadowFrames.Activity1_Main;

public class ThumbnailAdapter extends RecyclerView.Adapter {

    int selected;
    Context context;
    private ThumbnailClickListener clickListener;
    int[] imageIds;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThumbnailHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindThumbnail((ThumbnailHolder)holder, position);
    }

    public interface ThumbnailClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The activity is stored both as context and as click listener, so Activity1_Main must
     * implement ThumbnailClickListener.
     */
    public ThumbnailAdapter(Activity1_Main context, int[] imageIds) {
        this.context = context;
        clickListener = context;
        this.imageIds = imageIds;
        selected = 0;

    }

    public ThumbnailHolder createThumbnailHolder(ViewGroup parent, final int viewType) {
        final View layout = LayoutInflater.from(context).inflate(R.layout.makeup_item_reclayout, null);
        final ThumbnailHolder holder = new ThumbnailHolder(layout);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it stays correct after items move; if the
                // holder is no longer bound, it is RecyclerView.NO_POSITION.
                clickListener.onItemClick(layout, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    public void bindThumbnail(ThumbnailHolder holder, final int index) {
        // The tag is one less than the position, so the first row is tagged -1.
        holder.layout.setTag(index - 1);
        // Each id is loaded as a resource id and resized to 200 by 200 before display.
        Picasso.with(context).load(Integer.valueOf(imageIds[index])).resize(200,200).into(holder.image);
        // Clears any background left on a recycled row.
        holder.layout.setBackgroundResource(0);
    }



    @Override
    public int getItemCount() {
        // One row per id; an empty array gives an empty list.
        return imageIds.length;
    }

    class ThumbnailHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView image;

        public ThumbnailHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.rec_rel_layout);
            image = (ImageView) itemView.findViewById(R.id.rec_img);
        }
    }
}
