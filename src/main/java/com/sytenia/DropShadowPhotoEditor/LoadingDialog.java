package com.sytenia.DropShadowPhotoEditor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.ImageView;

/**
 * A borderless dialog that shows one drawable while work runs; show, dismiss, cancel and
 * setCancelable are those of any dialog.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int drawableId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView image = new ImageView(context);
        image.setImageResource(drawableId);
        setContentView(image);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Drawable drawable = image.getDrawable();
        if (drawable instanceof android.graphics.drawable.Animatable) {
            ((android.graphics.drawable.Animatable) drawable).start();
        }
    }
}
