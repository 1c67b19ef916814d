package com.sytenia.DropShadowPhotoEditor.ShadowFrames;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sytenia.DropShadowPhotoEditor.Crop.CropImageBg;
import com.sytenia.DropShadowPhotoEditor.ImageAdapter;
import com.sytenia.DropShadowPhotoEditor.ItemClickListener;
import com.sytenia.DropShadowPhotoEditor.R;

/**
 * The frame chooser: lists the frames' thumbnails. A tapped frame is remembered, a photo is picked
 * from the gallery and cropped, and the editor Activity1_Main opens with both.
 */
public class Activity1 extends AppCompatActivity implements ItemClickListener {

    /** The crop result the editor starts from. */
    public static Bitmap croppedBitmap;
    /** Per frame, at one index: the list thumbnail, the mask the photo shows through, the shadow picture. */
    public static int[] iconDrawableIds = {R.drawable.frame_thumb1, R.drawable.frame_thumb2, R.drawable.frame_thumb3,
            R.drawable.frame_thumb4, R.drawable.frame_thumb5};
    public static int[] frameImageIds = {R.drawable.frame_mask1, R.drawable.frame_mask2, R.drawable.frame_mask3,
            R.drawable.frame_mask4, R.drawable.frame_mask5};
    public static int[] frameShadowIds = {R.drawable.frame_shadow1, R.drawable.frame_shadow2, R.drawable.frame_shadow3,
            R.drawable.frame_shadow4, R.drawable.frame_shadow5};
    public static int clickedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity1);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.frames_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new ImageAdapter(iconDrawableIds, this, this));
    }

    @Override
    public void onItemClick(View view, int position) {
        clickedPosition = position;
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 101) {
            // The "_data" column of the picked media row gives the file path the crop screen reads.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {"_data"};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
                Intent cropIntent = new Intent(getApplicationContext(), CropImageBg.class);
                cropIntent.putExtra("jiji", picturePath);
                cropIntent.putExtra("finishval", 0);
                cropIntent.putExtra("scale", true);
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra("extra", 2);
                startActivityForResult(cropIntent, 102);
            }
        } else if (requestCode == 102) {
            croppedBitmap = CropImageBg.croppedBitmap;
            startActivity(new Intent(this, Activity1_Main.class));
        }
    }
}
