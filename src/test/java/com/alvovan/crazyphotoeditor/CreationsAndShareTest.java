/*
 * Tests the creations gallery and the share screen. reset empties CreationStore.items, turns
 * NetworkChecker.rateEnabled back on, clears the app's preferences, and nulls the editor's static
 * bitmap and path, since statics and preferences outlive a test. save writes small JPEGs into the
 * folder the editor saves to. answer replays the permission screen's reply, and grantStorage makes
 * the grant real. visit and count drive the rate dialog and read its visit counter.
 */
package com.alvovan.crazyphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvovan.crazyphotoeditor.activities.CollageEditingActivity;
import com.alvovan.crazyphotoeditor.activities.MyCreationActivity;
import com.alvovan.crazyphotoeditor.activities.ShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.CreationStore;
import unnamed.NetworkChecker;

@RunWith(RobolectricTestRunner.class)
public class CreationsAndShareTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        CreationStore.items.clear();
        NetworkChecker.rateEnabled = true;
        // commit writes synchronously, so the cleared values are in place before the test reads
        // preferences.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
        CollageEditingActivity.collageBitmap = null;
        CollageEditingActivity.savedImagePath = null;
    }

    private static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** A file in the folder the editor saves to. */
    private File save(String name) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_folder_name));
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40x30 bitmap is enough, because the gallery works from the files in the
            // folder.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Android's answer to the permission request, as the permission screen returns it. */
    private static void answer(Activity a, int result) {
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        // The framework requests permissions by starting the permission screen for result. The
        // reply carries names and results in these extras, and the activity turns that reply into
        // its permission callback. The results alone grant nothing, which is why grantStorage is
        // called separately.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void listsSavedJpegsNewestFirstOrShowsEmpty() throws Exception {
        grantStorage();
        // With no saved files, the empty view shows and the grid is hidden.
        MyCreationActivity empty = launch(MyCreationActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.creation_grid).getVisibility());

        File older = save("20240101_120000.jpeg");
        File newer = save("20240102_080000.jpeg");
        // Only .jpeg files are listed, so this text file must not appear.
        save("notes.txt");
        MyCreationActivity a = launch(MyCreationActivity.class);
        GridView grid = a.findViewById(R.id.creation_grid);
        assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Newest first: the file written second, which also has the later name, comes before the
        // first.
        assertEquals(Arrays.asList(newer.getAbsolutePath(), older.getAbsolutePath()), CreationStore.items);
        assertEquals(2, grid.getAdapter().getCount());
        // Square cells at the column width, side by side.
        View first = grid.getChildAt(0), second = grid.getChildAt(1);
        assertEquals(grid.getColumnWidth(), first.getWidth());
        // Each cell is as wide as a grid column and as tall as it is wide, and the second cell
        // starts at or after the first one's right edge.
        assertEquals(first.getWidth(), first.getHeight());
        assertTrue(second.getLeft() >= first.getRight());
    }

    @Test
    public void storagePermissionIsAskedUnderRequestFiveThenListLoads() throws Exception {
        save("20240101_120000.jpeg");
        MyCreationActivity a = launch(MyCreationActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // Without the grant, the screen asks for read storage under request code 5 and loads
        // nothing yet.
        assertEquals(5, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertTrue(CreationStore.items.isEmpty());

        answer(a, PackageManager.PERMISSION_DENIED);
        assertTrue(CreationStore.items.isEmpty());
        // A denial keeps the list empty and triggers a new request.
        assertNotSame(request, shadowOf(a).getLastRequestedPermission());

        grantStorage();
        // With the permission really granted, a granted reply loads the one saved file into the
        // store and the grid.
        answer(a, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, CreationStore.items.size());
        assertEquals(1, ((GridView) a.findViewById(R.id.creation_grid)).getAdapter().getCount());
    }

    @Test
    public void creationsBackButtonAndBackLeave() {
        MyCreationActivity a = launch(MyCreationActivity.class);
        a.findViewById(R.id.back_button).performClick();
        assertTrue(a.isFinishing());
        MyCreationActivity b = launch(MyCreationActivity.class);
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }

    @Test
    public void sharePreviewsCollageAndProgressEndsSaved() throws Exception {
        Bitmap collage = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        CollageEditingActivity.collageBitmap = collage;
        ShareActivity s = launch(ShareActivity.class);
        // The preview shows the editor's static bitmap object itself, not a copy.
        assertSame(collage, ((BitmapDrawable) ((ImageView) s.findViewById(R.id.preview_iv)).getDrawable()).getBitmap());
        TextView status = s.findViewById(R.id.save_status_tv);
        assertFalse(status.getText().toString().equals("Image Has Been Saved."));
        // Polls for up to 15 seconds of real time, idling the main looper each round so whatever
        // the progress work posts gets run.
        long end = System.currentTimeMillis() + 15000;
        while (!status.getText().toString().equals("Image Has Been Saved.") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Image Has Been Saved.", status.getText().toString());
        // The bar ends at 100 when the status reads saved.
        assertEquals(100, ((ProgressBar) s.findViewById(R.id.progress_bar)).getProgress());
        s.onBackPressed();
        assertTrue(s.isFinishing());
        // Back leaves with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
    }

    @Test
    public void shareTargetsSendTheJpegOrToastWhenMissing() throws Exception {
        CollageEditingActivity.savedImagePath = save("20240101_120000.jpeg").getAbsolutePath();
        // Every share intent must carry this file Uri as EXTRA_STREAM.
        Uri saved = Uri.fromFile(new File(CollageEditingActivity.savedImagePath));
        ShareActivity s = launch(ShareActivity.class);
        s.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // WhatsApp is installed, Facebook is not.
        shadowOf(app).checkActivities(true);
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        s.findViewById(R.id.whatsapp_button).performClick();
        Intent sent = shadowOf(s).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(saved, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        s.findViewById(R.id.facebook_button).performClick();
        assertEquals("Facebook doesn't installed", ShadowToast.getTextOfLatestToast());
        // The package for the facebook_button has nothing registered, so the tap shows a toast and
        // starts nothing.
        assertNull(shadowOf(s).getNextStartedActivity());

        s.findViewById(R.id.close_btn).performClick();
        assertTrue(s.isFinishing());
        // The close button leaves with RESULT_OK, as back does.
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
    }

    /** Opens the share screen, waits the dialog's delay and gives the dialog shown last. */
    private Dialog visit() {
        launch(ShareActivity.class);
        // idleFor runs main-looper messages that fall due within three seconds, which covers the
        // dialog's delayed show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return ShadowDialog.getLatestDialog();
    }

    private int count() {
        // The visit counter is kept in preferences under dialog_count.
        return NetworkChecker.getInt(app, "dialog_count");
    }

    @Test
    public void rateDialogButtonsAndFiveVisitCycle() {
        Dialog rate = visit();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.stars5).performClick();
        assertFalse(rate.isShowing());
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertTrue(NetworkChecker.getBoolean(app, "isRated"));
        // Rating dismisses the dialog, opens the store page for this package, sets isRated, and
        // leaves the counter at 2.
        assertEquals(2, count());

        // The next four visits step the counter to 3, 4, 5 and back to 1 without showing a new
        // dialog.
        for (int expected : new int[]{3, 4, 5, 1}) {
            assertSame(rate, visit());
            assertEquals(expected, count());
        }
        Dialog again = visit();
        // The visit after that shows a fresh dialog and moves the counter to 2 again, so rating
        // does not stop later prompts.
        assertNotSame(rate, again);
        assertEquals(2, count());
        again.findViewById(R.id.popUpLaterBtn).performClick();
        assertFalse(again.isShowing());
        assertFalse(NetworkChecker.getBoolean(app, "isRated"));
        assertFalse(NetworkChecker.rateEnabled);
        // Later dismisses the dialog, clears isRated, turns rateEnabled off, and sets the counter
        // to 1, so the following visit shows nothing.
        assertEquals(1, count());
        assertSame(again, visit());

        // The next process asks again, until Never.
        NetworkChecker.rateEnabled = true;
        Dialog never = visit();
        assertNotSame(again, never);
        never.findViewById(R.id.popUpNeverBtn).performClick();
        assertFalse(never.isShowing());
        assertSame(never, visit());
        assertSame(never, visit());
        // Never keeps every later visit from showing a dialog, even with rateEnabled on.
        assertFalse(NetworkChecker.getBoolean(app, "isRated"));
    }
}
