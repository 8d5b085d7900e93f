/*
 * Lets the user pick up to nine stickers from six groups, keeping the picks in the static
 * IconCatalog.recentItems, which outlives this screen. Each drawer choice rebuilds
 * IconCatalog.resultItems from one group's ids and recreates the grid adapter over it. Grid taps
 * toggle entries of that list in and out of recentItems. A banner ad shows only while mobile or
 * Wi-Fi is connected. When an interstitial is loaded it is shown before Done or back, and each
 * close starts loading a fresh one; Done itself only returns RESULT_OK.
 */
package com.alvovan.crazyphotoeditor.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovan.crazyphotoeditor.R;

import unnamed.AdCloseCallback;
import unnamed.AdRequest;
import unnamed.BaseActivity;
import unnamed.IconCatalog;
import unnamed.ItemEntry;
import unnamed.StickerAdapter;
import unnamed.InterstitialAd;

public class AddStickerActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

  private DrawerLayout drawerLayout;
  private RelativeLayout drawerButton;
  private GridView stickerGrid;
  /**
   * Recreated on every group switch, so the item click listener reaches it through the activity
   * field instead of holding its own reference.
   */
  private StickerAdapter stickerAdapter;
  private TextView selectedCountText;
  private ImageView doneButton;
  private com.google.android.gms.ads.AdView mAdView;
  /**
   * Replaced by each loadInterstitialAd call; onBackPressed and the Done listener read it without
   * a null check, so onCreate must load it before either can run.
   */
  private InterstitialAd mInterstitialAd;

  /**
   * Binds the drawer views; it must run before the openDrawer call in onCreate, which reads the
   * drawerLayout set here. Clearing the icon tint makes the menu icons draw in their own colours.
   */
  private void setupDrawer() {
    drawerButton = (RelativeLayout) findViewById(R.id.drawer_button);
    drawerButton.setOnClickListener(new DrawerOpenClickListener(this));
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
    navigationView.setItemIconTintList(null);
    navigationView.setNavigationItemSelectedListener(this);
  }

  /**
   * Builds a new adapter over the current IconCatalog.resultItems instead of notifying the old
   * one; stickerGrid must already be found, which setupGrid does first.
   */
  private void setupStickerAdapter() {
    stickerAdapter = new StickerAdapter(this, IconCatalog.resultItems);
    stickerGrid.setAdapter(stickerAdapter);
  }

  /**
   * Loads the default ids and builds group one, so the grid opens on the same group as the first
   * drawer item.
   */
  private void setupGrid() {
    IconCatalog.loadDefaultIds();
    IconCatalog.buildItems(IconCatalog.groupOneIds);
    stickerGrid = (GridView) findViewById(R.id.sticker_grid);
    setupStickerAdapter();
    stickerGrid.setOnItemClickListener(new StickerItemClickListener(this));
  }

  /**
   * An open drawer is closed and the screen stays. Otherwise super.onBackPressed runs right after
   * show(), not from the close callback, so the screen closes whether or not the ad appeared; the
   * callback only reloads the next interstitial.
   */
  public void onBackPressed() {
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
    } else {
      if(mInterstitialAd.isLoaded()){
        mInterstitialAd.setAdListener(new AdCloseCallback() {
          @Override
          public void onAdClosed() {
            super.onAdClosed();
            loadInterstitialAd();
          }
        });
        mInterstitialAd.show();
      }
      super.onBackPressed();
    }
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, or the platform throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_add_sticker);
    selectedCountText = (TextView) findViewById(R.id.selected_text);
    // Filled from recentItems at once, so picks kept from an earlier visit show straight away, for
    // example as 3/9.
    selectedCountText.setText(IconCatalog.recentItems.size() + "/9 Stickers Selected");
    doneButton = (ImageView) findViewById(R.id.done_button);
    doneButton.setOnClickListener(new DoneClickListener(this));
    setupGrid();
    setupDrawer();
    // Opens the drawer on arrival, so the user first sees the group choices.
    drawerLayout.openDrawer(Gravity.LEFT);

    mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.TEST_DEVICE_ID)
        .addTestDevice(getResources().getString(R.string.deviceId))
        .build();
    mAdView.loadAd(adRequest);

    // Visibility is checked once here; a later change in connectivity does not show or hide the
    // banner.
    updateAdVisibility();

    loadInterstitialAd();
    findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View v) {
                                                        onBackPressed();
                                                    }
                                                }
    );
  }

  /**
   * Each call makes a new InterstitialAd and starts its load. Until that load finishes isLoaded is
   * false, so taps in the meantime take the no-ad path.
   */
  public void loadInterstitialAd(){
    mInterstitialAd = new InterstitialAd(this);
    mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id1));

    AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(getResources().getString(R.string.deviceId))
        .build();
    mInterstitialAd.loadAd(adRequest);
  }

  public void updateAdVisibility() {
    if (isNetworkConnected()) {
      mAdView.setVisibility(View.VISIBLE);
    } else {
      mAdView.setVisibility(View.GONE);
    }
  }

  /**
   * True when either the mobile or the Wi-Fi network is connected; any other network type counts
   * as offline.
   */
  public boolean isNetworkConnected() {
    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    // getNetworkInfo returns null on devices that lack the network type
    return (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
        || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
  }

  /**
   * Each of the six menu ids maps to one id group. An unknown id rebuilds nothing but still closes
   * the drawer, and true is returned to mark the item handled.
   */
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.nav_align_horizontal_left) {
      IconCatalog.buildItems(IconCatalog.groupOneIds);
      setupStickerAdapter();
    } else if (id == R.id.nav_align_horizontal_center) {
      IconCatalog.buildItems(IconCatalog.groupTwoIds);
      setupStickerAdapter();
    } else if (id == R.id.nav_align_horizontal_right) {
      IconCatalog.buildItems(IconCatalog.groupThreeIds);
      setupStickerAdapter();
    } else if (id == R.id.nav_align_vertical_top) {
      IconCatalog.buildItems(IconCatalog.groupFourIds);
      setupStickerAdapter();
    } else if (id == R.id.nav_align_vertical_center) {
      IconCatalog.buildItems(IconCatalog.groupFiveIds);
      setupStickerAdapter();
    } else if (id == R.id.nav_align_vertical_bottom) {
      IconCatalog.buildItems(IconCatalog.groupSixIds);
      setupStickerAdapter();
    }
    ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
    return true;
  }

  /**
   * Toggles the tapped entry in and out of recentItems, capped at nine. With nine picked, tapping
   * a picked entry drops the count to 8/9, while tapping an unpicked one shows a toast and leaves
   * 9/9.
   */
  class StickerItemClickListener implements AdapterView.OnItemClickListener {

    final AddStickerActivity activity;

    StickerItemClickListener(AddStickerActivity addStickerActivity) {
      activity = addStickerActivity;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
      // pos indexes resultItems, the list the current adapter was built on.
      ItemEntry itemEntry = IconCatalog.resultItems.get(pos);

      if (itemEntry.isSelected()) {
        itemEntry.setSelected(false);
        IconCatalog.recentItems.remove(itemEntry);
      } else if (IconCatalog.recentItems.size() == 9) {
        Toast.makeText(activity, "Can't select more then 9 stickers", Toast.LENGTH_SHORT).show();
      } else {
        itemEntry.setSelected(true);
        IconCatalog.recentItems.add(itemEntry);
      }
      // Counter and grid are refreshed on every branch, including a rejected tap, so the selection
      // marks match recentItems.
      activity.selectedCountText.setText(IconCatalog.recentItems.size() + "/9 Stickers Selected");
      activity.stickerAdapter.notifyDataSetChanged();
    }
  }

  class DrawerOpenClickListener implements View.OnClickListener {
    final AddStickerActivity activity;

    DrawerOpenClickListener(AddStickerActivity addStickerActivity) {
      activity = addStickerActivity;
    }

    public void onClick(View view) {
      activity.drawerLayout.openDrawer(Gravity.LEFT);
    }
  }

  class DoneClickListener implements View.OnClickListener {
    final AddStickerActivity activity;

    DoneClickListener(AddStickerActivity addStickerActivity) {
      activity = addStickerActivity;
    }

    /**
     * With an ad loaded, the result and finish wait until the ad closes; otherwise they happen at
     * once. The result carries no Intent data.
     */
    public void onClick(View view) {
      if (mInterstitialAd.isLoaded()) {

        mInterstitialAd.setAdListener(new AdCloseCallback() {
          @Override
          public void onAdClosed() {
            super.onAdClosed();
            loadInterstitialAd();
            setResult(RESULT_OK);
            finish();
          }
        });
        mInterstitialAd.show();
      }else{
        activity.setResult(RESULT_OK);
        activity.finish();
      }
    }
  }
}
