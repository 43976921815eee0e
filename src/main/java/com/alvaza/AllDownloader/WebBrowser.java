/*
 * Full-screen activity that opens an offer URL from its launch intent in a WebView and keeps link
 * clicks inside it. When a page that finishes loading is a store link, the activity finishes and
 * passes the link to an outside app. Pressing back opens a confirm dialog. Unless the launch came
 * from a push, the dialog's ad slot gets an Appodeal native ad, or a Mobvista banner if the
 * Appodeal ad fails to load. The ad paths and unRegisterNativeAds share adShown and mNativeAd, and
 * createCloseDialog must run in onCreate before onBackPressed or onDestroy use customDialog.
 */
package com.alvaza.AllDownloader;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.native_ad.views.NativeAdViewAppWall;
import com.bumptech.glide.Glide;
import com.alvaza.AllDownloader.utils.AdsUtils;
import com.alvaza.AllDownloader.utils.AppodealNativeCacheCallbacks;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.NativeListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class WebBrowser extends AppCompatActivity {
    /**
     * Spinner overlay that is shown when a page starts and hidden once the WebView reports full
     * progress.
     */
    ImageView loader;
    /**
     * The Appodeal ad placed in the dialog; it is unregistered on destroy and whenever the dialog
     * closes.
     */
    NativeAd mNativeAd;
    String offerUrl;
    private Dialog customDialog;
    /**
     * When true, back press opens the dialog with its ad slot left empty.
     */
    boolean push = false;
    /**
     * True when the OfferType extra equals "app"; the WebView is then hidden, so only the spinner
     * shows while redirects run.
     */
    boolean mobileApp = false;
    /**
     * Guards against adding a second ad to the slot; unRegisterNativeAds resets it.
     */
    boolean adShown = false;
    ImageLoader imageLoader = ImageLoader.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.web_browser);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The spinner is built in code, a centered 100dp square over the layout, and starts
        // hidden.
        loader = new ImageView(this);
        Glide.with(this).load(R.drawable.spinner).into(loader);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dpToPx(100), dpToPx(100), Gravity.CENTER);
        addContentView(loader, layoutParams);
        loader.setVisibility(View.GONE);

        WebView Browser = (WebView) findViewById(R.id.webView);
        Browser.setWebViewClient(new MyWebViewClient());
        Browser.getSettings().setJavaScriptEnabled(true);
        // Offline, no extras are read and nothing loads; only the snackbar appears.
        if (checkInternet()) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                offerUrl = extras.getString("OfferUrl");
                push = extras.getBoolean("Push");
                // Whenever extras exist, they must carry an OfferType string, since equals is
                // called on it directly.
                mobileApp = extras.getString("OfferType").equals("app");
                if(mobileApp){
                    Browser.setVisibility(View.INVISIBLE);

                }
                Browser.loadUrl(offerUrl);

            }
        } else {
            Snackbar.make(findViewById(R.id.main_content), "No internet connection", Snackbar.LENGTH_LONG).show();
        }
        // Built even when offline, because onBackPressed and onDestroy both use customDialog.
        createCloseDialog();
    }

    @Override
    protected void onDestroy() {
        if (mNativeAd != null) {
            mNativeAd.unregisterViewForInteraction();
        }
        // Dismissing before super.onDestroy keeps the dialog window from outliving the activity.
        customDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds the transparent confirm dialog: Yes finishes the activity and No only closes the
     * dialog. Both clear the ad slot so the next back press can place a fresh ad.
     */
    public void createCloseDialog() {
        customDialog = new Dialog(this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        customDialog.setContentView(R.layout.close_dialog);
        // Back key and outside touches cannot close it, so every close goes through Yes or No and
        // their ad cleanup.
        customDialog.setCancelable(false);
        Button yesButton = (Button) customDialog.findViewById(R.id.yesButton);

        // if button is clicked, close the custom dialog
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // finish only schedules the end of the activity, so the cleanup after it still
                    // acts on the live dialog.
                    finish();
                    unRegisterNativeAds();
                    customDialog.dismiss();

                } catch (ActivityNotFoundException anfe) {

                }
            }
        });
        Button noButton = (Button) customDialog.findViewById(R.id.noButton);

        // if button is clicked, close the custom dialog
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unRegisterNativeAds();
                customDialog.dismiss();

            }
        });

    }


    @Override
    public void onBackPressed() {

        // A cached Appodeal ad is shown at once; otherwise one is requested and shown from its
        // load callback while the dialog is already open.
        if (!push) {
            final RelativeLayout adsLayout = (RelativeLayout) customDialog.findViewById(R.id.adsLayout2);
            if (Appodeal.isLoaded(Appodeal.NATIVE))
                showAppodealNative(adsLayout);
            else
                loadAppodealNative(adsLayout);
        }
        customDialog.show();
    }


    public void finishActivity() {
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity instance.
        Intent upIntent = new Intent(this, MainActivity.class);
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NavUtils.navigateUpTo(this, upIntent);
    }

    public boolean checkInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network, as in airplane mode, gives false as well as a network that is not
        // connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * Starts caching and installs callbacks: a loaded ad is shown unless one is already in place,
     * and a failed load falls back to Mobvista. showAppodealNative later replaces these callbacks.
     */
    public void loadAppodealNative(final RelativeLayout parent) {
        Appodeal.cache(this, Appodeal.NATIVE);
        Appodeal.setNativeCallbacks(new NativeCallbacks() {
            @Override
            public void onNativeLoaded() {
                if (!adShown)
                    showAppodealNative(parent);
            }

            @Override
            public void onNativeFailedToLoad() {
                if (!adShown) {

                    loadMobvistaBanner(parent);
                }
                Log.e("json", "onNativeFailedToLoad");
            }

            @Override
            public void onNativeShown(NativeAd nativeAd) {
            }

            @Override
            public void onNativeClicked(NativeAd nativeAd) {
            }
        });
    }

    public void showAppodealNative(final ViewGroup parent) {
        RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Takes the first ready ad. This path is reached only after isLoaded or onNativeLoaded.
        mNativeAd = Appodeal.getNativeAds(1).get(0);
        NativeAdViewAppWall nativeAdView = new NativeAdViewAppWall(this, mNativeAd);
        nativeAdView.showSponsored(true);
        parent.addView(nativeAdView, bannerParameters);
        mNativeAd.registerViewForInteraction(nativeAdView);
        adShown = true;
        // Replacing the callbacks stops this activity's load handler from showing a second ad. The
        // new cache request readies an ad for the next back press.
        Appodeal.setNativeCallbacks(new AppodealNativeCacheCallbacks(this));
        Appodeal.cache(this, Appodeal.NATIVE);
    }

    public void loadMobvistaBanner(final ViewGroup parent) {

        // Properties are keyed by the banner unit id from the string resources.
        Map<String, Object> properties = MvNativeHandler.getNativeProperties(getString(R.string.mobvistaBannerId));
        final MvNativeHandler nativeHandle = new MvNativeHandler(properties, this);
        nativeHandle.addTemplate(new NativeListener.Template(3, 1));
        nativeHandle.setAdListener(new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int template) {
                fillBannerLayout(campaigns, nativeHandle);
            }

            @Override
            public void onAdLoadError(String s) {
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {
            }

            @Override
            public void onLoggingImpression(int adsourceType) {
            }

            @Override
            public void onAdClick(Campaign campaign) {
            }

            // Fills the banner from the first campaign only. A null or empty list adds nothing and
            // leaves adShown false, so the slot stays empty.
            protected void fillBannerLayout(List<Campaign> campaigns, MvNativeHandler handler) {
                View view = LayoutInflater.from(WebBrowser.this).inflate(R.layout.mobvista_banner, null);
                if (campaigns != null && campaigns.size() > 0) {
                    Campaign campaign = campaigns.get(0);
                    RelativeLayout mRl_Root = (RelativeLayout) view.findViewById(R.id.mobvista_banner_rl_root);
                    ImageView mIvIcon = (ImageView) view.findViewById(R.id.mobvista_banner_iv_icon);
                    TextView mTvAppName = (TextView) view.findViewById(R.id.mobvista_banner_tv_title);
                    TextView mTvCta = (TextView) view.findViewById(R.id.mobvista_banner_tv_cta);
                    TextView mTvAppDesc = (TextView) view.findViewById(R.id.mobvista_banner_tv_app_desc);

                    if (!TextUtils.isEmpty(campaign.getIconUrl())) {
                        imageLoader.displayImage(campaign.getIconUrl(), mIvIcon);
                    }
                    mTvAppName.setText("" + campaign.getAppName());
                    mTvAppDesc.setText("" + campaign.getAppDesc());
                    mTvCta.setText(campaign.getAdCall());
                    // Makes the whole banner root the click target for this campaign.
                    handler.registerView(mRl_Root, campaign);
                    RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    parent.addView(view);
                    AdsUtils.preloadMobvistaNative();
                    adShown = true;
                }
            }

        });
        // Starts the request; campaigns arrive in onAdLoaded, and errors are ignored.
        nativeHandle.load();
    }

    /**
     * Converts density-independent pixels to pixels and rounds, e.g. 100dp on a density 2.0 screen
     * gives 200px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps every link inside this WebView
            // rather than an outside browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loader.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("json", url);
            // Finish events can fire for intermediate loads, so the spinner is hidden only when
            // progress reaches 100.
            if (view.getProgress() == 100)
                loader.setVisibility(View.GONE);


            // When a load or redirect ends on a store link, the activity finishes and the link
            // goes to whatever app handles ACTION_VIEW.
            if (url.contains("market://") | url.contains("play.google.com")) {
                finish();

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    // Without a store app, a market link opens as the store's web page.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("market://", "http://play.google.com/store/apps/"))));
                    } catch (android.content.ActivityNotFoundException e) {
                    }
                }

            }

        }
    }

    /**
     * Empties the dialog's ad slot and resets adShown, so the next back press adds exactly one ad.
     * mNativeAd keeps its reference after this.
     */
    public void unRegisterNativeAds() {
        RelativeLayout adsLayout = (RelativeLayout) customDialog.findViewById(R.id.adsLayout2);
        if (mNativeAd != null) {
            mNativeAd.unregisterViewForInteraction();
        }
        adShown = false;
        adsLayout.removeAllViews();
    }
}
