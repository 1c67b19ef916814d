/*
 * Supplies a RecyclerView list of font samples, one row per asset font path in fontNames, with
 * each row's label drawn in that font. onCreateViewHolder inflates a row, adds its view to the
 * shared views vector and attaches a click handler; onBindViewHolder then loads the font for the
 * row's position. A click hands the hosting ShadowActivity, which the constructor requires to
 * implement FontClickListener, every row inflated so far plus the clicked view and its position.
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

import com.sytenia.DropShadowPhotoEditor.DropDownShadow.ShadowActivity;

import java.util.Vector;

public class FontAdapter extends RecyclerView.Adapter
{
    private final String[] fontNames;
    Context context;
    /**
     * Grows by one for each inflated row and is never pruned here, so it holds every row the
     * RecyclerView has created, in creation order.
     */
    Vector<View> views;
    private final FontClickListener listener;
    int selectedPosition;
    public interface FontClickListener {
        public void onItemClick(Vector<View> views, View view, int position);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FontViewHolder imageViewHolder = (FontViewHolder) holder;
        bindViewHolder(imageViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public FontAdapter(ShadowActivity activity, String[] fontNames) {
        context=activity;
        listener=activity;
        this.fontNames  = fontNames;
        this.views=new Vector<>();
        this.selectedPosition=0;
    }

    public FontViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so the layout_* attributes on the row's root are not applied.
        View view = LayoutInflater.from(this.context).inflate(R.layout.recyclerview_font_item, null);
        views.add(view);
        final FontViewHolder holder= new FontViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it follows moves since binding; it is
                // RecyclerView.NO_POSITION (-1) if the row was removed.
                listener.onItemClick(views,view, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    public void bindViewHolder(FontViewHolder holder, int position) {

            // A new Typeface is built from the asset on every bind, and fontNames[position] must
            // name an existing file under assets or this throws.
            Typeface myfont = Typeface.createFromAsset(context.getAssets(),
                    fontNames[position]);
            holder.label.setTypeface(myfont);

            holder.label.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.recycler_text_background));

    }

    @Override
    public int getItemCount() {
        return this.fontNames.length;
    }

    class FontViewHolder extends RecyclerView.ViewHolder
    {
        TextView label;
        RelativeLayout container;
        public FontViewHolder(View view)
        {
            super(view);
            container=(RelativeLayout)view.findViewById(R.id.rec_rel_layout);
            this.label =  (TextView) view.findViewById(R.id.text);
        }
    }

}
