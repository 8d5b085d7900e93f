/*
 * Drives the sticker picker and the collage editor's sticker canvas through Robolectric. The
 * helpers act on one activity: settle advances the drawer animation and reports whether the drawer
 * ended open, and pickGroup and tap act through the drawer menu and the grid. shown and count read
 * back the grid's drawables and the counter text. IconCatalog's static lists keep the selection
 * across grid refills and between tests, so reset clears recentItems first. The last test hands
 * the picker's result to the editor by hand, then taps and drags stickers on the editor's canvas.
 */
package com.alvovan.crazyphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovan.crazyphotoeditor.activities.AddStickerActivity;
import com.alvovan.crazyphotoeditor.activities.CollageEditingActivity;
import com.alvovan.crazyphotoeditor.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.IconCatalog;
import unnamed.StickerView;

@RunWith(RobolectricTestRunner.class)
public class StickersTest {
    /**
     * Drawer menu ids in the same order as IconCatalog's six group lists, so index i pairs with
     * group i.
     */
    private static final int[] GROUP_ITEMS = {R.id.nav_align_horizontal_left, R.id.nav_align_horizontal_center,
            R.id.nav_align_horizontal_right, R.id.nav_align_vertical_top, R.id.nav_align_vertical_center,
            R.id.nav_align_vertical_bottom};

    @Before
    public void reset() {
        // recentItems is static and survives from test to test in one JVM; without this, picks
        // from an earlier test would count toward this test's selection.
        IconCatalog.recentItems.clear();
    }

    private static AddStickerActivity picker() {
        return Robolectric.buildActivity(AddStickerActivity.class).setup().get();
    }

    /** Lets an animated drawer finish, as drawing frames would. */
    private static boolean settle(Activity a) {
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Sixty 20 ms steps give 1.2 s of clock time, each followed by computeScroll to move the
        // drawer on.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Fires the NavigationView menu item as if it were chosen, with no touch on the drawer.
     */
    private static void pickGroup(Activity a, int item) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** The drawable ids the grid's cells show. */
    private static List<Integer> shown(Activity a) {
        GridView grid = a.findViewById(R.id.sticker_grid);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Passing null asks the adapter for a new cell rather than a recycled one.
            ImageView cell = (ImageView) grid.getAdapter().getView(i, null, grid);
            // Robolectric's shadow records which resource id the drawable was loaded from.
            ids.add(shadowOf(cell.getDrawable()).getCreatedFromResId());
        }
        return ids;
    }

    /**
     * No item view is passed; the id argument simply repeats the position.
     */
    private static void tap(Activity a, int position) {
        ((GridView) a.findViewById(R.id.sticker_grid)).performItemClick(null, position, position);
    }

    private static String count(Activity a) {
        return ((TextView) a.findViewById(R.id.selected_text)).getText().toString();
    }

    @Test
    public void drawerItemsShowTheirGroupsAndDrawerButtonReopens() {
        AddStickerActivity a = picker();
        // The picker opens with its drawer already open at the start edge and the first group in
        // the grid.
        assertTrue(settle(a));
        assertEquals(IconCatalog.groupOneIds, shown(a));
        assertTrue(Collections.disjoint(IconCatalog.groupOneIds, IconCatalog.groupTwoIds));
        List<List<Integer>> groups = Arrays.asList(IconCatalog.groupOneIds, IconCatalog.groupTwoIds,
                IconCatalog.groupThreeIds, IconCatalog.groupFourIds, IconCatalog.groupFiveIds, IconCatalog.groupSixIds);
        // Walks from the sixth group down so the grid ends on group one; each pick must close the
        // drawer, and the drawer button must reopen it.
        for (int i = 5; i >= 0; i--) {
            pickGroup(a, GROUP_ITEMS[i]);
            assertFalse(settle(a));
            assertEquals(groups.get(i), shown(a));
            a.findViewById(R.id.drawer_button).performClick();
            assertTrue(settle(a));
        }
    }

    @Test
    public void nineStickerCapAndDeselectAfterRebuild() {
        AddStickerActivity a = picker();
        assertEquals("0/9 Stickers Selected", count(a));
        // Ten taps on positions 0 to 9: the first nine select, and the tenth hits the cap.
        for (int i = 0; i < 10; i++) {
            tap(a, i);
        }
        assertEquals("9/9 Stickers Selected", count(a));
        assertEquals("Can't select more then 9 stickers", ShadowToast.getTextOfLatestToast());
        // The refused tenth item is left unselected in the shared result list.
        assertFalse(IconCatalog.resultItems.get(9).isSelected());
        // Switching to group two and back refills the grid; the ninth pick must still read as
        // selected afterwards.
        pickGroup(a, GROUP_ITEMS[1]);
        pickGroup(a, GROUP_ITEMS[0]);
        assertTrue(IconCatalog.resultItems.get(8).isSelected());
        // Tapping a selected item deselects it, dropping both the counter and recentItems to
        // eight.
        tap(a, 8);
        assertEquals("8/9 Stickers Selected", count(a));
        assertEquals(8, IconCatalog.recentItems.size());
        // With a free slot, the once-refused tenth item can now be selected.
        tap(a, 9);
        assertEquals("9/9 Stickers Selected", count(a));
    }

    @Test
    public void doneReturnsOkAndBackClosesTheDrawerFirst() {
        AddStickerActivity done = picker();
        // Done gives RESULT_OK and finishes even with nothing picked.
        done.findViewById(R.id.done_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        assertTrue(done.isFinishing());

        AddStickerActivity a = picker();
        assertTrue(settle(a));
        // With the drawer open, the back button only closes the drawer; the system back that
        // follows then finishes.
        a.findViewById(R.id.backbtn).performClick();
        assertFalse(settle(a));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    private static void touch(ViewGroup canvas, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; x and y are in the canvas's own
        // coordinates and the meta state is 0.
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tapAt(ViewGroup canvas, float x, float y) {
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_UP, x, y);
    }

    private static List<StickerView> stickers(ViewGroup canvas) {
        List<StickerView> list = new ArrayList<>();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof StickerView) {
                list.add((StickerView) canvas.getChildAt(i));
            }
        }
        return list;
    }

    @Test
    public void pickedStickersArePlacedSelectedDraggedAndDeleted() {
        // A blank 100 by 100 picture goes into the static field before the editor is built.
        MainActivity.croppedBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        CollageEditingActivity editor = Robolectric.buildActivity(CollageEditingActivity.class).setup().get();
        editor.findViewById(R.id.imgDiamond).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(12, request.requestCode);
        assertEquals(AddStickerActivity.class.getName(), request.intent.getComponent().getClassName());
        // The picker is built from the very intent the editor started, as the system would deliver
        // it.
        AddStickerActivity a = Robolectric.buildActivity(AddStickerActivity.class, request.intent).setup().get();
        tap(a, 0);
        tap(a, 1);
        tap(a, 2);
        a.findViewById(R.id.done_button).performClick();
        // Hands the picker's result code back to the editor for that request, with no result data.
        shadowOf(editor).receiveResult(request.intent, shadowOf(a).getResultCode(), null);
        // 100 ms of clock time lets work posted after the result run before the canvas is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ViewGroup canvas = editor.findViewById(R.id.canvasLayout);
        List<StickerView> placed = stickers(canvas);
        assertEquals(3, placed.size());
        StickerView first = placed.get(0), second = placed.get(1);
        // Bounds are taken before any move and used directly as canvas coordinates for the taps
        // below.
        RectF start = second.getImageBounds();
        // The last one is active: a tap on the shared handle corner deletes it.
        tapAt(canvas, start.left, start.top);
        assertEquals(Arrays.asList(first, second), stickers(canvas));
        // Drag the second one clear of the first.
        float shift = start.width() + 40;
        // With the shift above, e.g. a sticker 120 px wide moves 160 px right, so its new bounds
        // cannot overlap where it began.
        touch(canvas, MotionEvent.ACTION_DOWN, start.centerX(), start.centerY());
        touch(canvas, MotionEvent.ACTION_MOVE, start.centerX() + shift, start.centerY());
        touch(canvas, MotionEvent.ACTION_UP, start.centerX() + shift, start.centerY());
        RectF moved = second.getImageBounds();
        // Allows half a pixel of rounding in the moved position.
        assertEquals(start.left + shift, moved.left, 0.5f);
        // Neither handle deletes at the first tap: that tap selects, and the other leaves edit mode.
        tapAt(canvas, start.left, start.top);
        tapAt(canvas, moved.left, moved.top);
        assertEquals(Arrays.asList(first, second), stickers(canvas));
        // A second tap on the moved corner now deletes the second sticker, leaving only the first.
        tapAt(canvas, moved.left, moved.top);
        assertEquals(Arrays.asList(first), stickers(canvas));
    }
}
