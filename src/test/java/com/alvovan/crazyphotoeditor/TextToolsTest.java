/*
 * Checks the collage editor's text tools by driving its views and dialogs under Robolectric with
 * native graphics. Each test calls CollageEditingTest.reset and then takes a new editor from
 * CollageEditingTest.open. add opens the text dialog from the cross button, type fills and applies
 * the latest dialog, and the new sticker is read back as the canvas's last child. Tests then click
 * tool buttons and compare the selected sticker's text, gravity, typeface, colours and transform,
 * plus which bars show. The canvas holds one child before any text, so the first text lands at
 * index 1.
 */
package com.alvovan.crazyphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvovan.crazyphotoeditor.activities.CollageEditingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.TextSticker;

/** The collage editor's text tools. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolsTest {
    CollageEditingActivity a;

    @Before
    public void open() throws Exception {
        CollageEditingTest.reset();
        a = CollageEditingTest.open();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text into the open text dialog and applies it. */
    Dialog type(String text) {
        // Works on the dialog most recently shown, so a button that opens the dialog must be
        // clicked first.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edittext)).setText(text);
        d.findViewById(R.id.apply).performClick();
        // Drains the main looper so work posted by Apply lands before the caller checks.
        idle();
        return d;
    }

    /**
     * The border colour that edge expects on a selected text.
     */
    static final int AMBER = Color.rgb(255, 193, 7);

    /** The colour at the sticker's left edge, where its border is drawn. */
    static int edge(TextSticker s) {
        // Renders the sticker at its own size and samples x = 1, half way down, e.g. y = 40 for an
        // 80 px tall sticker.
        return CollageEditingTest.drawn(s, s.getWidth(), s.getHeight()).getPixel(1, s.getHeight() / 2);
    }

    TextSticker add(String text) {
        click(R.id.imgCross);
        type(text);
        FrameLayout canvas = a.findViewById(R.id.canvasLayout);
        // The newest text is appended, so it is the canvas's last child.
        return (TextSticker) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    View view(int id) {
        return a.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    @Test
    public void typedTextBecomesACentredWhiteStickerAndOpensTheTools() {
        TextSticker s = add("Hello");
        // getTextSize returns pixels, so the expected 30 sp is 30 times the scaled density.
        float sp = a.getResources().getDisplayMetrics().scaledDensity;
        assertEquals("Hello", s.getText().toString());
        assertEquals(Color.WHITE, s.getCurrentTextColor());
        assertEquals(30 * sp, s.getTextSize(), 0.01);
        // The sticker is centred on the canvas through its FrameLayout gravity.
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) s.getLayoutParams()).gravity);
        // Applying dismisses the dialog and shows the option and bottom bars.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, view(R.id.layOptions).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layBottom).getVisibility());
        // Enter commits too; a size under 16 on the bar becomes 16.
        click(R.id.imgCross);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText input = d.findViewById(R.id.edittext);
        input.setText("Small");
        ((android.widget.SeekBar) d.findViewById(R.id.textsize)).setProgress(5);
        // Enter on the input applies like the Apply button; the canvas then holds its first child,
        // Hello and Small at 0, 1 and 2.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ViewGroup canvas = a.findViewById(R.id.canvasLayout);
        TextSticker small = (TextSticker) canvas.getChildAt(2);
        assertEquals("Small", small.getText().toString());
        // Progress 5 is raised to the 16 sp floor.
        assertEquals(16 * sp, small.getTextSize(), 0.01);
    }

    @Test
    public void emptyTextIsRefused() {
        click(R.id.imgCross);
        Dialog d = type("");
        // Empty text only shows a toast: the dialog stays open and the canvas keeps its single
        // child.
        assertEquals("add text first", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals(1, ((ViewGroup) view(R.id.canvasLayout)).getChildCount());
        // The same dialog still applies a text typed after the refusal.
        assertSame(d, type("Hello"));
        assertFalse(d.isShowing());
        ViewGroup canvas = a.findViewById(R.id.canvasLayout);
        assertEquals(2, canvas.getChildCount());
        assertEquals("Hello", ((TextSticker) canvas.getChildAt(1)).getText().toString());
    }

    @Test
    public void tapOnATextSelectsItAndTapOnTheCanvasClosesTheTools() {
        TextSticker first = add("one"), second = add("two");
        // selectedItemId counts texts from 0 in the order added, so the newest text, two, is
        // selected.
        assertEquals(1, CollageEditingActivity.selectedItemId);
        first.performClick();
        assertEquals(0, CollageEditingActivity.selectedItemId);
        assertEquals("one", CollageEditingActivity.selectedText);
        // While a text is selected the action bar is hidden and the sticker's left edge turns
        // amber.
        assertEquals(View.GONE, view(R.id.layActionBar).getVisibility());
        assertEquals(AMBER, edge(first));
        // A click on the canvas itself deselects: both bars close, the action bar returns and the
        // amber border goes.
        view(R.id.canvasLayout).performClick();
        assertEquals(View.GONE, view(R.id.layOptions).getVisibility());
        assertEquals(View.GONE, view(R.id.layBottom).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layActionBar).getVisibility());
        assertNotEquals(AMBER, edge(first));
        second.performClick();
        // Selecting the other text brings the tools back for it.
        assertEquals(1, CollageEditingActivity.selectedItemId);
        assertEquals(View.VISIBLE, view(R.id.layOptions).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layBottom).getVisibility());
        assertEquals(View.GONE, view(R.id.layActionBar).getVisibility());
        assertEquals(AMBER, edge(second));
    }

    @Test
    public void toolsChangeTheSelectedText() {
        TextSticker first = add("one"), second = add("two");
        first.performClick();
        // Edit in place, the dialog's align cycling centre, right, left.
        click(R.id.imgChangeDet);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText input = d.findViewById(R.id.edittext);
        assertEquals("one", input.getText().toString());
        // Four clicks from centre end on right, the alignment the applied text keeps.
        int[] cycle = {Gravity.RIGHT, Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};
        for (int gravity : cycle) {
            d.findViewById(R.id.align).performClick();
            // Masking drops the vertical gravity bits so only the horizontal part is compared.
            assertEquals(gravity, input.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }
        type("edited");
        assertEquals("edited", first.getText().toString());
        // Editing touched only the selected sticker; the other still reads two.
        assertEquals("two", second.getText().toString());
        assertEquals(Gravity.RIGHT, first.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // Fonts from the list and the grid.
        click(R.id.imgFont);
        AdapterView<?> fonts = a.findViewById(R.id.fontlist), grid = a.findViewById(R.id.fontgrid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The font list has 17 entries; list item 3 and grid item 16 each map to their own asset
        // file.
        assertEquals(17, fonts.getCount());
        fonts.performItemClick(null, 3, 3);
        // assertSame passes only if createFromAsset hands back the very Typeface object set on the
        // sticker.
        assertSame(Typeface.createFromAsset(a.getAssets(), "vevey.ttf"), first.getTypeface());
        grid.performItemClick(null, 16, 16);
        assertSame(Typeface.createFromAsset(a.getAssets(), "font20.ttf"), first.getTypeface());
        click(R.id.imgClose);
        // Closing sets the font panel's close control to INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view(R.id.textdialogclose).getVisibility());
        // A swatch, then the picker from a second tap on it.
        click(R.id.imgTextColor);
        AdapterView<?> colors = a.findViewById(R.id.colorList);
        colors.performItemClick(null, 2, 2);
        assertEquals(a.getResources().getInteger(R.integer.blue1), first.getCurrentTextColor());
        // A second click on the swatch already chosen opens an AlertDialog colour picker whose
        // content view is a grid of cells.
        colors.performItemClick(null, 2, 2);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        AdapterView<?> cells = (AdapterView<?>) shadowOf(picker).getView();
        cells.performItemClick(null, 5, 5);
        View cell = cells.getAdapter().getView(5, null, cells);
        // The expected colour is read from cell 5's own drawable rather than written out.
        int picked = ((ColorDrawable) ((ImageView) cell).getDrawable()).getColor();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(picked, first.getCurrentTextColor());
        // Only the selected text is recoloured; the other stays white.
        assertEquals(Color.WHITE, second.getCurrentTextColor());
        click(R.id.imgDone);
        assertEquals(View.GONE, colors.getVisibility());
        click(R.id.imgBgColor);
        colors.performItemClick(null, 4, 4);
        // Background swatch 4 is set as a ColorDrawable of the green1 value.
        assertEquals(a.getResources().getInteger(R.integer.green1), ((ColorDrawable) first.getBackground()).getColor());
        // Rotate, mirror, bring to front, remove.
        click(R.id.imgRotate);
        click(R.id.imgFlipText);
        click(R.id.imgStickerUp);
        ViewGroup canvas = a.findViewById(R.id.canvasLayout);
        // One rotate click turns the text by 1 degree, one flip sets scaleX to -1, and
        // bring-to-front makes it the last child, drawn on top.
        assertEquals(1f, first.getRotation(), 0);
        assertEquals(-1f, first.getScaleX(), 0);
        assertSame(first, canvas.getChildAt(canvas.getChildCount() - 1));
        click(R.id.imgRemove);
        // Removing detaches only the selected text, then closes the bottom bar and restores the
        // action bar.
        assertNull(first.getParent());
        assertSame(canvas, second.getParent());
        assertEquals(View.GONE, view(R.id.layBottom).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layActionBar).getVisibility());
    }
}
