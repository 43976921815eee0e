/*
 * Shows a fullscreen screen of promoted apps: a grid of app tiles, an auto-rotating banner pager
 * and a column of Appodeal native ads. The grid and pager are backed by lists shared through
 * checkData. Tapping a tile or slide opens its URL with ACTION_VIEW when its offer type is "no",
 * and otherwise passes the URL and type to WebBrowser. When no app items are held yet, a
 * background task fetches a JSON feed, parses HTML tables from its first entry with Jsoup, keeps
 * rows for the device country or "ALL", and appends them to the shared lists. Ads shown are
 * counted against checkData.showAppodealAds, and leaving the screen stops the pager timer and
 * hands ad caching to a separate callback.
 */
package com.alvaza.AllDownloader.moreApps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.native_ad.views.NativeAdViewNewsFeed;
import com.bumptech.glide.Glide;
import com.alvaza.AllDownloader.R;
import com.alvaza.AllDownloader.WebBrowser;
import com.alvaza.AllDownloader.checkData;
import com.alvaza.AllDownloader.utils.AppodealNativeCacheCallbacks;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MoreApps extends AppCompatActivity {

    AppsAdapter appsAdapter;
    SlideAdapter slideAdapter;
    ImageView loader;
    ViewPager mViewPager;
    Timer swipeTimer;
    /**
     * Ads waiting to be drawn here; seeded from checkData.nativeAds, topped up in onNativeLoaded,
     * and cleared after a render that falls short of the cap so the next render draws only newly
     * loaded ads.
     */
    public List<NativeAd> nativeAppAds = new ArrayList<NativeAd>();
    /**
     * Guards the cancel calls in onBackPressed and onDestroy, since swipeTimer exists only after
     * initPagerTimer has run.
     */
    boolean timerRunning = false;
    /**
     * Count of native ad views added so far; every ad path compares it with
     * checkData.showAppodealAds, so that value caps the ads on this screen. With a cap of 3 and 2
     * shown, a cache request asks for 1 more.
     */
    int adsCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.more_apps);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Ads already cached by other screens are reused so they can be drawn at once without a
        // new request.
        nativeAppAds.addAll(checkData.nativeAds);

        LinearLayout appsLayout = (LinearLayout) findViewById(R.id.appsLayout);
        appsLayout.setVisibility(View.GONE);
        // The callback is installed before any cache request is made, so ads requested by
        // loadAppodealNative or showAppodealNativeAds are delivered to this screen; the layout
        // stays hidden until showAppodealNativeAds makes it visible.
        setNativeCallBack(appsLayout);

        if (nativeAppAds.size() > 0) {
            showAppodealNativeAds(appsLayout);
        } else {
            loadAppodealNative(appsLayout);
        }

        // Fixed at 3, so the GridLayoutManager branch is taken; the same column count is passed to
        // AppsAdapter.
        int col = 3;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_viewApps);
        RecyclerView.LayoutManager mLayoutManager;
        if (col == 1)
            mLayoutManager = new LinearLayoutManager(this);
        else
            mLayoutManager = new GridLayoutManager(this, col);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapters hold the checkData lists themselves, which onPostExecute later appends to
        // before notifying them.
        appsAdapter = new AppsAdapter(this, checkData.appsItems, col);
        recyclerView.setAdapter(appsAdapter);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        slideAdapter = new SlideAdapter(this, checkData.sliderItems);
        mViewPager.setAdapter(slideAdapter);

        appsAdapter.setOnItemClickListener(new AppsAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, AppsItem obj, int pos) {
                // For "no" the link is opened in whatever app handles the URL; if none exists the
                // exception is caught and the tap does nothing. Any other type goes to WebBrowser
                // with both values as extras.
                if (obj.getOfferType().equals("no")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getAppUrl())));
                    } catch (ActivityNotFoundException e) {
                    }
                } else {
                    Intent intent = new Intent(MoreApps.this, WebBrowser.class);
                    intent.putExtra("OfferUrl", obj.getAppUrl());
                    intent.putExtra("OfferType", obj.getOfferType());
                    startActivity(intent);
                }
            }
        });

        slideAdapter.setOnSliderItemClickListener(new SlideAdapter.OnSliderItemClickListener() {
            @Override
            public void onSliderClick(View view, SliderItem obj, int pos) {
                if (obj.getOfferType().equals("no")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getLinkUrl())));
                    } catch (ActivityNotFoundException e) {
                    }
                } else {
                    Intent intent = new Intent(MoreApps.this, WebBrowser.class);
                    intent.putExtra("OfferUrl", obj.getLinkUrl());
                    intent.putExtra("OfferType", obj.getOfferType());
                    startActivity(intent);
                }

            }
        });

        // Rotation needs at least two slides; when the lists are still empty, onPostExecute may
        // start it after the fetch.
        if (checkData.sliderItems.size() > 1) {
            initPagerTimer();
        }

        // A fetch runs only when the app list is empty, so items kept in checkData from an earlier
        // visit are shown without a new request.
        if (checkData.appsItems.size() <= 0) {
            // The spinner is created hidden and only on this path, which is also the only one that
            // runs GetMoreApps; onPreExecute shows it and onPostExecute hides it.
            loader = new ImageView(this);
            Glide.with(this)
                    .load(R.drawable.spinner)
                    .into(loader);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    dpToPx(100), dpToPx(100), Gravity.CENTER);
            addContentView(loader, layoutParams);
            loader.setVisibility(View.GONE);
            if (checkData.checkInternet())
                new GetMoreApps().execute();
            else
                Snackbar.make(findViewById(R.id.main_content), "No internet connection", Snackbar.LENGTH_LONG).show();

        }
    }

    /**
     * Converts dp to whole pixels for the current density, e.g. 100dp at density 2.0 gives 200px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * After a 4-second delay and then every 4 seconds, advances the pager one page and wraps from
     * the last slide to the first, so 3 slides show 0, 1, 2, 0. The Timer thread may not touch
     * views, hence the hop through runOnUiThread.
     */
    private void initPagerTimer() {
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mViewPager.getCurrentItem() == checkData.sliderItems.size() - 1) {
                            mViewPager.setCurrentItem(0, true);
                        } else {
                            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                        }
                    }
                });
            }
        }, 4000, 4000);

        timerRunning = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Timer.cancel has no effect on a second call, so cancelling again in onDestroy does no
        // harm.
        if (timerRunning)
            swipeTimer.cancel();
    }

    /**
     * Asks for the cap minus the ads already shown; loaded ads arrive through the callback from
     * setNativeCallBack rather than being returned here.
     */
    public void loadAppodealNative(final ViewGroup parent) {
        Appodeal.cache(this, Appodeal.NATIVE, checkData.showAppodealAds - adsCount);
    }

    /**
     * On load, takes up to cap-minus-shown ads and stores each both in checkData.nativeAds, where
     * unRegisterNativeAds later finds it, and in nativeAppAds, then renders. adsCount is not
     * changed inside the loop, so the number requested from getNativeAds is what limits the batch.
     */
    public void setNativeCallBack(final ViewGroup parent) {
        Appodeal.setNativeCallbacks(new NativeCallbacks() {
            @Override
            public void onNativeLoaded() {
                if (adsCount < checkData.showAppodealAds) {

                    for (NativeAd mNative : Appodeal.getNativeAds(checkData.showAppodealAds - adsCount)) {
                        if (adsCount < checkData.showAppodealAds) {
                            checkData.nativeAds.add(mNative);
                            nativeAppAds.add(mNative);
                        }
                    }
                    showAppodealNativeAds(parent);

                }

            }

            @Override
            public void onNativeFailedToLoad() {
                // Failures are only logged; no further request is made from here.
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

    /**
     * For each ad, while adsCount is below the cap, adds a NativeAdViewNewsFeed registered with
     * its ad for interaction, followed by a spacer view of weight 48 and zero height with a 5dp
     * bottom margin.
     */
    public void showAppodealNativeAds(final ViewGroup parent) {
        parent.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams lineParameters = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(0), 48f);
        lineParameters.bottomMargin = dpToPx(5);

        for (NativeAd mNatives : nativeAppAds) {
            if (adsCount < checkData.showAppodealAds) {
                View line = new View(this);
                line.setLayoutParams(lineParameters);

                final NativeAdViewNewsFeed nativeAdView = new NativeAdViewNewsFeed(this, mNatives);
                nativeAdView.showSponsored(true);
                nativeAdView.setBackgroundColor(Color.WHITE);
                mNatives.registerViewForInteraction(nativeAdView);
                nativeAdView.setLayoutParams(bannerParameters);
                parent.addView(nativeAdView);
                parent.addView(line);

                adsCount++;
            }
        }

        // When short of the cap, caches the remainder and clears the list so the next
        // onNativeLoaded pass draws only new ads; e.g. a cap of 4 with 1 ad drawn requests 3.
        if (adsCount < checkData.showAppodealAds) {
            Appodeal.cache(this, Appodeal.NATIVE, checkData.showAppodealAds - adsCount);
            nativeAppAds.clear();
        }
    }

    @Override
    protected void onDestroy() {
        if (timerRunning)
            swipeTimer.cancel();
        unRegisterNativeAds();
        super.onDestroy();
    }

    /**
     * Installs AppodealNativeCacheCallbacks before starting a new cache, so later loads no longer
     * reach this screen's callback and its views. Every ad in checkData.nativeAds is then
     * unregistered and the list emptied, so ads shown here are not offered to the next visit.
     */
    public void unRegisterNativeAds() {
        Appodeal.setNativeCallbacks(new AppodealNativeCacheCallbacks(this));
        Appodeal.cache(this, Appodeal.NATIVE);
        for (NativeAd mNatives : checkData.nativeAds) {
            mNatives.unregisterViewForInteraction();
        }
        checkData.nativeAds.clear();
    }

    private class GetMoreApps extends AsyncTask<Void, Void, Void> {

        /**
         * The first entry of this feed holds HTML content with tables with ids Apps and Banner.
         */
        private String url = "https://offers.example/feeds/posts/default/-/offerAppWall/?alt=json";
        // Filled off the UI thread and handed to the adapters' lists in onPostExecute.
        private List<AppsItem> apps = new ArrayList<AppsItem>();
        private List<SliderItem> slides = new ArrayList<SliderItem>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // getJSON returns null for statuses other than 200 or 201 and on any exception.
            String jsonStr = getJSON(url);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONObject feedObj = jsonObj.getJSONObject("feed");
                    // Getting JSON Array node
                    JSONArray entry = feedObj.getJSONArray("entry");


                    // Only the first entry is read; its "$t" value is HTML, which Jsoup parses
                    // into a document.
                    String jsonString = entry.getJSONObject(0).getJSONObject("content").getString("$t");
                    Document document = Jsoup.parse(jsonString);

                    Element tableApps = document.select("table#Apps").first();
                    Elements appNames = tableApps.getElementsByClass("appName");
                    Elements appImages = tableApps.getElementsByClass("appImage");
                    Elements appUrls = tableApps.getElementsByClass("appUrl");
                    Elements countryCodes = tableApps.getElementsByClass("countryCode");
                    Elements offerTypes = tableApps.getElementsByClass("offerType");

                    // Cells are matched by position across the five class lists, so row i takes
                    // the i-th cell of each class; the number of appName cells sets the row count.
                    int listSize = appNames.size();
                    for (int i = 0; i < listSize; i++) {
                        String appImage = appImages.get(i).select("img[src]").attr("src");

                        // A row is kept when its code text contains the device country code or
                        // equals "ALL"; with code "GB", "US GB" is kept by the first test, "ALL"
                        // by the second, and "FR" is dropped.
                        if (countryCodes.get(i).text().contains(checkData.countryCode)) {
                            apps.add(new AppsItem(appImage, appNames.get(i).text(), appUrls.get(i).text(), countryCodes.get(i).text(), offerTypes.get(i).text()));
                        } else if (countryCodes.get(i).text().equals("ALL")) {
                            apps.add(new AppsItem(appImage, appNames.get(i).text(), appUrls.get(i).text(), countryCodes.get(i).text(), offerTypes.get(i).text()));
                        }
                    }


                    Element tableBanner = document.select("table#Banner").first();
                    Elements slideImages = tableBanner.getElementsByClass("slideImage");
                    Elements slideUrls = tableBanner.getElementsByClass("slideLink");
                    Elements slideCodes = tableBanner.getElementsByClass("slideCode");
                    // Slides reuse the offerType class name, but are looked up only inside the
                    // Banner table, so app rows are not mixed in.
                    Elements slideOfferTypes = tableBanner.getElementsByClass("offerType");

                    int slideSize = slideImages.size();
                    for (int j = 0; j < slideSize; j++) {
                        String slideImage = slideImages.get(j).select("img[src]").attr("src");
                        if (slideCodes.get(j).text().contains(checkData.countryCode)) {
                            slides.add(new SliderItem(slideImage, slideUrls.get(j).text(), slideCodes.get(j).text(), slideOfferTypes.get(j).text()));
                        } else if (slideCodes.get(j).text().equals("ALL")) {
                            slides.add(new SliderItem(slideImage, slideUrls.get(j).text(), slideCodes.get(j).text(), slideOfferTypes.get(j).text()));
                        }
                    }


                } catch (Exception e) {
                    // Also a page without either table, or with fewer cells of a class.
                    Log.e("Json", "Json parsing error: " + e.getMessage());

                }

            } else {
                Log.e("Json", "Couldn't get json from server.");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loader.setVisibility(View.GONE);
            super.onPostExecute(result);

            // The adapters were built on these checkData lists, so a notify is enough to show the
            // new items. Slides kept from an earlier fetch are not added twice.
            checkData.appsItems.addAll(apps);
            if (checkData.sliderItems.isEmpty())
                checkData.sliderItems.addAll(slides);
            slideAdapter.notifyDataSetChanged();
            appsAdapter.notifyDataSetChanged();
            // Slides arrive only now on a first fetch, so rotation may start here instead of in
            // onCreate, unless the screen was already left.
            if (checkData.sliderItems.size() > 1 && !timerRunning && !isFinishing())
                initPagerTimer();
        }

        /**
         * Reads the whole body line by line, adding a newline after each line, but only for status
         * 200 or 201; other statuses fall through to null, any exception returns null, and the
         * connection is disconnected in the finally block on every path.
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
                try {
                    if (c != null)
                        c.disconnect();
                } catch (Exception ex) {
                }
            }
            return null;
        }
    }
}
