/*
 * The main screen: it hosts the search fragment inside a navigation drawer, fills a bottom ad slot
 * and can show a promoted offer image over it. The ad slot is filled by an Appodeal banner or
 * Appodeal native ad, chosen by a flag held by checkData. If either fails before anything is
 * shown, the slot falls back to a Mobvista native banner. A background GetOffers task fetches a
 * feed and, once an offer image has loaded, hides the ad slot. Preference counters held by
 * checkData limit how often offers are fetched and decide which back presses try an interstitial.
 */
package com.alvaza.AllDownloader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.native_ad.views.NativeAdViewNewsFeed;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alvaza.AllDownloader.download.DownloadActivity;
import com.alvaza.AllDownloader.extractor.TubeMate;
import com.alvaza.AllDownloader.moreApps.MoreApps;
import com.alvaza.AllDownloader.report.ErrorActivity;
import com.alvaza.AllDownloader.settings.SettingsActivity;
import com.alvaza.AllDownloader.utils.AdsUtils;
import com.alvaza.AllDownloader.utils.AppodealNativeCacheCallbacks;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.MvWallHandler;
import com.mobvista.msdk.out.NativeListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Activity whose ad state is kept in nativeShown and bannerShown. Menu and back handling defer to
 * mainFragment and the drawer set up in onCreate.
 */
public class MainActivity extends AppCompatActivity {
    static ActionBar actionbar;
    Context mContext;
    /**
     * Found by id in onCreate. The menu methods dereference it without a check, so the layout must
     * contain the search fragment.
     */
    private Fragment mainFragment = null;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Static and shared by all Appodeal and Mobvista paths. It is reset in onCreate and set once a
     * native ad or Mobvista banner has been added, so later load or failure callbacks do not add a
     * second view.
     */
    public static boolean nativeShown =  false;
    RelativeLayout adsLayout;
    NativeAd mNativeAd;
    /**
     * Set only by the Appodeal onBannerShown callback; onResume reads it.
     */
    boolean bannerShown;
    ImageLoader imageLoader = ImageLoader.getInstance();
    Toolbar toolbar;
    /**
     * Held so onDestroy can cancel the offer fetch; stays null when the limits or the connection
     * check skip the fetch.
     */
    AsyncTask<Void, Void, Void> offers;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bannerShown = false;
        nativeShown = false;
        mContext = this;
        // The offer limits below read counters that GetOffers and its click listener increase. For
        // example, with offer_clicked 1 and offer_showed 4 a fetch runs; once the fifth image load
        // raises offer_showed to 5, later launches skip it.
        checkData.app_launched(this,this);
        if (checkData.prefs.getInt("offer_clicked",0) < 2 && checkData.prefs.getInt("offer_showed",0) < 5) {
            if (checkData.checkInternet())
                offers = new GetOffers().execute();
        }
        adsLayout = (RelativeLayout) findViewById(R.id.adContainer);
        // A native ad already cached is shown at once; otherwise caching starts and onNativeLoaded
        // shows it later.
        if(checkData.appodealBanner) {
            loadAppodealbanner(adsLayout);
        }
        else { if(Appodeal.isLoaded(Appodeal.NATIVE)) showAppodealNative(adsLayout);
        else loadAppodealNative(adsLayout); }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initNavigationDrawer();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Must run after setContentView, since the fragment is created from the inflated layout.
        mainFragment = getSupportFragmentManager().findFragmentById(R.id.search_fragment);
    }
    @Override
    protected void onDestroy() {
        // Releases the view registered in showAppodealNative; null when no Appodeal native ad was
        // shown.
        if (null!= mNativeAd){
            mNativeAd.unregisterViewForInteraction();
        }
        // A fetch still running must not load its offer into this destroyed screen.
        if (offers != null)
            offers.cancel(false);
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        // Preloads on every resume, so the Mobvista wall and native ads are ready when the gift
        // item or a fallback needs them.
        AdsUtils.preloadMobvistaWall();
        AdsUtils.preloadMobvistaNative();
        // Resumes the banner only after onBannerShown has set bannerShown, so a banner
        // that never appeared is not resumed.
        if(checkData.appodealBanner && bannerShown){
            Appodeal.onResume(this, Appodeal.BANNER);
        }
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        final MenuInflater inflater = getMenuInflater();
        // The fragment adds its items to this menu first; the gift item must then be found by id
        // in the combined menu.
        mainFragment.onCreateOptionsMenu(menu, inflater);
        final MenuItem giftItem = menu.findItem(R.id.gift);
        // Hidden at first and made visible by the delayed runnable below after 5000 ms.
        giftItem.setVisible(false);
        Boolean gif = true;
        ImageView imageView = new ImageView(this);
        float scale = getResources().getDisplayMetrics().density;
        // Converts 40 by 60 dp to pixels with the screen density; at density 2.0 this gives 80 by
        // 120 pixels.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(Math.round(40 * scale), Math.round(60 * scale));
        giftItem.setActionView(imageView);
        if (gif) {
            imageView.setLayoutParams(param);
            Glide.with(this).load(R.drawable.gift1).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.gift);
            param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            param.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            imageView.setLayoutParams(param);
            final Animation fade_in = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.fadeandzoom);
            fade_in.setRepeatCount(Animation.INFINITE);
            fade_in.setDuration(1000);
            giftItem.getActionView().startAnimation(fade_in);
        }
        giftItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // nextInt(2) yields 0 or 1 with equal chance: 1 opens MoreApps and 0 opens the
                    // Mobvista app wall. Any exception from either launch is dropped.
                    if (new Random().nextInt(2) == 1)
                        startActivity(new Intent(MainActivity.this, MoreApps.class));
                    else {
                        final Map<String, Object> properties = MvWallHandler.getWallProperties(getString(R.string.mobvistaAppWallId));
                        final MvWallHandler mvHandler = new MvWallHandler(properties, MainActivity.this);
                        mvHandler.startWall();
                    }
                } catch (Exception e) {
                }
            }
        });
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                giftItem.setVisible(true);
            }
        }, 5000);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // The home button toggles the drawer and hides the keyboard, then returns at once. The
        // drawer item also toggles the drawer, but then falls through so the fragment still gets
        // the item.
        switch (id) {
            case android.R.id.home:
                if (isNavDrawerOpen()) {
                    closeNavDrawer();
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
                hideSoftKeyboard(this);
                return true;
            case R.id.action_right_drawer:
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
                break;
            default:
                break;
        }

        // Items not consumed above go to the fragment before the default handling.
        if (mainFragment.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Called once from onCreate. The toggle created here is what onPostCreate and
     * onConfigurationChanged use, so it must exist before those run.
     */
    private void initNavigationDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        mNavigationView.bringToFront();
        setupActionBarDrawerToogle();
        if (mNavigationView != null) {
            setupDrawerContent(mNavigationView);
        }

    }


    private void setupActionBarDrawerToogle() {
        // Passes the drawer open and close strings to the toggle for accessibility; the overridden
        // callbacks only call super.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // Registered as a drawer listener so the toggle's indicator follows drawer slides.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }



    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected( MenuItem menuItem) {

                        // Each item starts its own screen or action. After the switch the drawer
                        // closes, and returning true marks the item as handled for any id, even
                        // one not listed here.
                        switch (menuItem.getItemId()) {
                            case R.id.nav_download:
                                Intent intent = new Intent(MainActivity.this, DownloadActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.nav_setting:
                                Intent settingIntent = new Intent(MainActivity.this, SettingsActivity.class);
                                startActivity(settingIntent);
                                break;
                            case R.id.nav_rate:
                                // Tries the Play Store app's market scheme first. When no app
                                // handles it, ActivityNotFoundException is caught and the same
                                // details page opens as a web URL.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                                break;
                            case R.id.nav_share:
                                try {
                                    Intent shareIntent = new Intent(MainActivity.this, ShareActivity.class);
                                    startActivity(shareIntent);
                                    Intent i = new Intent(Intent.ACTION_SEND);
                                    i.setType("text/plain");
                                    i.putExtra(Intent.EXTRA_SUBJECT, "Video Downloader");
                                    String sAux = "Install this cool application:\n\n";
                                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + getPackageName();
                                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                                    startActivity(Intent.createChooser(i, "choose one"));
                                } catch (Exception e) {
                                }
                                break;
                            case R.id.quit:
                                // Shows the same close dialog that the back button uses.
                                checkData.showCloseDialog();
                                break;
                            case R.id.nav_more:
                                Intent moreApps = new Intent(MainActivity.this, MoreApps.class);
                                startActivity(moreApps);
                                break;
                            case R.id.nav_policy:
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-policy.example/privacy-policy.html")));
                                break;
                        }
                        mDrawerLayout.closeDrawers();
                        return true;
                    }
                });
    }
    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the indicator after state restore, so it matches a drawer restored as open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle's drawable correct after rotation or other configuration changes
        // handled by this activity.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * The null check lets this be called safely before the drawer is set up.
     */
    public boolean isNavDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Closes every drawer and then the start drawer explicitly; does nothing if the drawer layout
     * is absent.
     */
    public void closeNavDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Static so any Activity can use it. getCurrentFocus returns null when no view has focus; the
     * resulting NullPointerException is caught and sent to ErrorActivity instead of crashing.
     */
    public static void hideSoftKeyboard(final Activity activity) {
        final InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        try {
            // Hide the keyboard
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Clear focus from the focused view
            activity.getCurrentFocus().clearFocus();
        } catch (NullPointerException e) {
            e.printStackTrace();
            ErrorActivity.reportError(activity, e, null, activity.findViewById(android.R.id.content),
                    ErrorActivity.ErrorInfo.make(0, TubeMate.getNameOfService(-1), "Could not get widget with focus", R.string.general_error));
        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise, on every second press, it tries an
        // interstitial. If none was shown, or on the other presses, it shows the close dialog and
        // loads an interstitial for a later press.
        if (isNavDrawerOpen()) {
            closeNavDrawer();
        } else {
            if (check()) {
                if (!AdsUtils.showInterstitial(this)) {
                    checkData.showCloseDialog();
                    AdsUtils.loadInterstitialAD(this, false);
                }
            } else {
                checkData.showCloseDialog();
                AdsUtils.loadInterstitialAD(this, false);
            }
        }
    }
    /**
     * Raises a persisted counter on each call and returns true when it is even: counts 1, 2, 3
     * return false, true, false. The counter lives in preferences, so the alternation carries over
     * between launches, and commit writes it at once.
     */
    public boolean check() {
        long cpt = checkData.prefs.getLong("back_count",0) + 1;
        checkData.editor.putLong("back_count",cpt).commit();
        if (cpt % 2 == 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * The banner view is added to the parent right away and filled once the cache finishes.
     * onBannerLoaded then shows it, and a load failure calls loadMobvistaBanner with the same
     * parent.
     */
    public void loadAppodealbanner(final RelativeLayout parent){
        //add BannerView
        final RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Caching is started before the callbacks are set, so the result depends on when the SDK
        // reports it.
        Appodeal.cache(this, Appodeal.BANNER);

        Appodeal.setBannerCallbacks(new BannerCallbacks() {
            @Override
            public void onBannerLoaded(int height, boolean isPrecache) {
                    Appodeal.show(MainActivity.this, Appodeal.BANNER);
            }
            @Override
            public void onBannerFailedToLoad() {
                Log.e("json","onBannerFailedToLoad");
                loadMobvistaBanner(parent);
            }

            @Override
            public void onBannerShown() {
                bannerShown = true;
            }

            @Override
            public void onBannerClicked() {
            }
        });

        parent.addView(Appodeal.getBannerView(this), bannerParameters);

    }

    /**
     * Starts caching a native ad and reacts to the result. A load shows it and a failure falls
     * back to Mobvista, but only while nativeShown is false, so a view already added stays the
     * only one.
     */
    public void loadAppodealNative(final RelativeLayout parent){
        Appodeal.cache(this, Appodeal.NATIVE);
        Appodeal.setNativeCallbacks(new NativeCallbacks() {
            @Override
            public void onNativeLoaded() {
                if (!nativeShown) {
                    showAppodealNative(parent);
                }
            }
            @Override
            public void onNativeFailedToLoad() {
                if (!nativeShown) {

                 loadMobvistaBanner(parent);
                }
                Log.e("json","onNativeFailedToLoad");
            }

            @Override
            public void onNativeShown(com.appodeal.ads.NativeAd nativeAd) {
            }

            @Override
            public void onNativeClicked(com.appodeal.ads.NativeAd nativeAd) {
            }
        });
    }


    /**
     * Precondition: a native ad must already be cached, since the first one returned is used
     * without a size check. onCreate checks isLoaded first, and onNativeLoaded calls this only
     * after a load.
     */
    public void showAppodealNative(final ViewGroup parent){
        final RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mNativeAd = Appodeal.getNativeAds(1).get(0);
        NativeAdViewNewsFeed nativeAdView = new NativeAdViewNewsFeed(this, mNativeAd);
        nativeAdView.showSponsored(true);
        parent.addView(nativeAdView, bannerParameters);
        // Registering the view makes the SDK track impressions and clicks on it; onDestroy undoes
        // this.
        mNativeAd.registerViewForInteraction(nativeAdView);
        nativeShown = true;
        // Replaces the callbacks set by loadAppodealNative, so the next cache result no longer
        // calls showAppodealNative. The next native ad is then cached ahead of time.
        Appodeal.setNativeCallbacks(new AppodealNativeCacheCallbacks(this));
        Appodeal.cache(this, Appodeal.NATIVE);

    }

    /**
     * Fallback used when Appodeal fails. It builds a Mobvista native handler for the banner unit
     * and adds a filled banner layout to the parent once campaigns arrive. Load errors, frames,
     * impressions and clicks are ignored.
     */
    public void loadMobvistaBanner(final ViewGroup parent){
        final Map<String, Object> properties = MvNativeHandler.getNativeProperties(getString(R.string.mobvistaBannerId));
        final MvNativeHandler nativeHandle = new MvNativeHandler(properties, this);
        nativeHandle.addTemplate(new NativeListener.Template(3, 1));
        nativeHandle.setAdListener(new NativeListener.NativeAdListener() {


            @Override
            public void onAdLoaded(List<Campaign> campaigns, int template) {
                fillBannerLayout(campaigns, nativeHandle);
            }

            @Override
            public void onAdLoadError(String message) {
            }

            @Override
            public void onAdFramesLoaded(List<Frame> abstractFrame) {
            }

            @Override
            public void onLoggingImpression(int adsourceType) {
            }

            @Override
            public void onAdClick(Campaign campaign) {
            }

            // Only the first campaign is used. With a null or empty list the inflated view is
            // dropped and nothing is added.
            protected void fillBannerLayout(List<Campaign> campaigns, MvNativeHandler nativeHandler) {

                LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
                View view = layoutInflater.inflate(R.layout.mobvista_banner, null);
                if (campaigns != null && campaigns.size() > 0) {

                    Campaign campaign = campaigns.get(0);
                    RelativeLayout mRl_Root;
                    ImageView mIvIcon;
                    TextView mTvAppName;
                    TextView mTvCta;
                    TextView mTvAppDesc;
                    mRl_Root = (RelativeLayout) view.findViewById(R.id.mobvista_banner_rl_root);
                    mIvIcon = (ImageView) view.findViewById(R.id.mobvista_banner_iv_icon);
                    mTvAppName = (TextView) view.findViewById(R.id.mobvista_banner_tv_title);
                    mTvCta = (TextView) view.findViewById(R.id.mobvista_banner_tv_cta);
                    mTvAppDesc = (TextView) view.findViewById(R.id.mobvista_banner_tv_app_desc);

                    if (!TextUtils.isEmpty(campaign.getIconUrl())) {
                        // The icon loads asynchronously through Universal Image Loader; an empty
                        // URL leaves the placeholder.
                        imageLoader.displayImage(campaign.getIconUrl(), mIvIcon);
                    }
                    mTvAppName.setText("" + campaign.getAppName());
                    mTvAppDesc.setText("" + campaign.getAppDesc());
                    mTvCta.setText(campaign.getAdCall());
                    // Registering the root makes the whole banner clickable and tracked for this
                    // campaign.
                    nativeHandler.registerView(mRl_Root, campaign);
                    parent.addView(view);
                    AdsUtils.preloadMobvistaNative();
                    // Set after adding the view, so a later Appodeal native callback sees it and
                    // does not add another.
                    nativeShown = true;

                }}

        });
        nativeHandle.load();
    }

    /**
     * Fetches the offers feed, reads the HTML held in the first entry's content, and picks the
     * Banner table row whose slideCode text contains the country code. onPostExecute then shows
     * that row's image over the ad slot.
     */
    private class GetOffers extends AsyncTask<Void, Void, Void> {
        private String url = "https://offers-feed.example/feeds/posts/default/-/APPandOffers/?alt=json";
         /**
          * Filled on the background thread and read in onPostExecute; it stays empty when nothing
          * matches or parsing fails.
          */
         JSONObject jsonOffers = new JSONObject();
        @Override
        protected Void doInBackground(Void... arg0) {
            // getJSON returns null for any status other than 200 or 201 and when the request fails.
            String jsonStr = getJSON(url);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray jsonEntry = jsonObj.getJSONObject("feed").getJSONArray("entry");
                    String jsonString = jsonEntry.getJSONObject(0).getJSONObject("content").getString("$t");
                    Document doc = Jsoup.parse(jsonString);
                    Element table = doc.select("table#Banner").first();
                    // The four class lists are read as parallel columns by the same index. The
                    // loop runs over the slideImages count, so a shorter column throws and is
                    // handled by the catch below.
                    Elements slideImages = table.getElementsByClass("slideImage");
                    Elements slideUrl = table.getElementsByClass("slideLink");
                    Elements slideCode = table.getElementsByClass("slideCode");
                    Elements offerType = table.getElementsByClass("offerType");
                    int ls = slideImages.size();
                    int i = 0;
                    while(i<ls) {
                        String imageUrl = slideImages.get(i).select("img[src]").attr("src");
                        // A later matching row overwrites an earlier one. If rows 0 and 2 both
                        // match, row 2's values are kept.
                        if (slideCode.get(i).text().contains(checkData.countryCode)) {
                            jsonOffers.put("imageUrl", imageUrl);
                            jsonOffers.put("offerUrl", slideUrl.get(i).text());
                            jsonOffers.put("offerType", offerType.get(i).text());
                        }
                        i++;
                    }

                } catch (final Exception e) {
                    // Also a page without the Banner table, or with fewer cells of a class.
                    Log.e("Json", "Json parsing error: " + e.getMessage());

                }

            } else {
                Log.e("Json", "Couldn't get json from server.");

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // All three keys are put together, so a non-empty object holds every value read below.
            if (jsonOffers.length() > 0) {
                try {
                    ImageView offerImage = (ImageView) MainActivity.this.findViewById(R.id.offerImage);
                    offerImage.setVisibility(View.VISIBLE);
                    offerImage.bringToFront();
                    Glide.with(MainActivity.this).load(jsonOffers.getString("imageUrl"))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Runs only after the image actually loaded. Only then is the
                                    // ad slot hidden and the show counted, so a failed load leaves
                                    // the ad visible and the counter unchanged. Returning false
                                    // lets Glide still set the image.
                                    MainActivity.this.findViewById(R.id.adContainer).setVisibility(View.GONE);
                                    checkData.editor.putInt("offer_showed", checkData.prefs.getInt("offer_showed", 0) + 1).commit();
                                    return false;
                                }
                            })
                            .into(offerImage);
                    offerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each click is counted before opening, and onCreate stops fetching
                            // once the count reaches 2.
                            checkData.editor.putInt("offer_clicked", checkData.prefs.getInt("offer_clicked", 0) + 1).commit();
                            try {
                                // The offer type "no" opens the URL with an outside viewer; any
                                // other type opens it in WebBrowser, with the type passed along.
                                if (jsonOffers.getString("offerType").equals("no"))
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jsonOffers.getString("offerUrl"))));
                                else {
                                    Intent i = new Intent(MainActivity.this, WebBrowser.class);
                                    i.putExtra("OfferUrl", jsonOffers.getString("offerUrl"));
                                    i.putExtra("OfferType", jsonOffers.getString("offerType"));
                                    MainActivity.this.startActivity(i);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });


                } catch (final JSONException e) {
                    Log.e("Json", "Image Json parsing error: " + e.getMessage());
                }


            }
        }


        /**
         * Returns the body, with a newline after each line, only for status 200 or 201. Other
         * statuses fall through to null, any exception returns null, and the connection is always
         * disconnected in finally.
         */
        private String getJSON(String url) {
            HttpURLConnection c = null;
            try {
                URL u = new URL(url);
                c = (HttpURLConnection) u.openConnection();
                c.connect();
                int status = c.getResponseCode();

                switch (status) {
                    case 200:
                    case 201:
                        BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        br.close();
                        return sb.toString();
                }

            } catch (Exception ex) {
                return null;
            } finally {
                if (c != null) {
                    try {
                        c.disconnect();
                    } catch (Exception ex) {
                    }
                }
            }
            return null;

        }
    }


}
