/*
 * Runs the home screen. The gallery button leads through an image pick and a square UCrop crop
 * into a cache file, then decodes the result into the static croppedBitmap and starts
 * CollageEditingActivity; another button opens MyCreationActivity. Back and the close button open
 * ExitActivity under request 19999, whose result either finishes this screen or opens the store
 * listing. On create it sets up ads, keeps a one-time flag in SharedPreferences that starts
 * GmUpdateTask, and asks for camera and storage permissions on Android M and later. The gallery,
 * creations and back actions wait for a loaded interstitial to close, then run and load the next
 * one.
 */
package com.alvovan.crazyphotoeditor.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.support.exitpage.ExitActivity;
import com.alvovan.crazyphotoeditor.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdCloseCallback;
import unnamed.AdErrorHandler;
import unnamed.AdListenerImpl;
import unnamed.AdRequest;
import unnamed.AdsInitializer;
import unnamed.AppConfig;
import unnamed.CollageStore;
import unnamed.GmUpdateTask;
import unnamed.NetworkChecker;
import unnamed.InterstitialAd;

public class MainActivity extends Activity implements View.OnClickListener {

  /**
   * Used by requestStoragePermissions and onRequestPermissionsResult to tie the batch request to
   * its result.
   */
  private static final int MUL_PERMISSION_REQ_CODE = 124;
  /**
   * Reassigned in syncGmFlag on every create; the editor is kept in a static field as well.
   */
  static SharedPreferences prefs;
  static SharedPreferences.Editor prefsEditor;
  /**
   * Set from the UCrop output just before CollageEditingActivity is started. Each finished crop
   * replaces it, and it is not cleared here.
   */
  public static Bitmap croppedBitmap;
  private CollageStore collageStore;

  /**
   * Mirrors the stored "gm" value: empty before the first write, "0" while the update task has not
   * been started, and "1" once it has.
   */
  String gmState;
  private int launchState;

  private AppConfig appConfig;

  private InterstitialAd mInterstitialAd;
  private com.google.android.gms.ads.AdView mAdView;

  /**
   * Request code for the gallery pick; its result is handled by the PICK_IMAGE case of
   * onActivityResult.
   */
  public static final int PICK_IMAGE = 4;

  /**
   * Adds the permission to the list only on M or later when it is not yet granted. It returns
   * false only in that case and only when the system reports no rationale to show; otherwise it
   * returns true. Below M it always returns true and leaves the list alone.
   */
  private boolean addPermissionIfMissing(List<String> list, String permission) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
      list.add(permission);
      if (!shouldShowRequestPermissionRationale(permission)) {
        return false;
      }
    }
    return true;
  }

  private void requestStoragePermissions() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      List<String> permissionDenied = new ArrayList<>();
      List<String> permissions = new ArrayList<>();
      if (!addPermissionIfMissing(permissions, Manifest.permission.CAMERA)) {
        permissionDenied.add("camera");
      }
      if (!addPermissionIfMissing(permissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {
        permissionDenied.add("Read Storage");
      }
      if (!addPermissionIfMissing(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        permissionDenied.add("Read Storage");
      }
      // All missing permissions go in one request, so the user sees a single batch and
      // onRequestPermissionsResult gets them together.
      if (permissions.size() > 0) {
        requestPermissions(
            permissions.toArray(new String[permissions.size()]),
            MUL_PERMISSION_REQ_CODE);
      } else {
        Log.d("ABSOLUTE", "c");
      }
    }
  }

  /**
   * The result comes back under PICK_IMAGE, with the picked image's content Uri in the Intent
   * data.
   */
  private void openGalleryPicker() {
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    intent.setType("image/*");
    startActivityForResult(intent, PICK_IMAGE);
  }

  /**
   * Uses preferences named after the package. With launchState 0 and no stored value, it first
   * writes "0". When a network is up and the value is "0", it starts GmUpdateTask with the app
   * name and then stores "1", so later launches skip it. The "1" is written only after execute
   * returns, so if starting the task throws, the value stays "0" and the next launch tries again.
   */
  private void syncGmFlag(String appName) {
    prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
    gmState = prefs.getString("gm", "");
    if (launchState == 0 && gmState.equals("")) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("gm", "0");
      // commit writes synchronously, so the read that follows sees "0".
      editor.commit();
      gmState = prefs.getString("gm", "");
    }
    if (NetworkChecker.isConnected(this)) {
      try {
        if (gmState.equals("0")) {
          new GmUpdateTask(getApplicationContext()).execute(new String[]{appName});
          prefsEditor = prefs.edit();
          prefsEditor.putString("gm", "1");
          prefsEditor.commit();
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Renders the banner drawable as a full-quality PNG into image.png in the external cache, then
   * offers it with the store link for this package through a chooser. Any failure, from the file
   * write or from starting the chooser, is rethrown unchecked.
   */
  private void shareAppImage() {
    Bitmap banner = BitmapFactory.decodeResource(getResources(), R.drawable.banner);
    File file = new File(getExternalCacheDir() + "/image.png");
    try {
      OutputStream out = new FileOutputStream(file);
      banner.compress(Bitmap.CompressFormat.PNG, 100, out);
      out.flush();
      out.close();
      Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
      shareIntent.setType("image/*");
      shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
      shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
      startActivity(Intent.createChooser(shareIntent, "Share Image using"));

    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Set only in the PICK_IMAGE branch, as the crop destination.
    File path = null;
    super.onActivityResult(requestCode, resultCode, data);

    // Request 19999 is the exit screen. RESULT_EXIT closes this activity and RESULT_RATE opens
    // the store listing; others leave the screen open.
    if (requestCode == 19999) {
      if (resultCode == ExitActivity.RESULT_EXIT) {
        finish();
      } else if (resultCode == ExitActivity.RESULT_RATE) {

        try {
          Uri uri = Uri.parse("market://details?id=" + getPackageName());
          Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
          startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
          Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
          Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
          startActivity(myAppLinkToMarket);
        }
      }
    }

    // The 19999 block does not return, so its result codes also pass through this check.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 3:
          finish();
          break;
        case PICK_IMAGE:
          try {
            // With a null suffix createTempFile adds ".tmp", so the name starts with "temp.png",
            // has a unique part in the middle and ends in ".tmp".
            path = File.createTempFile("temp.png", null, getCacheDir());
          } catch (IOException e) {
            e.printStackTrace();
            // No file to crop into: the pick is dropped.
            break;
          }
          // The crop is fixed at 1:1, and UCrop delivers its result back here under
          // UCrop.REQUEST_CROP, which the default branch reads.
          UCrop.of(data.getData(), Uri.fromFile(path)).withAspectRatio(1, 1).start(this);
          break;
        default:
          // Other request codes land here; only REQUEST_CROP is read as a finished crop, whose
          // bitmap goes to the editor.
          if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            try {
              croppedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
            } catch (IOException e) {
              e.printStackTrace();
              // An unreadable crop does not open the editor with an old or missing photo.
              break;
            }
            startActivityForResult(new Intent(this, CollageEditingActivity.class), 2);
          } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
          }
          break;
      }
    }
  }

  /**
   * Back never finishes this screen by itself. It opens ExitActivity, after the ad closes if one
   * is loaded, and only a RESULT_EXIT from there closes this screen.
   */
  public void onBackPressed() {
    if(mInterstitialAd.isLoaded()){
      mInterstitialAd.setAdListener(new AdCloseCallback() {
        @Override
        public void onAdClosed() {
          super.onAdClosed();
          loadInterstitialAd();
          Intent intent = new Intent(MainActivity.this, ExitActivity.class);
          startActivityForResult(intent, 19999);
        }
      });
      mInterstitialAd.show();
    }else{
      Intent intent = new Intent(this, ExitActivity.class);
      startActivityForResult(intent, 19999);
    }
  }

  /**
   * Gallery and My Creation run at once when no interstitial is loaded. Otherwise they run from
   * the ad's close callback, after a fresh ad has started loading. Other ids do nothing.
   */
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.sticker_btn_gallery:
        if (mInterstitialAd.isLoaded()) {

          mInterstitialAd.setAdListener(new AdCloseCallback() {
            @Override
            public void onAdClosed() {
              super.onAdClosed();
              loadInterstitialAd();
              openGalleryPicker();
            }
          });
          mInterstitialAd.show();
        }else{
          openGalleryPicker();
        }
        return;
      case R.id.sticker_btn_my_creation:

        if (mInterstitialAd.isLoaded()) {

          mInterstitialAd.setAdListener(new AdCloseCallback() {
            @Override
            public void onAdClosed() {
              super.onAdClosed();
              loadInterstitialAd();
              startActivity(new Intent(getApplicationContext(), MyCreationActivity.class));
            }
          });
          mInterstitialAd.show();
        }else{
          startActivity(new Intent(this, MyCreationActivity.class));
        }

        return;
      default:
        return;
    }
  }

  /**
   * The banner pauses before the activity does and resumes after it; the null checks keep these
   * lifecycle calls from failing if mAdView was never found.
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

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature and setFlags must come before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_main);

    // The ads SDK is initialised before the banner's first load.
    AdsInitializer.initialize(this, new AdListenerImpl(), new AdErrorHandler());
    mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().addTestDevice("21480A2EE7E40456A86CCD1CBD56B398").build();
    mAdView.loadAd(adRequest);

    collageStore = new CollageStore();
    appConfig = AppConfig.getInstance(this);

    // Runs on every create; once "1" is stored, the flag keeps GmUpdateTask from starting again.
    syncGmFlag(getResources().getString(R.string.app_name));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      requestStoragePermissions();
    }

    // Must run here, because onBackPressed and onClick read mInterstitialAd without a null check.
    loadInterstitialAd();

    // Opens this app's market listing when online; if no app handles market links, nothing
    // happens.
    findViewById(R.id.others).setOnClickListener(new View.OnClickListener() {
                                                   public void onClick(View v) {

                                                     if (isNetworkConnected()) {
                                                       try {
                                                         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                                       } catch (ActivityNotFoundException e) {
                                                       }
                                                     } else {
                                                       Toast.makeText(getApplicationContext(), "Please connect with internet!!!", Toast.LENGTH_SHORT).show();
                                                     }
                                                   }
                                                 }
    );
    // Opens the link held in the app_subscription string when online; an ActivityNotFoundException
    // is ignored.
    findViewById(R.id.rateapp).setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View v) {
                                                      if (isNetworkConnected()) {
                                                        try {
                                                          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_subscription))));
                                                        } catch (ActivityNotFoundException e) {
                                                        }
                                                      } else {
                                                        Toast.makeText(getApplicationContext(), "Please connect with internet!!!", Toast.LENGTH_SHORT).show();
                                                      }
                                                    }
                                                  }
    );

    // Shares a plain-text store link, which needs no file or permission; any failure is ignored.
    findViewById(R.id.shareapp).setOnClickListener(new View.OnClickListener() {
                                                     public void onClick(View v) {
                                                       try {
                                                         Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                         shareIntent.setType("text/plain");
                                                         shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                                                         shareIntent.putExtra(Intent.EXTRA_TEXT, " Download App from https://play.google.com/store/apps/details?id=" + getPackageName());
                                                         startActivity(Intent.createChooser(shareIntent, "Share Application"));
                                                       } catch (Exception e) {
                                                       }
                                                     }
                                                   }
    );


    // Goes to ExitActivity directly, skipping the interstitial that back shows.
    findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                                                  public void onClick(View v) {
                                                    Intent intent = new Intent(MainActivity.this, ExitActivity.class);
                                                    startActivityForResult(intent, 19999);
                                                  }
                                                }

    );
    // Same action as the rate button: opens the app_subscription link when online.
    findViewById(R.id.exiticon).setOnClickListener(new View.OnClickListener() {
                                                     public void onClick(View v) {
                                                       if (isNetworkConnected()) {
                                                         try {
                                                           startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_subscription))));
                                                         } catch (ActivityNotFoundException e) {
                                                         }
                                                       } else {
                                                         Toast.makeText(getApplicationContext(), "Please connect with internet!!!", Toast.LENGTH_SHORT).show();
                                                       }
                                                     }
                                                   }

    );
  }

  /**
   * Each call creates a new InterstitialAd and starts loading it, replacing the one just shown;
   * isLoaded stays false until that load finishes.
   */
  public void loadInterstitialAd() {
    mInterstitialAd = new InterstitialAd(this);
    mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id1));

    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(getResources().getString(R.string.deviceId))
            .build();
    mInterstitialAd.loadAd(adRequest);
  }

  /**
   * Under MUL_PERMISSION_REQ_CODE all three permissions default to PERMISSION_GRANTED, so ones
   * left out of the request count as granted. A single non-zero result, such as CAMERA
   * denied, shows the toast and finishes.
   */
  @TargetApi(Build.VERSION_CODES.M)
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    int i;
    switch (requestCode) {
      case MUL_PERMISSION_REQ_CODE:
        Map<String, Integer> permissionMap = new HashMap<>();
        permissionMap.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        permissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        permissionMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        i = 0;

        // permissions and grantResults are read in pairs by index, and each result overwrites its
        // default.
        while (i < permissions.length) {
          permissionMap.put(permissions[i], grantResults[i]);
          i++;
        }
        if (permissionMap.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
            permissionMap.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            permissionMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
          Log.d("ABSOLUTE", "d");
          break;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
          finish();
        }
        break;
      // Code 1001 shares the banner image once READ_EXTERNAL_STORAGE is granted; while it stays
      // denied, the request is made again under the same code.
      case 1001:
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          shareAppImage();
          return;
        } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1001);
          return;
        } else {
          return;
        }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        return;
    }
  }

  /**
   * True when either the mobile or the Wi-Fi network is connected; any other network type counts
   * as offline.
   */
  public boolean isNetworkConnected() {
    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    // getNetworkInfo returns null on devices that lack the network type
    return (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
        || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
  }
}
