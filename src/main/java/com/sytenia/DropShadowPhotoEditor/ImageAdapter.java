/*
 * Shows a RecyclerView of images, one row per drawable resource id in imageIds, and reports clicks
 * to the ItemClickListener passed in. Holders are inflated once and binding only swaps the image
 * resource for the position.
 */
package com.sytenia.DropShadowPhotoEditor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageAdapter extends RecyclerView.Adapter
{
    private int[] imageIds;
    private final Context context;

    ItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        bindViewHolder(imageViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ImageAdapter(int[] imageIds, ItemClickListener clickListener, final Context context)
    {
        this.imageIds = imageIds;
        this.context = context;
        this.listener=clickListener;
    }

    public ImageViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attachToRoot false applies the row's layout params
        // while leaving the RecyclerView to attach the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.movie_list_row, viewGroup, false);
        final ImageViewHolder holder= new ImageViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The adapter position is read when the click happens, so it follows later moves;
               // it is -1 if the row was removed.
               listener.onItemClick(view, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    public void bindViewHolder(ImageViewHolder imageViewHolder, int i) {
        // Each entry is a drawable resource id, and setImageResource decodes it on the UI thread.
        int id = this.imageIds[i];
        imageViewHolder.imageView.setImageResource(id);
    }

    @Override
    public int getItemCount() {
        return this.imageIds.length;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder
    {
        private final ImageView imageView;

        public ImageViewHolder(View view)
        {
            super(view);
            this.imageView =  (ImageView) view.findViewById(R.id.image_main);
        }
    }

}
