/*
 * Receives sticker row clicks: clicked view, all row views, position.
 */
package com.sytenia.DropShadowPhotoEditor;

import android.view.View;

import java.util.Vector;

public interface StickerClickListener {
    public void onItemClick(View view, Vector<View> views, int position);
}
