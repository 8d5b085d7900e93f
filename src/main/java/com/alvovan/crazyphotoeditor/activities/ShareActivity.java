/*
 * Shows the saved collage, runs a progress animation of about three seconds that ends in a saved
 * message, and offers buttons that send the saved image file either through a chooser or to one
 * fixed app package. On create it loads a banner ad, which is visible only if mobile or wifi was
 * connected at that moment. It then wires the views and decides from stored preferences whether to
 * pop up a rating dialog three seconds later. Last, it loads an interstitial ad that back
 * navigation shows before the screen finishes. The preview bitmap and the saved file path are read
 * from static fields of CollageEditingActivity.
 */
package com.alvovan.crazyphotoeditor.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovan.crazyphotoeditor.R;
import com.google.android.gms.ads.AdView;

import java.io.File;

import unnamed.AdCloseCallback;
import unnamed.AdRequest;
import unnamed.BaseActivity;
import unnamed.InterstitialAd;
import unnamed.NetworkChecker;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rating-prompt counter as last read from, or written to, preferences under dialog_count; the
     * star button in the rate dialog adds to this in-memory value, not to a fresh read.
     */
    int dialogCount;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted to it from
     * the progress thread run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Percent for the save animation, 0 to 100; written by the progress thread and read by the UI
     * updates it posts.
     */
    private int progress = 0;
    private ImageView closeButton, previewImage, shareAllButton, facebookButton, instagramButton, twitterButton, whatsappButton;
    private ProgressBar progressBar;
    private TextView statusText;
    private AdView adView;
    private LinearLayout bannerLayout;
    private InterstitialAd interstitialAd;


    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
        previewImage = (ImageView) findViewById(R.id.preview_iv);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusText = (TextView) findViewById(R.id.save_status_tv);
        shareAllButton = (ImageView) findViewById(R.id.share_button);
        shareAllButton.setOnClickListener(this);
        facebookButton = (ImageView) findViewById(R.id.facebook_button);
        facebookButton.setOnClickListener(this);
        twitterButton = (ImageView) findViewById(R.id.twitter_button);
        twitterButton.setOnClickListener(this);
        instagramButton = (ImageView) findViewById(R.id.instagram_button);
        instagramButton.setOnClickListener(this);
        whatsappButton = (ImageView) findViewById(R.id.whatsapp_button);
        whatsappButton.setOnClickListener(this);
        // Preview and progress start only after every view above is found, since both use
        // previewImage, progressBar and statusText.
        showPreview();
        startProgress();
    }

    public void updateAdVisibility() {
        // Called from onCreate right after the banner request, so visibility reflects connectivity
        // at that moment.
        if (isNetworkConnected()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Devices without a mobile or wifi radio report no info for that type
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Either type connected is enough; for example wifi connected with no mobile info still
        // returns true.
        return (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);


    }


    private void handleDialogCount() {
        // The dialog is scheduled only when the stored count equals 1, and the count advances only
        // while isRated is true.
        dialogCount = NetworkChecker.getInt(this, "dialog_count");
        Log.d("loglog", "onCreate: pref" + dialogCount);
        if (dialogCount == 1 && !isFinishing()) {
            Log.d("loglog", "onCreate: pref");
            // Runs 3000 ms later on the main thread; RateDialogTask re-checks isFinishing then,
            // since the user may have left in the meantime.
            new Handler().postDelayed(new RateDialogTask(this), 3000);

        }
        if (NetworkChecker.getBoolean(this, "isRated")) {
            dialogCount = dialogCount + 1;
            // Counts 1 to 5 and wraps: a stored 5 becomes 6, then 1. So with isRated set, the
            // dialog is scheduled on every fifth visit (counts 1, 2, 3, 4, 5, then 1 again).
            if (dialogCount == 6) {
                dialogCount = 1;
            }
            NetworkChecker.putInt(this, "dialog_count", dialogCount);
        }
    }

    private void showPreview() {
        // When the static bitmap is null the preview is left unchanged.
        if (CollageEditingActivity.collageBitmap != null) {
            previewImage.setImageBitmap(CollageEditingActivity.collageBitmap);
        }
    }

    private void startProgress() {
        // The loop sleeps between steps, so it runs off the UI thread and hands each update back
        // through handler.
        Thread thread = new Thread(new ProgressTask(this));
        thread.start();
    }

    public void rateApp() {
        try {
            // The market: scheme opens the store listing for this app's own package; if no app
            // handles it, startActivity throws ActivityNotFoundException, which is caught below.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            ShareActivity.this.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ShareActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // interstitialAd is assigned in onCreate by loadInterstitialAd, so it is non-null here.
        if (interstitialAd.isLoaded()) {
            // When the ad closes, a fresh interstitial is loaded before the activity returns
            // RESULT_OK, just as the plain path below does.
            interstitialAd.setAdListener(new AdCloseCallback() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitialAd();
                    ShareActivity.this.setResult(RESULT_OK);
                    ShareActivity.this.finish();
                }
            });
            interstitialAd.show();
        } else {
            // No ad is ready, so the activity leaves at once with the same RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The send intent is built on every click, even for the close button, which ignores it.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        try {

            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : " +
                    "https://play.google.com/store/apps/details?id="
                    + getPackageName());

            // Any failure here is swallowed: a null savedImagePath makes new File throw
            // NullPointerException, which leaves the intent with the text but no EXTRA_STREAM.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(CollageEditingActivity.savedImagePath)));

        } catch (Exception e) {

        }

        switch (v.getId()) {

            case R.id.close_btn:
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.share_button:
                startActivity(Intent.createChooser(shareIntent,
                        "Share Image using"));
                break;

            case R.id.facebook_button:
                try {
                    // setPackage limits the intent to that one app; if it is not installed,
                    // startActivity throws ActivityNotFoundException and the toast is shown
                    // instead. The three cases below repeat this pattern.
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.twitter_button:
                try {
                    shareIntent.setPackage("com.twitter.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Twitter doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.instagram_button:
                try {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.whatsapp_button:
                try {
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    /**
     * Order matters: adView must be found before updateAdVisibility, and loadInterstitialAd must
     * run so onBackPressed finds a non-null ad.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        bannerLayout = (LinearLayout) findViewById(R.id.linearbanner);
        adView = (AdView) findViewById(R.id.adView);
        // The banner request registers two test device ids; the interstitial request below
        // registers only the one from resources.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.TEST_DEVICE_ID)
                .addTestDevice(getResources().getString(R.string.device_test_add_id))
                .build();
        adView.loadAd(adRequest);
        updateAdVisibility();
        initViews();
        handleDialogCount();
        loadInterstitialAd();
    }

    public void loadInterstitialAd() {
        // A new ad object is created on each call, so after onBackPressed reloads, the field holds
        // a fresh ad that has not yet loaded.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_add_id));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.device_test_add_id))
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * The dialog is as wide and as high as the display, so it covers the whole screen.
     */
    public void showRateDialog() {


        // Theme_Translucent gives a see-through dialog; the transparent background set below
        // leaves only the layout visible.
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // Not cancelable: back presses and outside touches do nothing, so only the three buttons
        // close it.
        dialog.setCancelable(false);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
        }

        dialog.getWindow().setLayout(width, height);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogTheme;

        dialog.setContentView(R.layout.rate_dialog);
        TextView stars5 = (TextView) dialog.findViewById(R.id.stars5);

        TextView laterButton = (TextView) dialog.findViewById(R.id.popUpLaterBtn);

        TextView neverButton = (TextView) dialog.findViewById(R.id.popUpNeverBtn);
        ImageView dialog_iv = (ImageView) dialog.findViewById(R.id.dialog_iv);
        dialog_iv.setAnimation(AnimationUtils.loadAnimation(ShareActivity.this, R.anim.logoanim));


        stars5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the store, then bumps the in-memory count and marks the app rated. For
                // example, on entry with a stored 1 and isRated false, handleDialogCount leaves
                // the count at 1 and this makes it 2, so later visits advance through the 1 to 5
                // cycle.
                rateApp();
                dialogCount = dialogCount + 1;
                NetworkChecker.putInt(ShareActivity.this, "dialog_count", dialogCount);
                NetworkChecker.putBoolean(ShareActivity.this, "isRated", true);
                dialog.dismiss();
            }


        });

        laterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the static rateEnabled flag checked at the end of this method, so no rate
                // dialog shows while that flag stays false. The stored count 1 with isRated false
                // means a later visit schedules the dialog again without advancing the count.
                NetworkChecker.rateEnabled = false;
                NetworkChecker.putBoolean(ShareActivity.this, "isRated", false);
                NetworkChecker.putInt(ShareActivity.this, "dialog_count", 1);
                dialog.cancel();
            }


        });
        // Stores count 0, not rated: the count then never reaches 1 again, so the dialog is not
        // scheduled on later visits.
        neverButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NetworkChecker.putBoolean(ShareActivity.this, "isRated", false);
                NetworkChecker.putInt(ShareActivity.this, "dialog_count", 0);
                dialog.cancel();
            }


        });
        // The listeners are wired before this check, so a suppressed dialog is built but never
        // shown.
        if (NetworkChecker.rateEnabled) {
            dialog.show();
        }

    }

    class RateDialogTask implements Runnable {
        final ShareActivity activity;

        RateDialogTask(ShareActivity shareActivity) {
            this.activity = shareActivity;
        }

        @Override
        public void run() {
            // Called 3 s after scheduling.
            if (!this.activity.isFinishing()) {
                this.activity.showRateDialog();

            }
        }
    }

    /**
     * Background loop that raises progress by 1 every 30 ms until it reaches 100 and posts a
     * ProgressUpdater after each step; 100 steps take about 3 s.
     */
    class ProgressTask implements Runnable {
        final ShareActivity activity;

        class ProgressUpdater implements Runnable {
            final ProgressTask task;

            ProgressUpdater(ProgressTask progressTask) {
                this.task = progressTask;
            }

            @Override
            public void run() {
                // Reads the shared progress when it runs, not when it was posted, so an updater
                // that runs late can show a higher value.
                task.activity.progressBar.setProgress(this.task.activity.progress);
                // The status text changes only on an update that sees 100.
                if (this.task.activity.progress == 100) {
                    this.task.activity.statusText.setText(null);
                    this.task.activity.statusText.setText("Image Has Been Saved.");
                }
            }
        }

        ProgressTask(ShareActivity shareActivity) {
            this.activity = shareActivity;
        }

        @Override
        public void run() {
            // Starting from 0, the loop makes 100 passes; an interrupt skips only that pass's
            // pause.
            while (this.activity.progress < 100) {
                this.activity.progress = this.activity.progress + 1;
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                this.activity.handler.post(new ProgressUpdater(this));
            }
        }
    }
}
