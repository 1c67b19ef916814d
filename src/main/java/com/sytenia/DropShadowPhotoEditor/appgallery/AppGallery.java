/*
 * Shows the images saved in an "appgallery" folder on external storage as a two-column grid. When
 * a network connection is active, it also inserts native ad cells and fills them one at a time.
 * onCreate captures connectivity once, picks one of two adapters from it, and starts
 * LoadImagesTask, which rebuilds the shared lists on the UI thread. A tap maps the cell to an
 * image index and opens GalleryShare2 with a content or file URI, sometimes after an interstitial,
 * and a "deleted" result reloads the grid. Back press may show a rate dialog unless a stored
 * preference turns it off.
 */
package com.sytenia.DropShadowPhotoEditor.appgallery;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytenia.DropShadowPhotoEditor.R;
import com.sytenia.DropShadowPhotoEditor.StartActivity;
import com.sytenia.DropShadowPhotoEditor.share_classes.GalleryShare2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppGallery extends AppCompatActivity {
	
	/**
	 * When this animation ends, its listener (set at the end of onCreate) sets both the overlay
	 * and the dialog to GONE.
	 */
	private Animation slideOutAnimation ;
    private CardView topCardView;
    private LinearLayout ratingOverlay;
    private LinearLayout ratingDialog;
    private Animation slideInAnimation ;
	private SharedPreferences preferences;
	 /**
	  * Name of the SharedPreferences file; its "rate_freference" boolean defaults to true and
	  * decides whether back press offers the rate dialog.
	  */
	 public final String prefsName = "rate_dailog_";
	 /**
	  * False until the first back press shows the dialog; a later back press then slides the
	  * dialog out and finishes instead of showing it again.
	  */
	 private boolean rateDialogShown;
	 
	/**
	 * Read only once, in onCreate; LoadImagesTask tests this same object again, so the adapter it
	 * notifies is always the one that onCreate built.
	 */
	private NetworkInfo networkInfo;
    /**
     * Only the connected branch creates galleryAdapter and only the offline branch creates
     * localAdapter, so in each run just one of them is non-null.
     */
    RecyclerView.Adapter galleryAdapter;
    LocalImageAdapter localAdapter;
    private TextView toolbarText;
    private RecyclerView recyclerView;
    private TextView loadingText;
    private ProgressBar progressBar;
    private ImageView noImagesView;

    /**
     * These three lists stay index-aligned. contentList holds a path, a null placeholder or a
     * loaded ad; adTypes holds null for an image, 200 for an unfilled slot, 1 for a content ad or
     * 0 for an app-install ad; itemKeys holds the image index, or 1000 for an ad slot.
     */
    private List<Object> contentList = new ArrayList<Object>();
    private List<Object> adTypes = new ArrayList<Object>();
    private List<Object> itemKeys = new ArrayList<Object>();
  
    /**
     * Both adapters receive this list by reference, so it is cleared and refilled in place and
     * never reassigned.
     */
    private ArrayList<String> imagePaths= new ArrayList<String>();
	@SuppressWarnings({ "unused", "deprecation" })
	@Override
   	protected void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.appgallery);

	        progressBar = (ProgressBar) findViewById(R.id.progress);
	        loadingText = (TextView) findViewById(R.id.loading_text);
	        noImagesView = (ImageView) findViewById(R.id.no_images);

             ratingDialog = (LinearLayout) findViewById(R.id.linear);
            ratingOverlay = (LinearLayout) findViewById(R.id.linear2);
            // Tapping the dimmed overlay outside the dialog dismisses it and closes the screen
            // after the fade delay.
            ratingOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ratingDialog.setVisibility(View.INVISIBLE);
                    ratingDialog.startAnimation(slideOutAnimation);
                    finishWithFade();
                }
            });
            // A click handler that does nothing makes the dialog consume its own taps.
            ratingDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.layout_left1);
            slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.layout_right1);
            
            toolbarText = (TextView) findViewById(R.id.toolbarText1);
            Typeface face = Typeface.createFromAsset(getAssets(), "lvnm.ttf");
            toolbarText.setTypeface(face);
    		
    		
    		DisplayMetrics metrics= getResources().getDisplayMetrics();
    		int screenWidth=metrics.widthPixels;
    		
	      	recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    		
    		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = conMgr.getActiveNetworkInfo();

            // Connected path: the grid mixes image cells with full-width ad cells.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

        		// The lists are still empty here, so no placeholder is inserted. The posted ad
        		// request only does work if contentList holds more than six entries by the time it
        		// runs.
        		addAdPlaceholders();
        		loadFirstAd();
        		
        		recyclerView.setHasFixedSize(true);	
        		GridLayoutManager layoutmanager=new GridLayoutManager(getApplicationContext(),2);
        		galleryAdapter = new AppGalleryAdapter(this, itemKeys, contentList,
        				adTypes,imagePaths);
        		// View type 0 fills one of the two columns, type 1 spans both, and any other type
        		// returns -1.
        		layoutmanager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        			 @Override
        			  public int getSpanSize(int position) {
        			switch (galleryAdapter.getItemViewType(position)) {
        			case 0:
        				return 1;
        			case 1:
        				return 2;
        			default:
        				return -1;
        			}
        			  }
        			});
        		recyclerView.setLayoutManager(layoutmanager);
                	
        		recyclerView.setAdapter(galleryAdapter);
        		recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            	 
                    @Override
                    public void onItemClick(View view, int position) {
                    	// Every seventh cell is an ad slot; map the grid position back to an image index
                    	if(position != 6 && (position+1)%7 != 0)
                        {
                    		// For example, position 15 gives 15 - 16/7 = 13. The ad cells sit at
                    		// positions 6 and 13, so positions 14 to 19 show images 12 to 17.
                    		int imageIndex = position-(((position+1)/7));
                    		shareWithAd(imageIndex); 
                            
                        }
                     }
                }));		
            }
            
            else
            {
            	// Offline path: the grid contains only images, so the tapped position is the image
            	// index itself.
            	localAdapter = new LocalImageAdapter(this,imagePaths);
            	 GridLayoutManager layoutmanager=new GridLayoutManager(getApplicationContext(),2);
            	recyclerView.setLayoutManager(layoutmanager);
            	 recyclerView.setAdapter(localAdapter);
            	 recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
                	 
                     @Override
                     public void onItemClick(View view, int position) {
                    	
         	        	File file = new File(imagePaths.get(position));
         			    Intent shareIntent = null;
         			    Uri uri=null;
         			    shareIntent = new Intent(getApplicationContext(), GalleryShare2.class);
         			    // Above API 22 the file is shared as a content URI from the app's
         			    // FileProvider authority; older versions pass a plain file URI.
         			    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
         				   uri = FileProvider.getUriForFile(getApplicationContext(), "com.sytenia.DropShadowPhotoEditor.fileprovider",file);
         			    }else
         			    {
         				   uri = Uri.fromFile(file);
         			    }

         			    // Read and write access to the URI is granted to every activity that
         			    // resolves the explicit GalleryShare2 intent.
         			    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

         			    for (ResolveInfo r : resInfoList) {
         				      String packageName = r.activityInfo.packageName;
         				      grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
         				}
         			    // GalleryShare2 receives the delete flag, the URI as a string and the raw
         			    // path, with request code 101.
         			    shareIntent.putExtra("delete", true);
         			    shareIntent.putExtra("share_path", uri.toString());
         			    shareIntent.putExtra("filepath",imagePaths.get(position));
         			    startActivityForResult(shareIntent, 101);
                   	
                   }
                 }));
            	
           
            }
            
             // Runs on both paths; the grid stays empty until this task's onPostExecute fills the
             // lists.
             new LoadImagesTask().execute();
             
             
             // Hiding both layouts once the slide-out finishes stops the invisible overlay from
             // catching taps.
             slideOutAnimation.setAnimationListener(new Animation.AnimationListener()
             {
                 @Override
                 public void onAnimationStart(Animation animation)
                 {
                 }
                 @Override
                 public void onAnimationEnd(Animation animation)
                 {
                     ratingOverlay.setVisibility(View.GONE);
                     ratingDialog.setVisibility(View.GONE);
                 }
                 @Override
                 public void onAnimationRepeat(Animation animation)
                 {
                 }
             });

			
	}
	/**
	 * Rebuilds imagePaths from the "appgallery" folder under the external storage root and creates
	 * that folder if it is missing.
	 */
	@SuppressWarnings("deprecation")
	public void loadSavedImages()
	{    imagePaths.removeAll(imagePaths);
	    imagePaths.clear();
    	File folder = new File(Environment.getExternalStorageDirectory(),
					"/appgallery/");
			folder.mkdirs();
			
			   
			
			File[] listFile = folder.listFiles();
			// An existing but empty folder shows the no-images view and a toast. Otherwise every
			// entry's absolute path is added in the order listFiles returns them, which the
			// platform leaves unspecified.
			if (listFile != null && listFile.length == 0) {
				noImagesView.setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(), "No Saved Images",Toast.LENGTH_SHORT).show();
			} else if (folder.isDirectory()) {
				File[] files = folder.listFiles();
				for (File file : files) {
					imagePaths.add(file.getAbsolutePath());
				}
			}
	}
    /**
     * doInBackground does nothing, so all the work happens in onPostExecute on the UI thread, the
     * same thread the ad callbacks run on.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
             return null;
        }
        @Override
        protected void onPostExecute(final Void aVoid) {
        	// Clearing all four lists first keeps a rerun, such as one after a delete, from
        	// duplicating entries.
        	contentList.clear();
    		adTypes.clear();
    	   	itemKeys.clear();
    	   	imagePaths.clear();
        	loadSavedImages();
        	progressBar.setVisibility(View.INVISIBLE);
            loadingText.setVisibility(View.INVISIBLE    );
			// Image entries go in first; the placeholders are then inserted between them.
			populateImages();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting())
            {
            	addAdPlaceholders();
        		loadFirstAd(); 
        		galleryAdapter.notifyDataSetChanged();
            	}
           
            else
            {
    	   	localAdapter.notifyDataSetChanged();
    	   	}
            
            super.onPostExecute(aVoid);
        }
        @Override
        protected void onPreExecute() {
           progressBar.setVisibility(View.VISIBLE);
           loadingText.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }
    @Override
	public android.support.v7.app.ActionBar getSupportActionBar() {
		return getDelegate().getSupportActionBar();
	}

    // Inserts an ad placeholder at every seventh slot of the grid
    private void addAdPlaceholders() {
		int addIndex = 6;
		int offset=(imagePaths.size()/6);
		offset=offset-2;
		while (addIndex <= contentList.size()) {
			if(addIndex<=imagePaths.size()+offset)
			{
			if(imagePaths.size()!=6)
			{
			// Key 1000, null content and type 200 mark a slot that is still waiting for its ad.
			itemKeys.add(addIndex, (1000));
			contentList.add(addIndex, null);			
			adTypes.add(addIndex, 200);
		}
			}
			addIndex = addIndex + 7;
		}
	}

	/**
	 * Posting to the RecyclerView defers the first request to a later pass of the main message
	 * queue, then starts the chain at slot 6.
	 */
	private void loadFirstAd() {
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				loadAdAt(6);
			}
		});
	}

	/**
	 * Requests one native ad for the slot at this index. Success in either format and failure
	 * alike move on to position + 7, so slots fill strictly in order until the index reaches the
	 * end of contentList.
	 */
	private void loadAdAt(final int position) {
		if (position < contentList.size()) {
			AdLoader adLoader = new AdLoader.Builder(getApplicationContext(),
					getString(R.string.admob_content_unit_id))
					.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
						@Override
						public void onContentAdLoaded(NativeContentAd contentAd) {
							// The placeholder becomes a content ad of type 1, and only that cell
							// is redrawn.
							contentList.set(position, contentAd);

							adTypes.set(position, 1);
							galleryAdapter.notifyItemChanged(position);
							Log.e("success content...vert", "" + 7);
							loadAdAt(position + 7);
						}
					})

					.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
						@Override
						public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

							contentList.set(position, appInstallAd);
							// App-install ads are stored as type 0.
							adTypes.set(position, 0);
							galleryAdapter.notifyItemChanged(position);

							loadAdAt(position + 7);
							Log.e("success insta...vert", "" + 7);
						}
					})

					.withAdListener(new AdListener() {
						@Override
						public void onAdFailedToLoad(int errorCode) {
							Log.e("fail...vert", "" + position);
							// A failed slot keeps its null content and type 200.
							loadAdAt(position + 7);
						}
					}).build();

			adLoader.loadAd(new AdRequest.Builder()
	        .build());
					

		}
	}
	/**
	 * Appends one entry per image. The lists are always cleared beforehand, so itemKeys.add(i, i)
	 * is the same as appending i.
	 */
	private void populateImages() {

		for (int i = 0; i < imagePaths.size(); i++) {
			itemKeys.add(i,i);

			contentList.add(imagePaths.get(i));
			adTypes.add(null);
		}

	}
	 @Override
	 public void onBackPressed() {
		 
         DisplayMetrics metrics = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(metrics);
         int width = metrics.widthPixels;
         int height = metrics.heightPixels;
           preferences = getSharedPreferences(prefsName, MODE_PRIVATE);	
	        // The rate dialog appears only while this flag is unset or true; "No thanks" stores
	        // false.
	        boolean showDialog = preferences.getBoolean("rate_freference", true);

	        if (showDialog)
	        {
           if(rateDialogShown!=true)
           {
               ratingOverlay.setVisibility(View.VISIBLE);
               ratingDialog.setVisibility(View.VISIBLE);
               ratingDialog.startAnimation(slideInAnimation);
               // The top card is one eleventh of the screen height, for example 1920 / 11 = 174
               // px.
               int topCardViewHeight = (int) (height / 11.0f);
               TextView enjoy = (TextView) findViewById(R.id.enjoying_text);
               topCardView = (CardView) findViewById(R.id.top_layout);
               RelativeLayout.LayoutParams topCardViewParams = new RelativeLayout.LayoutParams(width, topCardViewHeight);
               topCardViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                       RelativeLayout.TRUE);
               topCardView.setLayoutParams(topCardViewParams);
               Typeface lvnm = Typeface.createFromAsset(getAssets(), "lvnm.ttf");
               enjoy.setTypeface(Typeface.createFromAsset(getAssets(), "lvnmbd.ttf"));
               ImageView rateus = (ImageView) findViewById(R.id.rate_rateus);
               TextView remindLater = (TextView) findViewById(R.id.rate_remaindeme);
               TextView nothanks = (TextView) findViewById(R.id.rate_nothanks);
               rateus.setOnClickListener(new View.OnClickListener() {
                   // Opens the store listing, then finishes at once without waiting for the 600 ms
                   // fade delay.
                   String marketLink = "market://details?id=com.sytenia.DropShadowPhotoEditor";

                   public void onClick(View v) {
                       Uri marketUri = Uri.parse(marketLink);
                       Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                       try {
                           startActivity(goToMarket);
                       } catch (ActivityNotFoundException e) {
                           // No store app: the dialog still closes.
                       }
                       ratingDialog.setVisibility(View.INVISIBLE);
                       ratingDialog.startAnimation(slideOutAnimation);
                       finish();
                   }
               });

               // "Remind later" leaves the preference unchanged, so the dialog can appear on a
               // later visit.
               remindLater.setOnClickListener(new View.OnClickListener() {

                   @Override
                   public void onClick(View v) {

                       ratingDialog.setVisibility(View.INVISIBLE);
                       ratingDialog.startAnimation(slideOutAnimation);
                       finishWithFade();
                   }
               });

               nothanks.setOnClickListener(new View.OnClickListener() {

                   @Override
                   public void onClick(View v) {

                       // Storing false sends every later back press straight to finish with the
                       // fade transition.
                       SharedPreferences.Editor editor = preferences.edit();
                       editor.putBoolean("rate_freference", false);
                       editor.apply();
                       ratingDialog.setVisibility(View.INVISIBLE);
                       ratingDialog.startAnimation(slideOutAnimation);
                       finishWithFade();
                   }
               });
               rateDialogShown= true;
           }
               else if(rateDialogShown==true) {
	    		   
	               ratingDialog.setVisibility(View.INVISIBLE);
                   ratingDialog.startAnimation(slideOutAnimation);
                   finishWithFade();
               }
	        }
           
	        else
	        {
	        	finish();
	        	overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	        }
	           
	    }
	    /**
	     * The 600 ms delay lets the slide-out animation play before finish and the fade transition
	     * run. The Handler is created on the UI thread and posts to it.
	     */
	    private void finishWithFade() {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    finish();
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                }
            }, 600);

        }
	 /**
	  * Uses the interstitial and the counters held statically in StartActivity. The close listener
	  * increments launchCount, restarts the timer, requests the next interstitial, and only then
	  * shares the image.
	  */
	 private void shareWithAd( final int position) 
	    {
	    	if(StartActivity.interstitialAd != null)
	    	{
	    		StartActivity.interstitialAd.setAdListener(new AdListener() {
	    		    @Override
	    		    public void onAdClosed()
	    		    {
	    		        super.onAdClosed();
	    		        StartActivity.launchCount++;
	    		        StartActivity.timer.start();
	    		        AdRequest adRequest =
	    		                new AdRequest.Builder()
	    		                        .addTestDevice(getString(R.string.device_id))
	    		                        .build();

	    		        StartActivity.interstitialAd.loadAd(adRequest);
	    		        shareImage(position);
	    		    }
	    		});
	    	}
	    	// && binds tighter than ||. The ad is shown on the first share before the timer
	    	// expires, or after expiry once at least one launch has been counted; otherwise the
	    	// image is shared directly.
	    	if(StartActivity.timerExpired == false && StartActivity.launchCount == 0||
	    			StartActivity.timerExpired == true && StartActivity.launchCount >0)
	    	{
	    		if(StartActivity.interstitialAd != null)
	    		{
		    		// An interstitial that is not yet loaded never blocks sharing.
		    		if (StartActivity.interstitialAd.isLoaded())
					{
						StartActivity.interstitialAd.show();
					}
		    		
		    		else
		    		{
		    			shareImage(position);
		    		}
	    		}
	    		else
	    		{
	    			shareImage(position);
	    		}
	    	}
	    	
	    	else
	    	{
	    		shareImage(position);
	    	}
	    }
	 
	    /**
	     * Same share flow as the offline tap handler, but position here is the image index already
	     * worked out by the caller.
	     */
	    private void shareImage(int position)
	    {
	    	
	        	File file = new File(imagePaths.get(position));
			    Intent shareIntent = null;
			    Uri uri=null;
			    shareIntent = new Intent(getApplicationContext(), GalleryShare2.class);
			    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
				   uri = FileProvider.getUriForFile(getApplicationContext(), "com.sytenia.DropShadowPhotoEditor.fileprovider",file);
			    }else
			    {
				   uri = Uri.fromFile(file);
			    }

			    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

			    for (ResolveInfo r : resInfoList) {
				      String packageName = r.activityInfo.packageName;
				      grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
			    shareIntent.putExtra("delete", true);
			    shareIntent.putExtra("share_path", uri.toString());
			    shareIntent.putExtra("filepath",imagePaths.get(position));
			    startActivityForResult(shareIntent, 101);
	    }
	    @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);
			// The result code, not the request code, is checked. The lists are rebuilt only when a
			// non-null result intent carries deleted=true.
			if (resultCode == 101) {
				if (intent == null) {

				} else if (intent.getBooleanExtra("deleted", false)) {
					new LoadImagesTask().execute();
				}
			}
		}
	    

}
