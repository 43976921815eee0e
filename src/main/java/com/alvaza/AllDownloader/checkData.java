/*
 * Runs the app's start-up logic and builds its three pop-up dialogs: the rate prompt, the close
 * prompt and the update notice. app_launched must run first, because it sets the static activity,
 * context, prefs, editor and closeDialog that every other method reads. app_launched reads saved
 * settings to decide between blocking with an update dialog and normal start-up. On a normal start
 * it counts launches for the rate prompt, shows the start-up interstitial, and starts background
 * tasks that download remote config and the device's country into the same preferences. Each
 * dialog holds a native ad slot, filled from Appodeal or, when that fails, from a Mobvista banner,
 * with the shared loaded flag guarding against adding twice.
 */
package com.alvaza.AllDownloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.native_ad.views.NativeAdViewAppWall;
import com.bumptech.glide.Glide;
import com.alvaza.AllDownloader.moreApps.AppsItem;
import com.alvaza.AllDownloader.moreApps.SliderItem;
import com.alvaza.AllDownloader.utils.AdsUtils;
import com.alvaza.AllDownloader.utils.AppodealNativeCacheCallbacks;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.NativeListener;
import com.onesignal.OneSignal;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Every member is static, so this state is shared by all instances and lasts while the process
 * lives, not per activity.
 */
public class checkData extends MainActivity {
    /**
     * Set by app_launched. Dialogs, ad loaders, dpToPx and checkInternet all use it, so calling
     * them earlier fails.
     */
    public static Activity activity;
    public static Context context;
    /**
     * True once a native ad view has been added to a dialog slot; unRegisterNativeAds clears it.
     * Both ad callbacks check it so a late response does not add a second ad.
     */
    public static boolean loaded;
    /**
     * Set when the suspended-app dialog is shown, so the rate prompt is not stacked on top of it
     * in the same launch.
     */
    public static boolean updateDialogShowed;
    /**
     * Set when the rate prompt is shown this launch, which skips the start-up interstitial.
     */
    public static boolean showRateDialogBool;
    public static Dialog closeDialog;
    /**
     * Both are opened in app_launched on a file named after the package. The single editor is
     * shared by the UI thread and the background tasks, and each caller commits its own changes.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;

    /**
     * Mirror the saved keys "statusActive" and "suspendFull"; GetConfig writes both, and
     * app_launched reads them at the next launch.
     */
    public static boolean statusActive;
    public static boolean statusSuspendFull;
    /**
     * checkAds leaves exactly one of showStartApp and onlyAdmob true.
     */
    public static boolean showStartApp;
    public static boolean appodealBanner;
    public static boolean onlyAdmob;
    public static String admobInterstitialID;
    public static int time = 0;
    public static String newPackage;
    /**
     * Saved version code from remote config; any value above 1 makes app_launched open the update
     * dialog for the app's own package.
     */
    public static int versionCode = 1;
    /**
     * Defaults to "ALL" until GetCountry saves a real code; GetMoreApps filters offers by it.
     */
    public static String countryCode;
    /**
     * Filled only by GetMoreApps.onPostExecute, on the UI thread.
     */
    public static ArrayList<AppsItem> appsItems = new ArrayList<>();
    public static ArrayList<SliderItem> sliderItems = new ArrayList<>();
    /**
     * The Appodeal native ad last placed by showAppodealNativeDialog, kept so unRegisterNativeAds
     * can detach it from its view.
     */
    public static NativeAd mNativeAd;
    public static List<NativeAd> nativeAds = new ArrayList<>();
    public static final int showAppodealAds = 5;
    public static final int SearchVideoRowNumber = 1;
    public static boolean appodealInterstitial;
    /**
     * Modulus for the launch counter; the rate prompt opens when the count is a multiple of it.
     */
    private static final int RATE_SHOW_AFTER_LAUNCHES = 4;
    public static final boolean showBannerAds = true;
    public static final boolean showInterstitialAds = true;
    /**
     * Number of StartApp counts after which checkAds and startAppCount change the StartApp
     * promotion flag.
     */
    private static final int STARTAPP_COUNT = 6;
    /**
     * At 1, ads_count % 1 is always 0, so the interstitial is attempted on every normal launch.
     */
    private static final int ADS_SHOW_AFTER_LAUNCHES = 1;


    /**
     * Rebuilds the ad network choice from saved prefs, then saves the two flags back. Read
     * defaults: StartApp off, both Appodeal formats on, AdMob-only off.
     */
    public static void checkAds() {
        showStartApp = prefs.getBoolean("startAppPromotion", false);
        appodealBanner = prefs.getBoolean("appodealBanner", true);
        appodealInterstitial = prefs.getBoolean("appodealInterstitial", true);
        onlyAdmob = prefs.getBoolean("onlyAdmob", false);
        admobInterstitialID = prefs.getString("admobInterstitialID", "");
        long startApp_counts = prefs.getLong("startApp_counts", 0L);
        // Trace: StartApp saved on with a count of 7 goes off here, then the next check finds
        // neither flag set and turns it back on. With a count of 3 it stays on and AdMob-only is
        // forced off.
        if (showStartApp) {
            if (startApp_counts < STARTAPP_COUNT) onlyAdmob = false;
            else showStartApp = false;
        }
        if (onlyAdmob) showStartApp = false;
        // Any state where neither network is chosen falls back to StartApp, so the two flags never
        // end up both false.
        if (!onlyAdmob && !showStartApp) {
            showStartApp = true;
            onlyAdmob = false;
        }
        // Saved so that the next launch, and GetConfig's own call to checkAds, start from this
        // choice.
        editor.putBoolean("startAppPromotion", showStartApp);
        editor.putBoolean("onlyAdmob", onlyAdmob);
        editor.commit();
    }

    /**
     * Entry point on each launch. It must run before any other method here, since it sets the
     * shared statics and creates closeDialog.
     */
    public static void app_launched(Context mContext, Activity mactivity) {
        StartAppSDK.init(mactivity, mactivity.getString(R.string.startAppId), false);
        // Native is initialised here because the dialog ad slots are filled with Appodeal native
        // ads.
        Appodeal.initialize(mactivity, mactivity.getString(R.string.AppodealAppKey), Appodeal.INTERSTITIAL | Appodeal.BANNER | Appodeal.NATIVE);
        context = mContext;
        activity = mactivity;
        loaded = false;
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = prefs.edit();
        versionCode = prefs.getInt("versionCode", 1);
        statusActive = prefs.getBoolean("statusActive", true);
        statusSuspendFull = prefs.getBoolean("suspendFull", false);
        // Without a suspension from the config, the target package stays the app's own.
        newPackage = prefs.getString("package", context.getPackageName());
        countryCode = prefs.getString("country_code", "ALL");
        // Reset for each launch, since these statics keep their values from a previous activity in
        // the same process.
        showRateDialogBool = false;
        updateDialogShowed = false;
        // closeDialog exists only after this line. showCloseDialog and unRegisterNativeAds
        // both rely on it, after every branch below.
        createCloseDialog();
        // These values come from prefs, so config fetched by GetConfig on one launch takes
        // effect on the next. The first two branches run no fetch or ad setup.
        if (1 < versionCode) {
            // same=true sends the update button to the app's own store page.
            createUpdateDialog(true);
        } else if (statusSuspendFull) {
            // Full suspension shows the dialog pointing at newPackage and does nothing else: no
            // config fetch, launch count or ads.
            createUpdateDialog(false);
        } else {
            if (statusActive) {
                // With the app active, only the background config fetch starts here; its result is
                // used on the next launch.
                new GetConfig().execute();
            } else {
                // A soft suspension shows the newPackage dialog but still fetches config and
                // continues the normal start-up below.
                createUpdateDialog(false);
                updateDialogShowed = true;
                new GetConfig().execute();
            }
            // Runs on the saved values; GetConfig calls checkAds again when it finishes.
            checkAds();
            if (!prefs.getBoolean("dontshowagain", false)) {
                // The first launch stores 2, not 1. Saved 0 becomes 1, then 2; later launches
                // store 3, 4, 5, and so on. With a modulus of 4, the prompt opens on the third
                // launch, then every fourth launch after it.
                long launch_count = prefs.getLong("launch_counts", 0L);
                launch_count++;
                if (launch_count == 1) // this is the first launch
                    launch_count++;
                editor.putLong("launch_counts", launch_count);
                // Counting stops for good once "dontshowagain" is set by the rate or no buttons.
                if (launch_count % RATE_SHOW_AFTER_LAUNCHES == 0 && !updateDialogShowed) {
                    showRateDialogBool = true;
                    showRateDialog(editor);
                }
            }
            long ads_count = prefs.getLong("ads_counts", 0L);
            ads_count++;
            editor.putLong("ads_counts", ads_count);
            // The interstitial is skipped only on launches where the rate prompt opened.
            if (ads_count % ADS_SHOW_AFTER_LAUNCHES == 0 && !showRateDialogBool) {
                loadInterstitialOnStart(true);
            }
            // The country code it saves filters the offers that GetMoreApps loads.
            new GetCountry().execute();
            // Saves the launch and ad counters; the background tasks commit on their own.
            editor.commit();

        }
    }

    /**
     * Does nothing when offline. With loading true, it covers the screen with a white layout and a
     * spinner for 5 seconds while the interstitial loads.
     */
    public static void loadInterstitialOnStart(Boolean loading) {
        if (checkInternet()) {
            if (loading) {
                if (((AppCompatActivity) activity).getSupportActionBar() != null)
                    ((AppCompatActivity) activity).getSupportActionBar().hide();
                final RelativeLayout splash = new RelativeLayout(activity);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                splash.setBackgroundColor(Color.WHITE);
                // Adds the white cover over the activity's content at full size.
                activity.addContentView(splash, param);
                // The same params object is then centred and sized to 100 dp for the spinner.
                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                ImageView loader = new ImageView(activity);
                Glide.with(activity).load(R.drawable.spinner).into(loader);
                param.height = dpToPx(100);
                param.width = dpToPx(100);
                splash.addView(loader, param);
                // The Handler posts to the calling thread's looper, so this must run on the UI
                // thread. After 5000 ms it hides the cover and shows the action bar again.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        splash.setVisibility(View.GONE);
                        if (((AppCompatActivity) activity).getSupportActionBar() != null)
                            ((AppCompatActivity) activity).getSupportActionBar().show();
                    }
                }, 5000);
            }
            AdsUtils.loadInterstitialAD(activity, true);
        }
    }

    /**
     * True only when there is an active network that reports connected; it needs activity to be
     * set.
     */
    public static boolean checkInternet() {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }


    /**
     * Builds a new rate dialog each time from the shared rate_dialog layout, hiding its close and
     * update sections. It cannot be cancelled, so it only closes through one of its three buttons.
     */
    public static void showRateDialog(final SharedPreferences.Editor editor) {
        final Dialog rateDialog = new Dialog(activity);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rateDialog.setContentView(R.layout.rate_dialog);
        LinearLayout close = (LinearLayout) rateDialog.findViewById(R.id.closeLayout);
        close.setVisibility(View.GONE);
        LinearLayout update = (LinearLayout) rateDialog.findViewById(R.id.updateLayout);
        update.setVisibility(View.GONE);
        rateDialog.setCancelable(false);
        Button rateButton = (Button) rateDialog.findViewById(R.id.yes);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the store app first; if no activity handles the market URI, the web
                    // store page is opened instead.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
                // Both rate and no set "dontshowagain", which stops app_launched from counting
                // launches or showing this prompt again.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                rateDialog.dismiss();
            }
        });
        Button laterButton = (Button) rateDialog.findViewById(R.id.later);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later only dismisses, so the prompt comes back four counted launches later.
                rateDialog.dismiss();
            }
        });
        Button cancelButton = (Button) rateDialog.findViewById(R.id.no);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                rateDialog.dismiss();
            }
        });
        rateDialog.show();
    }

    /**
     * Builds the single shared close dialog once per launch; showCloseDialog reuses it. Only the
     * close section of rate_dialog stays visible.
     */
    public static void createCloseDialog() {
        closeDialog = new Dialog(activity);
        closeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        closeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        closeDialog.setContentView(R.layout.rate_dialog);
        closeDialog.setCancelable(false);
        LinearLayout rate = (LinearLayout) closeDialog.findViewById(R.id.rateLayout);
        rate.setVisibility(View.GONE);
        LinearLayout update = (LinearLayout) closeDialog.findViewById(R.id.updateLayout);
        update.setVisibility(View.GONE);
        Button rateButton = (Button) closeDialog.findViewById(R.id.rate);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the dialog, then clears the ad slot and the loaded flag,
                // so the next showCloseDialog loads a fresh ad.
                closeDialog.dismiss();
                unRegisterNativeAds();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true).commit();
                }
            }
        });
        Button cancelButton = (Button) closeDialog.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog.dismiss();
                unRegisterNativeAds();
            }
        });
        Button quitButton = (Button) closeDialog.findViewById(R.id.quit);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog.dismiss();
                unRegisterNativeAds();
                // Quit is the only button that ends the activity.
                if (activity instanceof Activity)
                    activity.finish();
            }
        });
    }

    /**
     * Fills the ad slot only when no ad is placed. A ready Appodeal native ad is shown at once;
     * otherwise one is requested and added when its callback fires.
     */
    public static void showCloseDialog() {
        if (!loaded) {
            final RelativeLayout parent2 = (RelativeLayout) closeDialog.findViewById(R.id.adsLayout);
            if (Appodeal.isLoaded(Appodeal.NATIVE)) showAppodealNativeDialog(parent2);
            else loadAppodealNativeDialog(parent2);
        }
        closeDialog.show();
    }

    /**
     * Builds a new update dialog each call. same chooses between the app's own package and
     * newPackage as the store target. It cannot be cancelled, and the update button is its only
     * way out.
     */
    public static void createUpdateDialog(final boolean same) {
        final Dialog updateDialog = new Dialog(activity);
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        updateDialog.setContentView(R.layout.rate_dialog);
        updateDialog.setCancelable(false);
        LinearLayout rate = (LinearLayout) updateDialog.findViewById(R.id.rateLayout);
        rate.setVisibility(View.GONE);
        LinearLayout close = (LinearLayout) updateDialog.findViewById(R.id.closeLayout);
        close.setVisibility(View.GONE);
        Button updateButton = (Button) updateDialog.findViewById(R.id.update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on click, so a newPackage written by a finished GetConfig is already used.
                String updatePackage = activity.getPackageName();
                if (!same)
                    updatePackage = newPackage;

                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + updatePackage)));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + updatePackage)));
                }
                updateDialog.dismiss();

            }
        });
        // The ad slot here is filled without checking loaded. Because showAppodealNativeDialog
        // sets loaded, showCloseDialog then skips its own slot until unRegisterNativeAds clears
        // the flag.
        final RelativeLayout parent2 = (RelativeLayout) updateDialog.findViewById(R.id.adsLayout2);
        if (Appodeal.isLoaded(Appodeal.NATIVE)) showAppodealNativeDialog(parent2);
        else loadAppodealNativeDialog(parent2);
        updateDialog.show();
    }

    /**
     * Adds one to the saved StartApp counter and commits. Once it passes 6, for example at 7, it
     * sends the OneSignal tag "startApp" with value "count 7" and leaves the promotion flag equal
     * to !onlyAdmob.
     */
    public static void startAppCount() {
        long startApp_counts = prefs.getLong("startApp_counts", 0L);
        startApp_counts++;
        editor.putLong("startApp_counts", startApp_counts);
        if (startApp_counts > STARTAPP_COUNT) {
            OneSignal.sendTag("startApp", "count " + startApp_counts);
            showStartApp = false;
            editor.putBoolean("startAppPromotion", showStartApp);
            if (!onlyAdmob) {
                showStartApp = true;
                editor.putBoolean("startAppPromotion", showStartApp);

            }
        }
        editor.commit();
    }

    /**
     * True once the current time is after midnight of the fixed date in the default time zone. A
     * parse failure returns false.
     */
    public static boolean compareDate() {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            String stringDate = "27/02/2018";
            Date date = formatter.parse(stringDate);
            Date c = new Date();
            if (date.compareTo(c) < 0) return true;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private static class GetConfig extends AsyncTask<Void, Void, Void> {

        /**
         * Built when the task is created, from the package name, so activity must already be set.
         */
        private String url = "https://appconfig.example/feeds/posts/default/-/" + activity.getPackageName() + "/?alt=json";

        @Override
        protected Void doInBackground(Void... arg0) {
            // A null body (failed request or a status other than 200/201) skips parsing but still
            // reaches the commit below.
            String jsonStr = getJSON(url);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The config is a JSON string stored in the content of the first feed entry,
                    // so it is parsed twice.
                    String jsonString = jsonObj.getJSONObject("feed").getJSONArray("entry").getJSONObject(0).getJSONObject("content").getString("$t");
                    try {
                        JSONObject data = new JSONObject(jsonString);
                        // Keys are read one by one and saved at once. If a key is missing, the
                        // inner catch stops parsing, but the fields already written are still
                        // committed.
                        versionCode = data.getInt("versionCode");
                        editor.putInt("versionCode", versionCode);
                        // When suspended, newPackage comes from the config. When not suspended,
                        // the current newPackage, the own package by default, is saved again.
                        if (data.getBoolean("suspend")) {
                            statusActive = false;
                            newPackage = data.getString("newPackage");
                            editor.putBoolean("statusActive", statusActive);
                            editor.putString("package", newPackage);
                        } else {
                            statusActive = true;
                            editor.putBoolean("statusActive", statusActive);
                            editor.putString("package", newPackage);
                        }

                        // Only sets full suspension. A later config without it does not clear the
                        // saved flag.
                        if (data.getBoolean("suspendFull")) {
                            statusSuspendFull = true;
                            newPackage = data.getString("newPackage");
                            editor.putBoolean("suspendFull", statusSuspendFull);
                            editor.putString("package", newPackage);
                        }

                        // The config can only turn the StartApp promotion off. Turning it on is
                        // left to checkAds and startAppCount.
                        if (!data.getBoolean("startAppPromotion")) {
                            showStartApp = false;
                            editor.putBoolean("startAppPromotion", showStartApp);
                        }

                        if (!data.getBoolean("appodealBanner")) {
                            appodealBanner = false;
                            editor.putBoolean("appodealBanner", appodealBanner);
                        } else {
                            appodealBanner = true;
                            editor.putBoolean("appodealBanner", appodealBanner);
                        }

                        if (!data.getBoolean("appodealInterstitial")) {
                            appodealInterstitial = false;
                            editor.putBoolean("appodealInterstitial", appodealInterstitial);
                        } else {
                            appodealInterstitial = true;
                            editor.putBoolean("appodealInterstitial", appodealInterstitial);
                        }

                        if (!data.getBoolean("onlyAdmob")) {
                            onlyAdmob = false;
                            editor.putBoolean("onlyAdmob", onlyAdmob);
                        } else {
                            onlyAdmob = true;
                            editor.putBoolean("onlyAdmob", onlyAdmob);
                            // An AdMob interstitial ID is read and saved only when onlyAdmob is
                            // true.
                            admobInterstitialID = data.getString("admobInterstitialID");
                            editor.putString("admobInterstitialID", admobInterstitialID);
                        }


                    } catch (final Throwable tx) {
                        Log.e("Json", "Could not parse malformed JSON: ");
                    }
                } catch (final JSONException e) {
                    Log.e("Json", "Json parsing error: " + e.getMessage());
                }
            } else {
                Log.e("Json", "Couldn't get json from server.");
            }
            // Runs on every path, so any values saved before a parse error are kept.
            editor.commit();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after the commit, so checkAds reads the freshly saved flags.
            checkAds();
        }

        /**
         * Returns the body for status 200 or 201, each line followed by "\n". Any other status
         * falls through to null.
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
                // A failed request returns null, like a status without a body.
                return null;
            } finally {
                // The connection is released on every path, including the early returns.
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

    /**
     * Downloads the offers page and keeps the app and banner rows that match the device's country
     * or are marked for all countries.
     */
    private static class GetMoreApps extends AsyncTask<Void, Void, Void> {

        private String url = "https://appconfig.example/feeds/posts/default/-/offersServey/?alt=json";
        // Filled off the UI thread and added to appsItems and sliderItems in onPostExecute.
        private ArrayList<AppsItem> apps = new ArrayList<>();
        private ArrayList<SliderItem> slides = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String jsonStr = getJSON(url);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The entry content is HTML, not JSON, and is parsed with Jsoup.
                    String jsonString = jsonObj.getJSONObject("feed").getJSONArray("entry").getJSONObject(0).getJSONObject("content").getString("$t");
                    Document document = Jsoup.parse(jsonString);
                    Element table = document.select("table#Apps").first();
                    Elements name = table.getElementsByClass("appName");
                    Elements image = table.getElementsByClass("appImage");
                    Elements url = table.getElementsByClass("appUrl");
                    Elements code = table.getElementsByClass("countryCode");
                    Elements type = table.getElementsByClass("offerType");
                    // Cells are matched by index across the class lists. Row i uses the i-th name,
                    // image, url, code and type cell; the name count sets the number of rows.
                    int l = name.size();
                    for (int i = 0; i < l; i++) {
                        String imageUrl = image.get(i).select("img[src]").attr("src");
                        // Code cells are matched by substring. With countryCode "DE", a cell
                        // "DE,AT" matches here, "ALL" matches the next branch, and "US" is
                        // skipped.
                        if (code.get(i).text().contains(countryCode)) {
                            // appsItems and sliderItems are never cleared here, so each run
                            // appends to what earlier runs added.
                            apps.add(new AppsItem(imageUrl, name.get(i).text(), url.get(i).text(), code.get(i).text(), type.get(i).text()));
                        } else if (code.get(i).text().equals("ALL")) {
                            apps.add(new AppsItem(imageUrl, name.get(i).text(), url.get(i).text(), code.get(i).text(), type.get(i).text()));
                        }
                    }
                    // The banner table is read the same way, with the slide image count setting
                    // the row count.
                    Element table2 = document.select("table#Banner").first();
                    Elements slideImages = table2.getElementsByClass("slideImage");
                    Elements slideUrl = table2.getElementsByClass("slideLink");
                    Elements slideCode = table2.getElementsByClass("slideCode");
                    Elements typeSlider = table2.getElementsByClass("offerType");
                    int ls = slideImages.size();
                    for (int k = 0; k < ls; k++) {
                        String imageUrl = slideImages.get(k).select("img[src]").attr("src");
                        if (slideCode.get(k).text().contains(countryCode)) {
                            slides.add(new SliderItem(imageUrl, slideUrl.get(k).text(), slideCode.get(k).text(), typeSlider.get(k).text()));
                        } else if (slideCode.get(k).text().equals("ALL")) {
                            slides.add(new SliderItem(imageUrl, slideUrl.get(k).text(), slideCode.get(k).text(), typeSlider.get(k).text()));
                        }
                    }

                } catch (final Exception e) {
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
            super.onPostExecute(result);
            // Also runs after a parse error, so rows collected before the error are still added.
            appsItems.addAll(apps);
            sliderItems.addAll(slides);
        }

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
    /**
     * Each call starts a new download task.
     */
    public static void getMoreApps() {
        new GetMoreApps().execute();
    }


    /**
     * Looks up the device's country from its public IP. It saves the name and code and sets
     * countryCode for later offer filtering.
     */
    private static class GetCountry extends AsyncTask<Void, Void, Void> {

        private String url = "http://freegeoip.net/json/";

        @Override
        protected Void doInBackground(Void... arg0) {
            String jsonStr = getJSON(url);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    editor.putString("countryName", jsonObj.getString("country_name"));
                    editor.putString("country_code", jsonObj.getString("country_code"));
                    // Set from the background thread and also saved, so later launches start with
                    // this code instead of "ALL".
                    countryCode = jsonObj.getString("country_code");
                    editor.commit();
                } catch (final JSONException e) {
                    Log.e("Json", "Json parsing error: " + e.getMessage());
                }
            } else {
                Log.e("Json", "Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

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

    /**
     * Requests a native ad and installs callbacks tied to this parent. Success shows it there;
     * failure falls back to a Mobvista banner. Both paths do nothing if an ad is already placed.
     */
    public static void loadAppodealNativeDialog(final RelativeLayout parent) {
        Appodeal.cache(activity, Appodeal.NATIVE);
        Appodeal.setNativeCallbacks(new NativeCallbacks() {
            //Called when native ad is loaded
            @Override
            public void onNativeLoaded() {
                if (!loaded) showAppodealNativeDialog(parent);
            }

            //Called when native ad failed to load
            @Override
            public void onNativeFailedToLoad() {
                // The failure is logged even when the fallback is skipped.
                if (!loaded) loadMobvistaBannerDialog(parent);
                Log.e("json", "onNativeFailedToLoad AppodealNativeDialog");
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
     * Takes the first ready Appodeal native ad and adds it full width and centred in parent. It
     * then marks the slot loaded and starts caching the next ad.
     */
    public static void showAppodealNativeDialog(ViewGroup parent) {
        RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mNativeAd = Appodeal.getNativeAds(1).get(0);
        final NativeAdViewAppWall nativeAdView = new NativeAdViewAppWall(activity, mNativeAd);
        nativeAdView.showSponsored(true);
        parent.addView(nativeAdView, bannerParameters);
        // Needed for clicks and impressions to count; unRegisterNativeAds undoes it.
        mNativeAd.registerViewForInteraction(nativeAdView);
        loaded = true;
        // Replaces the dialog callbacks, so later cache events go to AppodealNativeCacheCallbacks
        // instead of showing in this parent again.
        Appodeal.setNativeCallbacks(new AppodealNativeCacheCallbacks(activity));
        Appodeal.cache(activity, Appodeal.NATIVE);
    }

    /**
     * Fallback ad source. It requests a native campaign for the banner placement ID and, when one
     * arrives, builds a banner view in parent.
     */
    public static void loadMobvistaBannerDialog(final ViewGroup parent) {
        Map<String, Object> properties = MvNativeHandler.getNativeProperties(activity.getString(R.string.mobvistaBannerId));
        final MvNativeHandler nativeHandle = new MvNativeHandler(properties, activity);
        nativeHandle.addTemplate(new NativeListener.Template(3, 1));
        nativeHandle.setAdListener(new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> list, int i) {
                // The callback does not check loaded, so this banner is added even if another ad
                // was placed meanwhile.
                fillBannerLayout(list, nativeHandle);

            }

            @Override
            public void onAdLoadError(String s) {
                // On error nothing is added and loaded stays false, so the slot stays empty until
                // the next show call.
                Log.e("json", "onAdLoadError MobvistaNative");
            }

            @Override
            public void onAdClick(Campaign campaign) {
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {
            }

            @Override
            public void onLoggingImpression(int i) {
            }

            // Uses only the first campaign. A null or empty list adds nothing and leaves loaded
            // false.
            protected void fillBannerLayout(List<Campaign> list, MvNativeHandler nativeHandle) {
                View view = LayoutInflater.from(activity).inflate(R.layout.mobvista_banner, null);
                if (list != null && list.size() > 0) {
                    Campaign campaign = list.get(0);
                    RelativeLayout mRl_Root = (RelativeLayout) view.findViewById(R.id.mobvista_banner_rl_root);
                    ImageView mIvIcon = (ImageView) view.findViewById(R.id.mobvista_banner_iv_icon);
                    TextView mTvAppName = (TextView) view.findViewById(R.id.mobvista_banner_tv_title);
                    TextView mTvCta = (TextView) view.findViewById(R.id.mobvista_banner_tv_cta);
                    TextView mTvAppDesc = (TextView) view.findViewById(R.id.mobvista_banner_tv_app_desc);
                    if (!TextUtils.isEmpty(campaign.getIconUrl())) {
                        Glide.with(activity).load(campaign.getIconUrl()).into(mIvIcon);
                    }
                    mTvAppName.setText(campaign.getAppName() + "");
                    mTvAppDesc.setText(campaign.getAppDesc() + "");
                    mTvCta.setText(campaign.getAdCall());
                    // Registers the whole banner root, so a tap anywhere on it counts as an ad
                    // click.
                    nativeHandle.registerView(mRl_Root, campaign);
                    RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
                    bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    parent.addView(view, bannerParameters);

                    AdsUtils.preloadMobvistaNative();
                    // Set only after the view is in place, which blocks further ads into the slot.
                    loaded = true;
                }
            }
        });
        nativeHandle.load();

    }

    /**
     * Converts dp to pixels with the screen density and rounds to the nearest pixel; 100 dp at
     * density 2.0 gives 200 px.
     */
    private static int dpToPx(int dp) {
        Resources r = activity.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Detaches the last Appodeal ad, clears loaded and empties the close dialog's slot. The update
     * dialog's slot is not touched.
     */
    public static void unRegisterNativeAds() {
        final RelativeLayout parent = (RelativeLayout) closeDialog.findViewById(R.id.adsLayout);
        if (mNativeAd != null) mNativeAd.unregisterViewForInteraction();
        loaded = false;
        parent.removeAllViews();

    }

}
