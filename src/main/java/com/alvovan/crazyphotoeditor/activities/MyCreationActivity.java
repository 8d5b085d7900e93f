/*
 * Shows the user's saved creations in a grid, or an empty-state image when there are none.
 * setupViews asks for read access on M and later, scans the folder into the shared static list,
 * sorts it and hands it to the adapter. The back button and system back both go through
 * onBackPressed, which finishes after a loaded interstitial closes, or at once otherwise. A banner
 * ad follows the activity's pause, resume and destroy.
 */
package com.alvovan.crazyphotoeditor.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.alvovan.crazyphotoeditor.R;

import java.io.File;
import java.util.Collections;

import unnamed.AdCloseCallback;
import unnamed.AdRequest;
import unnamed.BaseActivity;
import unnamed.CreationAdapter;
import unnamed.CreationStore;
import unnamed.InterstitialAd;

/**
 * Lists saved files from <external storage>/<app_folder_name>/ through the static CreationStore.items,
 * shown in reverse natural order.
 */
public class MyCreationActivity extends BaseActivity implements AdapterView.OnItemClickListener {

  private GridView creationGrid;
  ImageView emptyView;
  private ImageView backButton;

  private com.google.android.gms.ads.AdView mAdView;

  private InterstitialAd mInterstitialAd;


  private void setupViews() {
    emptyView = (ImageView) findViewById(R.id.empty_view);
    backButton = (ImageView) findViewById(R.id.back_button);
    backButton.setOnClickListener(new BackClickListener(this));
    creationGrid = (GridView) findViewById(R.id.creation_grid);
    requestStorageAndLoad();
    // The count is taken right after the scan, so no files shows the empty image and hides the
    // grid. While permission is still being asked, only loadCreations clears the list, so it holds
    // whatever it had before.
    if (CreationStore.items.size() <= 0) {
      emptyView.setVisibility(View.VISIBLE);
      creationGrid.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.GONE);
      creationGrid.setVisibility(View.VISIBLE);
    }
    Collections.sort(CreationStore.items);
    Collections.reverse(CreationStore.items);
    CreationAdapter creationAdapter = new CreationAdapter(this, CreationStore.items);
    creationGrid.setAdapter(creationAdapter);
  }

  /**
   * The banner pauses before the activity does and resumes after it; the null checks guard a
   * banner view that was never found.
   */
  public void onPause() {
    if (mAdView != null) {
      mAdView.pause();
    }
    super.onPause();
  }

  public void onResume() {
    super.onResume();
    if (mAdView != null) {
      mAdView.resume();
    }
  }

  protected void onDestroy() {
    if (mAdView != null) {
      mAdView.destroy();
    }
    super.onDestroy();
  }

  class BackClickListener implements View.OnClickListener {

    final MyCreationActivity activity;

    BackClickListener(MyCreationActivity myCreationActivity) {
      activity = myCreationActivity;
    }

    /**
     * Calls the activity's onBackPressed, so the back button gets the same interstitial handling
     * as system back.
     */
    public void onClick(View view) {
      onBackPressed();
    }
  }

  /**
   * Clearing first keeps a repeat scan from listing the same files twice.
   */
  private void loadCreations() {
    CreationStore.items.clear();
    CreationStore.scanDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder_name) + "/"));
  }

  /**
   * Below M it scans at once. On M and later it scans only when read access is held, and otherwise
   * requests it under code 5, which onRequestPermissionsResult handles.
   */
  private void requestStorageAndLoad() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      loadCreations();
    } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      loadCreations();
    } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
    }
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_creation);
    setupViews();

    mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().addTestDevice("21480A2EE7E40456A86CCD1CBD56B398").build();
    mAdView.loadAd(adRequest);

    loadInterstitialAd();
  }

  /**
   * Each call builds a new interstitial and starts its load; isLoaded stays false until that
   * finishes, so back finishes at once in the meantime.
   */
  public void loadInterstitialAd(){
    mInterstitialAd = new InterstitialAd(this);
    mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id1));

    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(getResources().getString(R.string.deviceId))
            .build();
    mInterstitialAd.loadAd(adRequest);
  }
  public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
  }

  /**
   * A grant under code 5 runs the scan, and a denial asks again under the same code; other codes
   * are ignored.
   */
  @TargetApi(Build.VERSION_CODES.M)
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
      case 5:
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          loadCreations();
          return;
        } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
          return;
        } else {
          return;
        }
      default:
        return;
    }
  }
  /**
   * With an ad loaded, finish waits for the ad to close, and a fresh ad starts loading first;
   * otherwise the screen finishes at once.
   */
  public void onBackPressed() {
    if (mInterstitialAd.isLoaded()) {

      mInterstitialAd.setAdListener(new AdCloseCallback() {
        @Override
        public void onAdClosed() {
          super.onAdClosed();
          loadInterstitialAd();
          finish();
        }
      });
      mInterstitialAd.show();
    }else{
      finish();
    }
  }
}
