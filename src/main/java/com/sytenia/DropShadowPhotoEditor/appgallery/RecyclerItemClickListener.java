/*
 * Turns single taps on a RecyclerView into item clicks that report the tapped child view and its
 * adapter position, without taking over the touch stream.
 */
package com.sytenia.DropShadowPhotoEditor.appgallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
	private OnItemClickListener itemListener;
	 GestureDetector gestureDetector;
    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
    	this.itemListener = listener;

    	// Returning true from onSingleTapUp makes the detector's onTouchEvent report true only for
    	// the up event that ends a single tap.
    	gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
        		@Override public boolean onSingleTapUp(MotionEvent e) {
        			return true;
    			}
   		});
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept){

    }

    @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
    	View childView = view.findChildViewUnder(e.getX(), e.getY());
    	// A tap counts only over a child view. getChildAdapterPosition may return NO_POSITION (-1)
    	// for a child that is being removed.
    	if(childView != null && itemListener != null && gestureDetector.onTouchEvent(e)) {
    		itemListener.onItemClick(childView, view.getChildAdapterPosition(childView)); 
 }
   		// Returning false lets scrolling and child touch handling go on as normal.
   		return false;
    }

    @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {}

    public static interface OnItemClickListener {
    		public void onItemClick(View view, int position);
    	}
  
}
