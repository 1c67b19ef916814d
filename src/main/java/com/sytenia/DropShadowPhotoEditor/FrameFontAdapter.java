/*
 * Fills a RecyclerView with font samples for Activity1_Main, one row per asset font path in
 * fontNames. Creating a row inflates it, appends it to the views vector and wires a click that
 * calls the activity, which must implement FrameFontClickListener, with all rows created so far,
 * the clicked view and its position. Binding sets the label's typeface from the row's asset and
 * resets its background.
 */
package com.sytenia.DropShadowPhotoEditor;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytenia.DropShadowPhotoEditor.ShadowFrames.Activity1_Main;

import java.util.Vector;

public class FrameFontAdapter extends RecyclerView.Adapter
{
    private final String[] fontNames;
    Context context;
    /**
     * Only ever added to, so it keeps every row view this adapter has inflated, including rows
     * currently recycled.
     */
    Vector<View> views;
    private final FrameFontClickListener listener;
    int selectedPosition;
    public interface FrameFontClickListener {
        public void onItemClick(Vector<View> views, View view, int position);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FrameFontViewHolder imageViewHolder = (FrameFontViewHolder) holder;
        bindViewHolder(imageViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public FrameFontAdapter(Activity1_Main activity, String[] fontNames) {
        context=activity;
        listener=activity;
        this.fontNames  = fontNames;
        this.views=new Vector<>();
        this.selectedPosition=0;
    }

    public FrameFontViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        // With a null parent the root's layout_* attributes are dropped when inflating.
        View view = LayoutInflater.from(this.context).inflate(R.layout.recyclerview_font_item, null);
        views.add(view);
        final FrameFontViewHolder holder= new FrameFontViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is evaluated per click, so it tracks moves; it gives -1 for a
                // row no longer in the adapter.
                listener.onItemClick(views,view, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    public void bindViewHolder(FrameFontViewHolder holder, int position) {

        // Each bind creates a fresh Typeface; a missing asset at fontNames[position] makes
        // createFromAsset throw.
        Typeface myfont = Typeface.createFromAsset(context.getAssets(),
                fontNames[position]);
        holder.label.setTypeface(myfont);

        holder.label.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.recycler_text_background));

    }

    @Override
    public int getItemCount() {
        return this.fontNames.length;
    }

    class FrameFontViewHolder extends RecyclerView.ViewHolder
    {
        TextView label;
        RelativeLayout container;
        public FrameFontViewHolder(View view)
        {
            super(view);
            container=(RelativeLayout)view.findViewById(R.id.rec_rel_layout);
            this.label =  (TextView) view.findViewById(R.id.text);
        }
    }

}
