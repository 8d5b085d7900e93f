/*
 * Tests the home screen under Robolectric with native graphics. launch builds MainActivity, grants
 * whatever it asks for at start, and drops the intents started so far, so each test sees only what
 * its own taps start. answer replays the permission screen's reply and grants each name whose
 * result is 0. online sets the connectivity state, exitPage runs the real exit activity and hands
 * its result back, and RealGetBitmap makes picked images decode from their file.
 */
package com.alvovan.crazyphotoeditor;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alvovan.crazyphotoeditor.activities.CollageEditingActivity;
import com.alvovan.crazyphotoeditor.activities.MainActivity;
import com.alvovan.crazyphotoeditor.activities.MyCreationActivity;
import com.android.support.exitpage.ExitActivity;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The home screen, driven as Android and the user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * The store page for this app's package, which More and the exit page's Rate open.
     */
    private static final String STORE = "market://details?id=com.alvovan.crazyphotoeditor";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // croppedBitmap is static and would otherwise carry one test's crop into the next.
        MainActivity.croppedBitmap = null;
    }

    /** Starts the home screen; the user grants what it asks at start. */
    private static MainActivity launch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three zeros answer the three permissions asked at start, all granted.
        if (shadowOf(a).getLastRequestedPermission() != null) answer(a, 0, 0, 0);
        // The permission request is itself a started activity, so clearing it keeps it from being
        // read as a tap's result.
        shadowOf(a).clearNextStartedActivities();
        return a;
    }

    /** Answers the pending permission request through the host, as Android's dialog does. */
    private static void answer(Activity a, int... results) {
        Intent request = shadowOf(a).peekNextStartedActivity();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        for (int i = 0; i < names.length; i++) {
            // 0 is PERMISSION_GRANTED. Only those names are granted on the application, so
            // checkSelfPermission agrees with the reported results.
            if (results[i] == 0) shadowOf(a.getApplication()).grantPermissions(names[i]);
        }
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // Types 0 and 1 are TYPE_MOBILE and TYPE_WIFI. Both get the same state, so whichever one
        // the code checks reads the same.
        for (int type = 0; type < 2; type++) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state));
        }
    }

    private static ShadowActivity.IntentForResult nextForResult(Activity a, int request) {
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        // Fails unless the next intent started for result carries the expected request code.
        assertEquals(request, next.requestCode);
        return next;
    }

    /** Runs the exit page the home screen opened, taps one of its buttons, hands its result back. */
    private static void exitPage(MainActivity main, String choice) {
        Intent intent = nextForResult(main, 19999).intent;
        assertEquals(ExitActivity.class.getName(), intent.getComponent().getClassName());
        Activity exit = Robolectric.buildActivity(ExitActivity.class, intent).setup().get();
        // The first child of the content frame is the page's root layout. Its direct Button
        // children are matched by their label.
        ViewGroup page = (ViewGroup) ((ViewGroup) exit.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            View v = page.getChildAt(i);
            if (v instanceof Button && choice.equals(((Button) v).getText().toString())) v.performClick();
        }
        assertTrue(exit.isFinishing());
        // Cleared before the result arrives, so afterwards only what the home screen does with the
        // exit page's result is left.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(intent, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
    }

    /**
     * Robolectric's own MediaStore.Images.Media.getBitmap ignores the Uri and returns a blank
     * 100x100 bitmap; this one runs the framework's real method, which decodes the file.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class RealGetBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) {
            return Shadow.directlyOn(MediaStore.Images.Media.class, "getBitmap",
                    ClassParameter.from(ContentResolver.class, cr), ClassParameter.from(Uri.class, uri));
        }
    }

    @Test
    @Config(shadows = RealGetBitmap.class)
    public void galleryPicksCropsSquareAndOpensEditor() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.sticker_btn_gallery).performClick();
        // The gallery button starts ACTION_PICK under request code 4.
        Intent pick = nextForResult(main, 4).intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 240x120 picture: blue in the middle half, red and green at the sides.
        int[] px = new int[240 * 120];
        // Column i % 240 is red for 0 to 59, blue for 60 to 179, and green for 180 to 239. The
        // centred 120x120 square therefore spans columns 60 to 179, all blue.
        for (int i = 0; i < px.length; i++) px[i] = i % 240 < 60 ? Color.RED : i % 240 < 180 ? Color.BLUE : Color.GREEN;
        Bitmap picture = Bitmap.createBitmap(px, 240, 120, Bitmap.Config.ARGB_8888);
        File file = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked file's Uri is handed back as the pick result, and the home screen then starts
        // the cropper under request code 69.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        Intent crop = nextForResult(main, 69).intent;
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        // Built with the crop intent, the cropping activity finishes at once with RESULT_OK, and
        // its result intent is passed back to the home screen.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        Bitmap square = MainActivity.croppedBitmap;
        assertEquals(120, square.getWidth());
        assertEquals(120, square.getHeight());
        for (int[] p : new int[][] {{0, 0}, {60, 60}, {119, 119}}) {
            // A 120x120 crop that is blue at both corners and the centre shows the square is the
            // shorter side, centred on the source.
            assertEquals(Color.BLUE, square.getPixel(p[0], p[1]));
        }
        // After the crop, the editor is started under request code 2.
        Intent editor = nextForResult(main, 2).intent;
        assertEquals(CollageEditingActivity.class.getName(), editor.getComponent().getClassName());
    }

    @Test
    public void myCreationsOpens() {
        MainActivity main = launch();
        main.findViewById(R.id.sticker_btn_my_creation).performClick();
        assertEquals(MyCreationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateSubscribeAndMoreOpenTheirPagesOnline() {
        online(true);
        MainActivity main = launch();
        String subscription = main.getString(R.string.app_subscription);
        int[] buttons = {R.id.rateapp, R.id.exiticon, R.id.others};
        // rateapp and exiticon both open app_subscription, and others opens the store page.
        String[] pages = {subscription, subscription, STORE};
        for (int i = 0; i < 3; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(pages[i], view.getDataString());
        }
    }

    @Test
    public void rateSubscribeAndMoreOfflineToast() {
        online(false);
        MainActivity main = launch();
        for (int id : new int[] {R.id.rateapp, R.id.exiticon, R.id.others}) {
            main.findViewById(id).performClick();
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        // Offline, each of the three taps shows the toast and nothing is started.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Please connect with internet!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAppSendsNameAndLink() {
        MainActivity main = launch();
        main.findViewById(R.id.shareapp).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(main.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text must end with the app's store web address.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.alvovan.crazyphotoeditor"));
    }

    @Test
    public void closeAndBackOpenExitPageWhichExitsOrRates() {
        MainActivity main = launch();
        // Back opens the exit page instead of finishing.
        main.onBackPressed();
        exitPage(main, "Rate");
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
        // Rate makes the home screen open the store page and stay open.
        assertFalse(main.isFinishing());
        main.findViewById(R.id.close).performClick();
        exitPage(main, "Exit");
        // Exit finishes the home screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitPageStayLeavesHomeOpen() {
        MainActivity main = launch();
        main.findViewById(R.id.close).performClick();
        exitPage(main, "Stay");
        assertFalse(main.isFinishing());
        // Stay starts nothing and keeps the home screen open.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void permissionsAskedAtStartDenialFinishesGrantCarriesOn() {
        MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(denied).getLastRequestedPermission();
        // At start the home screen asks under request code 124 for camera, read storage and write
        // storage, in that order.
        assertEquals(124, asked.requestCode);
        assertEquals(Arrays.asList(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        // Refusing read storage alone finishes the screen with a toast.
        answer(denied, 0, -1, 0);
        assertTrue(denied.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run without Storage"));
        // A refused 1001 asks again while reading storage is not allowed.
        denied.onRequestPermissionsResult(1001, new String[] {READ_EXTERNAL_STORAGE}, new int[] {-1});
        assertEquals(1001, shadowOf(denied).getLastRequestedPermission().requestCode);

        MainActivity granted = launch();
        assertFalse(granted.isFinishing());
        // Once all three are granted, a fresh launch asks for nothing.
        assertNull(shadowOf(launch()).getLastRequestedPermission());
        granted.onRequestPermissionsResult(1001, new String[] {READ_EXTERNAL_STORAGE}, new int[] {0});
        Intent send = shadowOf(granted).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Bitmap shared = BitmapFactory.decodeFile(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // A granted 1001 result shares the banner image as a file, and its decoded width matches
        // the drawable's.
        assertEquals(BitmapFactory.decodeResource(granted.getResources(), R.drawable.banner).getWidth(), shared.getWidth());
    }

    @Test
    public void gmFlagAndInstallReportOnFirstStart() {
        int[] runs = {0};
        // Counts every AsyncTask run through the executor and runs each one immediately.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            runs[0]++;
            r.run();
        });
        online(false);
        launch();
        // An offline first start stores gm "0" and runs no task.
        assertEquals("0", prefs().getString("gm", ""));
        assertEquals(0, runs[0]);

        // Clearing preferences makes the next launch another first start.
        prefs().edit().clear().commit();
        online(true);
        launch();
        assertEquals("1", prefs().getString("gm", ""));
        launch();
        // An online first start stores gm "1" and runs one task; a later launch runs none, so the
        // report is sent only on first start.
        assertEquals(1, runs[0]);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }
}
