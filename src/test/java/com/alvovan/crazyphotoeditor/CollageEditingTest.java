/*
 * Tests the collage editor under Robolectric with native graphics, so bitmaps and canvases hold
 * real pixels. Before each test, reset clears the editor's static state and sets
 * MainActivity.croppedBitmap to a photo with one colour per quadrant. open then builds the editor
 * and drains the main looper. cell digs a MaskScrollImageViewTouch out of a layout fragment by row
 * and column. at samples the cell's renderMask output, so mirroring is checked by which quadrant
 * colour appears where.
 */
package com.alvovan.crazyphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alvovan.crazyphotoeditor.activities.CollageEditingActivity;
import com.alvovan.crazyphotoeditor.activities.MainActivity;
import com.alvovan.crazyphotoeditor.activities.ShareActivity;
import com.alvovan.crazyphotoeditor.mirror.MaskScrollImageViewTouch;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ImageDrawable;

/** The collage editor's layouts, canvas mirror, save and leaving, and the mirror cells. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEditingTest {
    /**
     * Quadrant colours of photo(). A mirror swaps left with right or top with bottom, and the
     * pixel checks read that swap off these colours.
     */
    static final int TL = Color.RED, TR = Color.GREEN, BL = Color.BLUE, BR = Color.YELLOW;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** Clears the editor's statics a test leans on and makes the photo MainActivity hands over. */
    static void reset() throws Exception {
        // textEditActive is private and static, so it outlives one test and can only be reset
        // through reflection.
        Field f = CollageEditingActivity.class.getDeclaredField("textEditActive");
        f.setAccessible(true);
        f.set(null, false);
        CollageEditingActivity.selectedItemId = 0;
        MainActivity.croppedBitmap = photo();
    }

    /** A 200x200 photo with a colour per quadrant, so a mirror shows. */
    static Bitmap photo() {
        int[] px = new int[200 * 200];
        for (int i = 0; i < px.length; i++) {
            // Pixel i sits at row i / 200 and column i % 200. For example, i = 150 is row 0,
            // column 150, which is the top right quadrant and so TR.
            px[i] = i / 200 < 100 ? (i % 200 < 100 ? TL : TR) : (i % 200 < 100 ? BL : BR);
        }
        return Bitmap.createBitmap(px, 200, 200, Bitmap.Config.ARGB_8888);
    }

    static CollageEditingActivity open() {
        CollageEditingActivity a = Robolectric.buildActivity(CollageEditingActivity.class).setup().get();
        // Runs work posted to the main looper during setup before any test looks up views or
        // fragments.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static MaskScrollImageViewTouch cell(Activity a, String tag, int row, int column) {
        // A layout fragment's root holds one ViewGroup per row, and that row's children are its
        // cells from left to right.
        ViewGroup grid = (ViewGroup) a.getFragmentManager().findFragmentByTag(tag).getView();
        return (MaskScrollImageViewTouch) ((ViewGroup) grid.getChildAt(row)).getChildAt(column);
    }

    /** The colour renderMask gives at a fraction of the cell. */
    static int at(MaskScrollImageViewTouch cell, double x, double y) {
        Bitmap m = cell.renderMask(cell.getWidth(), cell.getHeight());
        // x and y are fractions of the mask. On a 300x300 mask, 0.25, 0.25 reads pixel (75, 75),
        // the middle of the top left quarter, whatever size the cell was given.
        return m.getPixel((int) (x * m.getWidth()), (int) (y * m.getHeight()));
    }

    static void tap(AdapterView<?> list, int position) {
        // performItemClick needs some view, so the first child is passed for any position; the
        // position argument decides which item is handled. The idle then lets the layout switch
        // take effect.
        list.performItemClick(list.getChildAt(0), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOnLayoutOneAndTheStripSwitchesLayouts() {
        CollageEditingActivity a = open();
        View layout = a.getFragmentManager().findFragmentByTag("Collage_1").getView();
        assertEquals(a.findViewById(R.id.stickerContainer), layout.getParent());
        assertEquals(MainActivity.croppedBitmap, ((ImageDrawable) cell(a, "Collage_1", 0, 1).getDrawable()).getBitmap());
        AdapterView<?> strip = a.findViewById(R.id.stickerList);
        assertEquals(13, strip.getCount());
        // Pairs of strip position and the layout number its fragment tag must carry. Position 0
        // gives Collage_1 but position 2 gives Collage_12, so the tag is not simply the position
        // plus one.
        int[][] positionToLayout = {{2, 12}, {10, 3}, {12, 14}, {0, 1}};
        for (int[] p : positionToLayout) {
            tap(strip, p[0]);
            assertNotNull(a.getFragmentManager().findFragmentByTag("Collage_" + p[1]));
            // One child after every switch shows the new layout replaces the old one instead of
            // being stacked on it.
            assertEquals(1, ((ViewGroup) a.findViewById(R.id.stickerContainer)).getChildCount());
            View icon = strip.getAdapter().getView(p[0], null, strip);
            // The tapped item's icon takes the same colour TextSticker uses for its border.
            assertEquals(Color.rgb(255, 193, 7), ((ColorDrawable) icon.getBackground()).getColor());
        }
        // Collage_12, added by the first tap, is gone after later switches, so a replaced layout's
        // fragment is removed.
        assertNull(a.getFragmentManager().findFragmentByTag("Collage_12"));
    }

    @Test
    public void stripComesBackAndFlipMirrorsTheCanvasBackAndForth() {
        CollageEditingActivity a = open();
        View strip = a.findViewById(R.id.stickerList), canvas = a.findViewById(R.id.canvasLayout);
        a.findViewById(R.id.imgFlip).performClick();
        // Each flip adds 180 degrees to the canvas's Y rotation and hides the strip. The second
        // flip reaches 360 rather than going back to 0.
        assertEquals(180f, canvas.getRotationY(), 0);
        assertEquals(View.GONE, strip.getVisibility());
        a.findViewById(R.id.imgStickers).performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        a.findViewById(R.id.imgFlip).performClick();
        assertEquals(360f, canvas.getRotationY(), 0);
    }

    @Test
    public void actionSavesTheCanvasAsJpegAndOpensShare() throws Exception {
        CollageEditingActivity a = open();
        View canvas = a.findViewById(R.id.canvasLayout);
        a.findViewById(R.id.imgAction).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_folder_name));
        File saved = new File(CollageEditingActivity.savedImagePath);
        assertEquals(folder, saved.getParentFile());
        // The name must be eight digits, an underscore, six digits, then .jpeg.
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.jpeg"));
        byte[] bytes = Files.readAllBytes(saved.toPath());
        Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(canvas.getWidth(), jpeg.getWidth());
        assertEquals(canvas.getHeight(), jpeg.getHeight());
        // JPEG is lossy, so the pixel is checked against thresholds rather than compared to RED
        // exactly.
        int photoPixel = jpeg.getPixel(40, 80);
        assertTrue(Color.red(photoPixel) > 200 && Color.green(photoPixel) < 60);
        assertEquals(canvas.getWidth(), CollageEditingActivity.collageBitmap.getWidth());
        // The first broadcast asks the media scanner to index the saved file by its Uri.
        Intent scan = shadowOf(a.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
        ShadowActivity.IntentForResult share = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        // Share is opened for result under request code 11. An OK answer finishes the editor,
        // which passes RESULT_OK on to its own caller.
        assertEquals(11, share.requestCode);
        shadowOf(a).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void backClosesAnOpenTextPanelFirstThenLeaves() {
        CollageEditingActivity a = open();
        a.findViewById(R.id.imgCross).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // After the text dialog from imgCross is cancelled, the first back press keeps the editor
        // open and leaves layTextDialog gone. The second back press leaves.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.layTextDialog).getVisibility());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        CollageEditingActivity b = open();
        // The editor's own back button leaves at once.
        b.findViewById(R.id.imgback).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void mirrorCellsRenderThePhotoMirroredWhereFlipped() {
        CollageEditingActivity a = open();
        // Layout 1: two cells side by side, the right one mirrored left to right.
        MaskScrollImageViewTouch plain = cell(a, "Collage_1", 0, 0), mirrored = cell(a, "Collage_1", 0, 1);
        assertEquals(TL, at(plain, 0.25, 0.25));
        assertEquals(TR, at(plain, 0.75, 0.25));
        assertEquals(BR, at(plain, 0.75, 0.75));
        // The mirrored cell shows TR on its left and TL on its right while the rows stay in place,
        // so it is flipped left to right only.
        assertEquals(TR, at(mirrored, 0.25, 0.25));
        assertEquals(TL, at(mirrored, 0.75, 0.25));
        assertEquals(BL, at(mirrored, 0.75, 0.75));
        // Strip position 4 is layout 5: three rows, the middle one mirrored top to bottom.
        tap((AdapterView<?>) a.findViewById(R.id.stickerList), 4);
        assertEquals(TL, at(cell(a, "Collage_5", 0, 0), 0.25, 0.25));
        // The middle row shows BL at the top and TR at the bottom right, so it swaps top and
        // bottom but keeps left and right.
        assertEquals(BL, at(cell(a, "Collage_5", 1, 0), 0.25, 0.25));
        assertEquals(TR, at(cell(a, "Collage_5", 1, 0), 0.75, 0.75));
    }

    static Bitmap drawn(View view, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Runs the view's full draw pass into a new bitmap of the given size, so anything painted
        // over the image is included.
        view.draw(new Canvas(b));
        return b;
    }

    @Test
    public void cellReportsAHeldPressOnceAndRedrawsItsPathForShadowAndSize() throws Exception {
        CollageEditingActivity a = open();
        MaskScrollImageViewTouch cell = cell(a, "Collage_1", 0, 1);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // Without a listener the touch goes on to the canvas.
        assertFalse(cell.dispatchTouchEvent(down));
        List<Integer> held = new ArrayList<>();
        cell.setCustomeLongClickListener(held::add);
        assertTrue(cell.dispatchTouchEvent(down));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to five seconds for each thread of a nested TimerThread class to end. The idle
        // that follows runs anything those threads posted to the main looper.
        for (Thread timer : Thread.getAllStackTraces().keySet()) {
            if (timer.getClass().getName().endsWith("$TimerThread")) {
                timer.join(5000);
                assertFalse(timer.isAlive());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The held press is reported exactly once, with the value 1.
        assertEquals(Collections.singletonList(1), held);
        assertTrue(cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0)));

        int w = cell.getWidth(), h = cell.getHeight();
        assertNotEquals(0, drawn(cell, w, h).getPixel(1, 1));
        cell.setIsUsingShadow(true);
        // Corner pixel (1, 1) is painted until shadow mode is on, and after that it is
        // transparent.
        assertEquals(0, drawn(cell, w, h).getPixel(1, 1));
        cell.layout(0, 0, 2 * w, 2 * h);
        // After the cell is laid out at twice its size, a pixel 20 in from the new bottom right
        // corner is painted, so the drawn path follows the new size.
        assertNotEquals(0, drawn(cell, 2 * w, 2 * h).getPixel(2 * w - 20, 2 * h - 20));
    }

    @Test
    public void withoutAPhotoTheCellsStayEmpty() {
        MainActivity.croppedBitmap = null;
        CollageEditingActivity a = open();
        View canvas = a.findViewById(R.id.canvasLayout);
        assertNull(cell(a, "Collage_1", 0, 1).getDrawable());
        tap((AdapterView<?>) a.findViewById(R.id.stickerList), 4);
        assertNull(cell(a, "Collage_5", 2, 0).getDrawable());
        // With no photo, drawing the whole canvas must still finish without throwing.
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
