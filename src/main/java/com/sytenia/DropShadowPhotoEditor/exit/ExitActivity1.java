/*
 * Shows an exit screen of six tiles, each an icon and app name that opens its store link when
 * tapped. onCreate reads an ads JSON file from external storage and parses its "exit_ads" array
 * into ExitAd objects. When the file is missing or empty, it builds the list from the bundled
 * marketUrls and titles arrays instead. showAds loads each ad's local image with Glide into the
 * tile of the same index, and swaps in the bundled icon, title and link when a load fails. A
 * handler polls StartActivity.isExitAdsLoaded every two seconds and, once it is true, rereads the
 * file and redraws.
 */
package com.sytenia.DropShadowPhotoEditor.exit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sytenia.DropShadowPhotoEditor.R;
import com.sytenia.DropShadowPhotoEditor.StartActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity1 extends Activity {

	/**
	 * Pairs one tile's image and name views; showAds reaches a tile by its index in adViews.
	 */
	private class AdItemViews {
		ImageView imageView;
		TextView nameView;
	}

	String adsFilePath = Environment.getExternalStorageDirectory() + "/.Glauncherads/exitAds.txt";
	private ArrayList<ExitAd> exitAds;

	/**
	 * Matched by index with nameIds, so entry i of each forms tile i; this length of six sets how
	 * many tiles exist and so how many ads can show.
	 */
	int[] imageIds = new int[] { R.id.img1o, R.id.img2o, R.id.img3o, R.id.img4o, R.id.img5o, R.id.img6o };
	int[] nameIds = new int[] { R.id.name1o, R.id.name2o, R.id.name3o, R.id.name4o, R.id.name5o, R.id.name6o };

	String adsJson;
	Handler handler = new Handler();
	ArrayList<AdItemViews> adViews = new ArrayList<ExitActivity1.AdItemViews>();
	/**
	 * marketUrls, titles and iconDrawables are parallel by index and serve both the no-file
	 * fallback and the per-tile fallback after a failed image load; each must keep at least six
	 * entries, since showAds indexes them by tile position up to five.
	 */
	String[] marketUrls = new String[] {
			"market://details?id=best.live_wallpapers.name_on_anniversary_cake", "market://details?id=best.nameeditorinstyle.nameart",
			"market://details?id=best.live_wallpapers.photo_audio_album", "market://details?id=best.live_wallpapers.valentine_day_photo_greetings&hl=en",
			"market://details?id=best.live_wallpapers.shiva_live_wallpaper", "market://details?id=best.blurbackground.DSLReffect", };
	String[] titles = new String[] {
			"Name On Anniversary Cake", "Name Editor In Style-Name Art", "Photo Audio Album Creater", "Love Photo Greetings", "Live Wallpaper Unlimited",
			"Blur Background-DSLR Effect,After Focus,pro Camera",

	};
	int[] iconDrawables = new int[] {
			R.drawable.app7, R.drawable.app8, R.drawable.app9, R.drawable.app10, R.drawable.app11, R.drawable.app12,

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exit_new);

		//---------------------Animation------------------
		Animation tiltAnimation = AnimationUtils.loadAnimation(this, R.anim.tilt);

		ImageView backbtn = (ImageView) findViewById(R.id.back_exit);
		ImageView closebtn = (ImageView) findViewById(R.id.close_exit);

		// The back arrow finishes without setting a result, while the close button and the system
		// back key both return RESULT_OK.
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		closebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ExitActivity1.this.setResult(RESULT_OK);
				finish();
			}
		});

		for (int i = 0; i < imageIds.length; i++) {
			AdItemViews views = new AdItemViews();
			views.imageView = (ImageView) findViewById(imageIds[i]);
			views.nameView = (TextView) findViewById(nameIds[i]);
			// All six images share one tilt animation instance.
			views.imageView.startAnimation(tiltAnimation);

			adViews.add(views);
		}

		exitAds = new ArrayList<ExitAd>();
		try {
			adsJson = readAdsFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// readAdsFile returns an empty string, not null, when the file is absent or a read fails,
		// so both cases take the fallback branch.
		if (adsJson != null && adsJson.length() > 0) {
			// A file that parses to no entries leaves the list empty, and showAds then fills no
			// tile.
			exitAds = parseAds(adsJson);
		} else {
			// No downloaded ads yet, fall back to the bundled list
			for (int i = 0; i < marketUrls.length; i++) {
				// These ads carry no image path, so their bundled icon is set only by the
				// load-failure branch in showAds.
				ExitAd ad = new ExitAd();
				ad.setUrl(marketUrls[i]);
				ad.setTitle(titles[i]);
				exitAds.add(ad);
			}
		}

		showAds();

		// Poll until the ads are loaded, then reload them from the file
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					if (StartActivity.isExitAdsLoaded()) {

						ExitActivity1.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// This 500 ms reload goes on a new Handler rather than the field,
								// so onDestroy does not remove it.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										String adsJson = null;
										try {
											adsJson = readAdsFile();
										} catch (Exception e) {
											e.printStackTrace();
										}
										// An empty or unreadable file keeps the ads already on
										// screen.
										if (adsJson != null && adsJson.length() > 0) {
											exitAds = parseAds(adsJson);
											showAds();
										}
									}
								}, 500);
							}
						});

					} else {
						handler.postDelayed(this, 2 * 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0);
	}

	private void showAds() {
		for (int i = 0; i < adViews.size(); i++) {
			final AdItemViews views = adViews.get(i);
			final int position = i;

			// Tiles past the end of exitAds keep whatever they showed before; with more than six
			// ads only the first six appear.
			if (position < exitAds.size()) {

				try {
					Glide.with(getApplicationContext()).load("file://" + exitAds.get(position).getImagePath()).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE)
							.listener(new RequestListener<String, GlideDrawable>() {

								@Override
								public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

									// Image failed to load: show the bundled fallback ad at this position
									ExitAd ad = new ExitAd();
									// position is below six here, so the bundled arrays stay in
									// bounds; replacing the parsed ad at this index makes later
									// taps open the bundled link.
									views.imageView.setImageResource(iconDrawables[position]);
									ad.setTitle(titles[position]);
									ad.setUrl(marketUrls[position]);
									exitAds.set(position, ad);
									views.nameView.setText(exitAds.get(position).getTitle());
									views.imageView.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												// The ad is read at tap time, so a later reload
												// changes which link this tile opens.
												Uri uri = Uri.parse(exitAds.get(position).getUrl());
												Intent intent = new Intent(Intent.ACTION_VIEW);
												intent.setData(uri);
												startActivity(intent);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});

									// Returning true tells Glide the failure is handled, so it
									// leaves the view alone and the bundled icon stays.
									return true;
								}

								@Override
								public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
									views.nameView.setText(exitAds.get(position).getTitle());
									views.imageView.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											try {
												Uri uri = Uri.parse(exitAds.get(position).getUrl());
												Intent intent = new Intent(Intent.ACTION_VIEW);
												intent.setData(uri);
												startActivity(intent);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									// Returning false lets Glide place the loaded drawable into
									// the view itself.
									return false;
								}
							}).into(views.imageView);

				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		System.gc();
		Runtime.getRuntime().gc();
		// Ends the screen the same way as the close button.
		ExitActivity1.this.setResult(RESULT_OK);
		finish();
	}

	/**
	 * Joins lines with no separator, which is fine for JSON; a read error clears any partial text
	 * so the caller never parses half a file.
	 */
	public String readAdsFile() {
		StringBuilder total = new StringBuilder();
		File file = new File(adsFilePath);
		if (file.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
				String line;
				while ((line = reader.readLine()) != null) {
					total.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (total.length() > 0) {
					total.delete(0, total.length());
				}
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
        return total.toString();
	}
	
	/**
	 * A bad document or a missing "exit_ads" key yields an empty list; an entry lacking title,
	 * icon link, store link or order ends the loop there, keeping the entries parsed before it.
	 */
	private ArrayList<ExitAd> parseAds(String response) {
		ArrayList<ExitAd> list = new ArrayList<ExitAd>();

		try {
			JSONObject mainJsonObject = new JSONObject(response);

			if (mainJsonObject != JSONObject.NULL) {
				JSONArray jsonarray = mainJsonObject.getJSONArray("exit_ads");
				if (jsonarray != null) {
					if (jsonarray.length() > 0) {

						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject adJson = jsonarray.getJSONObject(i);
							if (adJson != JSONObject.NULL) {
								ExitAd adItem = new ExitAd();

								adItem.setTitle(adJson.getString(StartActivity.appNameKey));
								// The description field holds the icon link value.
								adItem.setDescription(adJson.getString(StartActivity.appIconLinkKey));
								// A missing local-path key is caught for this entry alone and
								// leaves imagePath null.
								try {
									String localPath = adJson.getString(StartActivity.localPathForIconKey);
									if (localPath != null) {
										adItem.setImagePath(localPath);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								adItem.setUrl(adJson.getString(StartActivity.appPlayStoreLinkKey));
								adItem.setOrder(adJson.getInt(StartActivity.versionNumberKey));

								list.add(adItem);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (handler != null) {
			// Drops pending polls so they cannot run after the activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
