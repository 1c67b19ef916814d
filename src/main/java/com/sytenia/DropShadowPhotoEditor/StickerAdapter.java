/*
 * Lists sticker images in a RecyclerView, one row per resource id in stickerIds, and forwards
 * clicks to a StickerClickListener. Each inflated row view is kept in the views vector, which the
 * listener receives on every click with the clicked view and its current adapter position. Binding
 * loads the image through Glide, tags the row container and clears its background.
 */
package com.sytenia.DropShadowPhotoEditor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.Vector;

public class StickerAdapter extends RecyclerView.Adapter
{
    int[] stickerIds;
    Context context;
    Vector views;
    private final StickerClickListener listener;
    int selectedPosition;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerViewHolder imageViewHolder = (StickerViewHolder) holder;
        bindViewHolder(imageViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public StickerAdapter(Context context, int[] stickerIds, StickerClickListener listener) {
       this.context=context;
        this.stickerIds=stickerIds;
        this.listener=listener;
        selectedPosition=0;
        this.views=new Vector();
    }

    public StickerViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so the root's layout_* attributes are not applied.
        View view = LayoutInflater.from(this.context).inflate(R.layout.sticker_item_reclayout, null);
        final StickerViewHolder holder= new StickerViewHolder(view);
        views.add(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               listener.onItemClick(view,views, holder.getAdapterPosition());
                }
        });
        return holder;
    }

    public void bindViewHolder(StickerViewHolder holder, int position) {
            // The tag is one less than the position, so the first row carries -1 and position 5
            // carries 4.
            holder.container.setTag(position-1);
            // Glide loads the resource asynchronously, and a rebind of a recycled row replaces the
            // earlier load for that ImageView.
            Glide.with(context).load(Integer.valueOf(stickerIds[position])).into(holder.imageView);
            // Resource 0 removes the background, so a reused row does not keep one it was given
            // before.
            holder.container.setBackgroundResource(0);
        }

    @Override
    public int getItemCount() {
        return stickerIds.length;
    }

    class StickerViewHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout container;
        ImageView imageView;
        public StickerViewHolder(View view)
        {
            super(view);
            container=(RelativeLayout)view.findViewById(R.id.rec_rel_layout);
            this.imageView =  (ImageView) view.findViewById(R.id.rec_img);
        }
    }

}
