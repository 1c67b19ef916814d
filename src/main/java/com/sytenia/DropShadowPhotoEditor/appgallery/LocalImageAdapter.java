/*
 * Offline adapter that shows one square thumbnail per path in the shared list, loaded with Glide
 * from a file URI. The item count follows the list's current size, so the activity must call
 * notifyDataSetChanged after refilling the list.
 */
package com.sytenia.DropShadowPhotoEditor.appgallery;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sytenia.DropShadowPhotoEditor.R;

import java.io.File;
import java.util.ArrayList;

	public class LocalImageAdapter extends RecyclerView.Adapter<LocalImageAdapter.ImageHolder> {

		private Context context;

		private ArrayList<String> imagePaths;

		/**
		 * Set each time a holder is created, to half the screen width minus 15 px; for example,
		 * 1080 gives 525. bindImage reads it, and RecyclerView always creates a holder before
		 * binding one.
		 */
		private int thumbSize;
		DisplayMetrics displayMetrics;

		public LocalImageAdapter(Context context,
				ArrayList<String> imagePaths) {

			this.imagePaths = imagePaths;
			this.context = context;
		}

		public class ImageHolder extends RecyclerView.ViewHolder {
			public ImageView thumbView;

			public ImageHolder(View itemView) {
				super(itemView);
				displayMetrics = context.getResources().getDisplayMetrics();
				thumbSize = (int) (displayMetrics.widthPixels / 2.0 - 15);

				// This local copy has the same value and sets the ImageView to a centred square of
				// that side.
				int thumbSize = (int) (displayMetrics.widthPixels / 2.0 - 15);
				thumbView = (ImageView) itemView.findViewById(R.id.theme_img);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						thumbSize, thumbSize);
				params.gravity=Gravity.CENTER;
				thumbView.setLayoutParams(params);

			}
		}

		@Override
		public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			return createImageHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(ImageHolder viewHolder, int position) {
			bindImage(viewHolder, position);
		}

		public ImageHolder createImageHolder(ViewGroup viewGroup, int viewType) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.square_frame_item, viewGroup, false);
			return new ImageHolder(view);
		}

		public void bindImage(ImageHolder holder, int pos) {
			// Glide decodes the image at the thumbnail size rather than at full resolution.
			Uri uri = Uri.fromFile(new File(imagePaths.get(pos)));
			Glide
					.with(context).load(uri)
					.override(thumbSize, thumbSize).into(holder.thumbView);
		}

		@Override
		public int getItemCount() {
			return imagePaths.size();
		}

	}
