/*
 * Callback for a click on an item view, given its position.
 */
package com.sytenia.DropShadowPhotoEditor;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
