package com.sytenia.DropShadowPhotoEditor.appgallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytenia.DropShadowPhotoEditor.R;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The lists passed in are read in parallel by adapter position: ads decides the item count,
 * adTypes and ads describe ad slots, and indexes maps each image slot to an entry of imageUrls.
 */
class AppGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private ArrayList<String> imageUrls;
    private final List<Object> ads;
    private final List<Object> adTypes;
    private final List<Object> indexes;

    AppGalleryAdapter(Context context, List<Object> indexes, List<Object> recyclerViewItems, List<Object> adType, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.ads = recyclerViewItems;
        this.adTypes = adType;
        this.indexes = indexes;
    }

    /**
     * Determines the view type for the given position.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        if (position != 0) {
            if (position <= 6) {
                if (position % 6 == 0) {
                    viewType = 1;
                }
            } else {
                if ((getItemCount() % 7 == 0) && position == getItemCount() - 1) {
                    viewType = 1;
                } else if ((position + 1) % 7 == 0) {
                    viewType = 1;
                }
            }
        }

        return viewType;
    }

    /**
     * Returns the total number of items in the data set hold by the adapter.
     */
    @Override
    public int getItemCount() {
        return ads.size();
    }

    /**
     * Creates a new view for a menu item view or a native ad view
     * based on the viewType. This method is invoked by the layout manager.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // View type 0 gets the image layout and any other type gets the ad layout, so this must
        // stay in step with getItemViewType.
        switch (viewType) {
            case 0:
                View menuItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.menu_item_container,
                        parent, false);
                viewHolder = new GalleryImageHolder(menuItemLayoutView);

                break;
            default:
                View nativeExpressLayoutView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.native_express_ad_container1, parent, false);

                viewHolder = new NativeAdHolder(nativeExpressLayoutView);


                break;
        }
        return viewHolder;
    }

    /**
     * Replaces the content in the views that make up the menu item view and the
     * native ad view. This method is invoked by the layout manager.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                GalleryImageHolder menuItemHolder = (GalleryImageHolder) holder;

                // The entry must be an Integer that is a valid index into imageUrls; the unboxing
                // cast throws on null.
                int index = (int) indexes.get(position);
                Glide.with(context).load(imageUrls.get(index)).into(menuItemHolder.imageView);

                break;
            case 1:
                NativeAdHolder nativeExpressHolder = (NativeAdHolder) holder;
                // A recycled holder starts as the layout does, so a slot without an ad shows none.
                nativeExpressHolder.contentAdView.setVisibility(View.GONE);
                nativeExpressHolder.appInstallAdView.setVisibility(View.GONE);
                nativeExpressHolder.adLayout.setVisibility(View.VISIBLE);
                nativeExpressHolder.attributionText.setVisibility(View.GONE);

                // Ad type 200 is skipped, 0 is an app install ad and 1 is a content ad
                if ((int) adTypes.get(position) != 200) {
                    if ((int) adTypes.get(position) == 0) {
                        if (ads.get(position) != null) {
                            populateAppInstallAd((NativeAppInstallAd) ads.get(position), nativeExpressHolder.appInstallAdView,
                                    nativeExpressHolder.contentAdView, nativeExpressHolder.adLayout, nativeExpressHolder.attributionText);
                        }
                    }

                    if ((int) adTypes.get(position) == 1) {
                        if (ads.get(position) != null) {
                            populateContentAd((NativeContentAd) ads.get(position), nativeExpressHolder.appInstallAdView,
                                    nativeExpressHolder.contentAdView, nativeExpressHolder.adLayout, nativeExpressHolder.attributionText);
                        }
                    }
                }

                break;
            default:
                break;

        }
    }

    /**
     * Holder for a gallery image item, sized to half of the screen width.
     */
    private class GalleryImageHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        private final DisplayMetrics displayMetrics;

        GalleryImageHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageee);

            displayMetrics = context.getResources().getDisplayMetrics();
            int length = (int) ((displayMetrics.widthPixels / 2d) - 15);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    length, length);
            params.gravity = Gravity.CENTER;

            imageView.setLayoutParams(params);

        }

    }

    /**
     * Holder for a native ad item, holding both the content ad view and the app install ad view.
     */
    private class NativeAdHolder extends RecyclerView.ViewHolder {
        NativeContentAdView contentAdView;
        NativeAppInstallAdView appInstallAdView;
        TextView attributionText;
        RelativeLayout adLayout;

        NativeAdHolder(View view) {
            super(view);
            contentAdView = (NativeContentAdView) view.findViewById(R.id.native_content_view_card);
            appInstallAdView = (NativeAppInstallAdView) view.findViewById(R.id.native_install_view_card);
            adLayout = (RelativeLayout) view.findViewById(R.id.lltt);
            attributionText = (TextView) view.findViewById(R.id.adsattribution);
        }
    }

    /**
     * Populates a {@link NativeContentAd} object into a
     * {@link NativeContentAdView} view.
     *
     * @param nativeContentAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void populateContentAd(NativeContentAd nativeContentAd,
                                   NativeAppInstallAdView appInstallAdView, NativeContentAdView adView, RelativeLayout layout, TextView attributionText) {
        // Set other ad assets.
        appInstallAdView.setVisibility(View.GONE);
        adView.setVisibility(View.VISIBLE);
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());

        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());


        List<NativeAd.Image> images = nativeContentAd.getImages();
        // Only the first image is shown, and only if the ad has one.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Hide the logo view when the ad has no logo.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        // INVISIBLE rather than GONE keeps the logo's space in the layout.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
        // Once an ad is filled in, the layout is hidden and the attribution label is shown.
        layout.setVisibility(View.GONE);
        attributionText.setVisibility(View.VISIBLE);

    }

    /**
     * Populates a {@link NativeAppInstallAd} object into a
     * {@link NativeAppInstallAdView} view.
     *
     * @param nativeAppInstallAd the object containing the ad's assets
     * @param appInstallAdView   the view to be populated
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd,
                                      NativeAppInstallAdView appInstallAdView, NativeContentAdView adView, RelativeLayout layout, TextView attributionText) {
        // Set other ad assets.
        adView.setVisibility(View.GONE);
        appInstallAdView.setVisibility(View.VISIBLE);
        appInstallAdView.setHeadlineView(appInstallAdView.findViewById(R.id.appinstall_headline));
        appInstallAdView.setImageView(appInstallAdView.findViewById(R.id.appinstall_image));
        appInstallAdView.setBodyView(appInstallAdView.findViewById(R.id.appinstall_body));
        appInstallAdView.setCallToActionView(appInstallAdView.findViewById(R.id.appinstall_call_to_action));
        appInstallAdView.setIconView(appInstallAdView.findViewById(R.id.appinstall_app_icon));
        appInstallAdView.setPriceView(appInstallAdView.findViewById(R.id.appinstall_price));
        appInstallAdView.setStarRatingView(appInstallAdView.findViewById(R.id.appinstall_stars));
        ((TextView) appInstallAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());

        ((TextView) appInstallAdView.getBodyView()).setText(nativeAppInstallAd.getBody());

        ((Button) appInstallAdView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        ((ImageView) appInstallAdView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());


        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) appInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // A missing price or rating is made INVISIBLE, so the layout keeps its space.
        if (nativeAppInstallAd.getPrice() == null) {
            appInstallAdView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            appInstallAdView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) appInstallAdView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            appInstallAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) appInstallAdView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            appInstallAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        appInstallAdView.setNativeAd(nativeAppInstallAd);
        layout.setVisibility(View.GONE);
        attributionText.setVisibility(View.VISIBLE);

    }
}
