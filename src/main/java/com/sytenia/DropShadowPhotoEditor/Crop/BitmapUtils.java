package com.sytenia.DropShadowPhotoEditor.Crop;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;

import java.util.concurrent.FutureTask;

/**
 * Bitmap helpers of the crop screens: rotation, scaling a crop to the output size, and running
 * work off the main thread behind a progress dialog.
 */
public class BitmapUtils {

    public static Bitmap rotateImage(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, source.getWidth() / 2F, source.getHeight() / 2F);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Scales the source to fill targetWidth x targetHeight, cutting what overflows evenly on both
     * sides. A source smaller than the target is only enlarged when scaleUp is set; otherwise it
     * is drawn unscaled in the middle. A source of the target size is returned as it is.
     */
    public static Bitmap transform(Matrix scaler, Bitmap source, int targetWidth, int targetHeight, boolean scaleUp) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (width == targetWidth && height == targetHeight)
            return source;
        Bitmap out = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        if (!scaleUp && (width < targetWidth || height < targetHeight)) {
            canvas.drawBitmap(source, (targetWidth - width) / 2, (targetHeight - height) / 2, null);
            return out;
        }
        float scale = Math.max(targetWidth / (float) width, targetHeight / (float) height);
        scaler.setScale(scale, scale);
        scaler.postTranslate((targetWidth - width * scale) / 2F, (targetHeight - height * scale) / 2F);
        canvas.drawBitmap(source, scaler, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /**
     * Shows the message in a progress dialog while the job runs on a new thread, then dismisses
     * it through the handler. The job is kept in CropHistory, so the session can cancel it.
     */
    public static void startBackgroundJob(final MonitoredActivity activity, String title, String message,
                                          Runnable job, final Handler handler) {
        final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        final FutureTask<Void> task = new FutureTask<>(job, null);
        CropHistory.getInstance().keep(task);
        new Thread(new Runnable() {
            public void run() {
                task.run();
                handler.post(new Runnable() {
                    public void run() {
                        // A screen already destroyed has taken its dialog's window with it.
                        if (dialog.isShowing() && !activity.isDestroyed())
                            dialog.dismiss();
                    }
                });
            }
        }).start();
    }
}
