/*
 * Runs the collage editing screen, where a collage layout fragment sits in stickerContainer and
 * the user lays text stickers and picked image stickers over canvasLayout, styles them, then
 * exports the canvas. Text stickers are created by commitText, and each one's view id is also its
 * index in textItems; the text tools read that index through selectedItemId. The close and done
 * buttons act on the closeAction and doneAction tags that showTextToolbar stores. Back, share,
 * apply and the cross button first show a loaded interstitial and run their action from its close
 * callback, otherwise at once. Sharing captures canvasLayout, writes it as a JPEG and opens
 * ShareActivity.
 */
package com.alvovan.crazyphotoeditor.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovan.crazyphotoeditor.R;
import com.alvovan.crazyphotoeditor.view.HorizontalListView;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.AdCloseCallback;
import unnamed.AdRequest;
import unnamed.BaseActivity;
import unnamed.ColorAdapter;
import unnamed.ColorChangedListener;
import unnamed.ColorItem;
import unnamed.ColorPickedListener;
import unnamed.ColorPickerBuilder;
import unnamed.ColorPickerOptions;
import unnamed.CollageFragment1;
import unnamed.CollageFragment10;
import unnamed.CollageFragment12;
import unnamed.CollageFragment13;
import unnamed.CollageFragment14;
import unnamed.CollageFragment2;
import unnamed.CollageFragment3;
import unnamed.CollageFragment4;
import unnamed.CollageFragment5;
import unnamed.CollageFragment6;
import unnamed.CollageFragment7;
import unnamed.CollageFragment8;
import unnamed.CollageFragment9;
import unnamed.FontGridAdapter;
import unnamed.FontNameAdapter;
import unnamed.IconCatalog;
import unnamed.InterstitialAd;
import unnamed.NetworkChecker;
import unnamed.ResourceHelper;
import unnamed.StickerIconAdapter;
import unnamed.StickerView;
import unnamed.TextEditor;
import unnamed.TextItem;
import unnamed.TextSticker;
import unnamed.ToolbarHideCallback;

public class CollageEditingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Last bitmap captured from canvasLayout by shareCollage; it is public and static, so it
     * outlives this activity instance and is replaced on each share.
     */
    public static Bitmap collageBitmap = null;
    /**
     * Drawable ids shown in the horizontal strip; a tap on position n selects collage layout n in
     * showCollageFragment, so this list's length and the 13 branches there must stay in step.
     */
    private static ArrayList<Integer> stickerResIds;
    /**
     * True while a text sticker is being edited; onClick for imgAction reads it to choose between
     * closing the editors and sharing. Being static, it keeps its value into the next instance of
     * this activity in the same process.
     */
    private static boolean textEditActive = false;
    /**
     * Text of the selected sticker; the imgChangeDet button prefills the dialog with it.
     */
    public static CharSequence selectedText;
    /**
     * Id of the text sticker the tool buttons act on. Ids are handed out from nextTextId starting
     * at 0 and appended to textItems in that order, so the id is also the sticker's index in
     * textItems. Static, so it is not reset when a new instance starts with nextTextId at 0.
     */
    public static int selectedItemId;
    /**
     * Absolute path of the last JPEG written by saveBitmapToGallery.
     */
    public static String savedImagePath;
    private LinearLayout dialogCancelButton, textOptionsPanel, textToolsPanel, dialogApplyButton, stickerPanel, textDialogPanel, fontPanel;
    private HorizontalListView colorList;
    private HorizontalListView fontList;
    private StickerIconAdapter stickerAdapter;
    private HorizontalListView stickerList;
    private FontNameAdapter fontListAdapter;
    private AdView bannerAd;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private FontGridAdapter fontGridAdapter;
    private GridView fontGrid;
    private ColorAdapter colorAdapter;
    private FrameLayout canvasLayout, stickerContainer;
    private TextSticker selectedTextView;
    private Typeface currentTypeface;
    private ImageView alignButton, actionButton;
    private TextView bottomLabel;
    private SeekBar textSizeBar;
    /**
     * Resource id of the most recent icon turned into a StickerView in onActivityResult.
     */
    private int stickerResId;
    /**
     * Strip position chosen in StickerSelectListener; it starts at 0, so onCreate shows
     * CollageFragment1.
     */
    int selectedToolIndex = 0;
    /**
     * Asset file names loaded with Typeface.createFromAsset; a tap at position p in the font list
     * or grid loads entry p, so the adapters' positions must line up with this array.
     */
    String[] fontFileNames = new String[]{"BLANCH_CONDENSED.otf", "MavenProLight-200.otf", "Sullivan-Regular.otf", "vevey.ttf", "font22.ttf", "4.ttf", "font26.ttf", "font27.ttf", "font30.ttf", "font31.otf", "font36.TTF", "font2.ttf", "3.ttf", "font9.ttf", "font12.ttf", "font16.TTF", "font20.ttf",
    };
    /**
     * Dialog holding the text input, size bar, alignment button and banner; created once in
     * initFontDialog and shown again by each openTextDialog call.
     */
    Dialog textDialog;
    ArrayList<String> fontNames;
    TextSticker editingTextView;
    /**
     * Palette for the color strip; ColorSwatchListener reads the color at the tapped position.
     */
    ArrayList<ColorItem> colorSwatches = new ArrayList<>();
    EditText textInput;
    /**
     * Next text sticker id; it grows by one after each new sticker, so ids run 0, 1, 2 and so on.
     */
    int nextTextId = 0;
    /**
     * One entry per text sticker created, at the index equal to its view id. Removing a sticker
     * only detaches its view, so entries stay put and later indices do not shift.
     */
    ArrayList<TextItem> textItems = new ArrayList<>();
    /**
     * Id of the sticker whose text panels TextEditCallback last opened; compared with
     * selectedItemId to decide whether the panels are closed.
     */
    private int lastEditedId;
    /**
     * True when the text option and tool panels count as closed; the hide paths set it and
     * TextEditCallback clears it.
     */
    private boolean textPanelHidden = true;
    /**
     * Tracks which way imgFlip last turned the whole canvas around the Y axis.
     */
    private boolean frontFacing = true;
    private boolean mirrored = true;
    /**
     * Alignment step for AlignCycleListener: 0 left, 1 centre, 2 right. Starting at 1 means the
     * first tap moves to right.
     */
    private int alignMode = 1;
    /**
     * Chooses what the color strip paints, text color or the sticker's background; the two color
     * buttons set one and clear the other.
     */
    private boolean textColorMode = false;
    private boolean bgColorMode = false;
    /**
     * Set when a swatch tap has applied a color; a second tap on the same swatch then opens the
     * full color picker instead of reapplying.
     */
    private boolean textColorApplied = false;
    private boolean bgColorApplied = false;
    /**
     * Color last applied from the strip, used as the picker's starting color.
     */
    int selectedColor;
    int selectedColorIndex = 0;
    /**
     * True here means the font grid is open, so the next tap on fontPanel collapses it; false
     * means the next tap expands it.
     */
    private boolean fontGridHidden = true;
    String toolTitle = "";
    private boolean editingExistingText = false;
    /**
     * Mode tags set by showTextToolbar: commitText reads doneAction and the imgClose listener
     * reads closeAction. matches is case sensitive, so each tag must be spelt exactly as it was
     * set.
     */
    String doneAction = "";
    String closeAction = "";
    /**
     * Image sticker currently in edit mode, or null before any is added.
     */
    private StickerView activeSticker;
    /**
     * Image stickers added from AddStickerActivity, in the order kept by their operation
     * listeners.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    /**
     * Created once per activity: textEditCallback goes into every new TextSticker, and
     * toolbarCallback is the shared way to close all editing panels.
     */
    TextEditor.Callback textEditCallback = new TextEditCallback(this);
    ToolbarHideCallback toolbarCallback = new ToolbarHideListener(this);

    /**
     * Rebuilds the list from scratch on each call, so a repeat call does not duplicate entries; it
     * holds 13 ids for positions 0 to 12.
     */
    public static void loadStickerResIds() {
        stickerResIds = new ArrayList<>();
        stickerResIds.add(R.drawable.glasses1);
        stickerResIds.add(R.drawable.glasses6);
        stickerResIds.add(R.drawable.glasses7);
        stickerResIds.add(R.drawable.glasses8);
        stickerResIds.add(R.drawable.glasses9);
        stickerResIds.add(R.drawable.glasses10);
        stickerResIds.add(R.drawable.glasses11);
        stickerResIds.add(R.drawable.sunglass9);
        stickerResIds.add(R.drawable.sunglass10);
        stickerResIds.add(R.drawable.glasses2);
        stickerResIds.add(R.drawable.glasses3);
        stickerResIds.add(R.drawable.glasses4);
        stickerResIds.add(R.drawable.glasses5);
    }

    /**
     * Captures the canvas at its current on-screen size, saves it, then starts ShareActivity with
     * request code 11; onActivityResult finishes this activity when that returns RESULT_OK. With a
     * loaded interstitial the same steps run only after the ad is closed, and a new interstitial
     * is loaded first so the next gated action has one.
     */
    private void shareCollage() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdCloseCallback() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    setupInterstitial();
                    collageBitmap = captureView(canvasLayout);
                    saveBitmapToGallery(collageBitmap);
                    startActivityForResult(new Intent(getApplicationContext(), ShareActivity.class), 11);
                }
            });
            interstitialAd.show();
        } else {
            collageBitmap = captureView(canvasLayout);
            saveBitmapToGallery(collageBitmap);
            startActivityForResult(new Intent(this, ShareActivity.class), 11);
        }
    }

    /**
     * Builds the text tool UI: sets the tool button icons, fills the color palette and font names,
     * creates the text dialog with its size bar and banner, attaches adapters and wires the text
     * tool buttons. Most buttons first hide the color list, font list, font grid, dialog panel and
     * font panel so only one tool shows at a time. It runs once from onCreate, and the fields it
     * assigns are then used by the listeners and by commitText.
     */
    private void initFontDialog() {
        ((RelativeLayout) findViewById(R.id.layBottomSplit)).setVisibility(View.VISIBLE);
        ImageView imgEditText = (ImageView) findViewById(R.id.imgEditText);
        imgEditText.setImageResource(R.drawable.close);
        ImageView imgChangeDet = (ImageView) findViewById(R.id.imgChangeDet);
        imgChangeDet.setImageResource(R.drawable.check);
        ImageView imgFlipText = (ImageView) findViewById(R.id.imgFlipText);
        imgFlipText.setImageResource(R.drawable.font);
        ImageView imgRotate = (ImageView) findViewById(R.id.imgRotate);
        imgRotate.setImageResource(R.drawable.text_icon);
        ImageView imgStickerUp = (ImageView) findViewById(R.id.imgStickerUp);
        imgStickerUp.setImageResource(R.drawable.color);
        ImageView imgRemove = (ImageView) findViewById(R.id.imgRemove);
        imgRemove.setImageResource(R.drawable.transform);
        ImageView imgFont = (ImageView) findViewById(R.id.imgFont);
        imgFont.setImageResource(R.drawable.bgcolor);
        ImageView imgTextColor = (ImageView) findViewById(R.id.imgTextColor);
        imgTextColor.setImageResource(R.drawable.alignment);
        // The first swatch is built from a drawable with a white value; every other swatch passes
        // the same color resource for both of its arguments.
        colorSwatches = new ArrayList<>();
        colorSwatches.add(new ColorItem(ResourceHelper.loadDrawable(getApplicationContext(), R.drawable.close), getResources().getInteger(R.integer.white)));
        colorSwatches.add(new ColorItem(getResources().getInteger(R.integer.black), getResources().getInteger(R.integer.black)));
        colorSwatches.add(new ColorItem(getResources().getInteger(R.integer.blue1), getResources().getInteger(R.integer.blue1)));
        colorSwatches.add(new ColorItem(getResources().getInteger(R.integer.brown), getResources().getInteger(R.integer.brown)));
        colorSwatches.add(new ColorItem(getResources().getInteger(R.integer.green1), getResources().getInteger(R.integer.green1)));
        colorSwatches.add(new ColorItem(getResources().getInteger(R.integer.red1), getResources().getInteger(R.integer.red1)));
        colorSwatches.add(new ColorItem(getResources().getInteger(R.integer.yellow), getResources().getInteger(R.integer.yellow)));
        colorSwatches.add(new ColorItem(getResources().getInteger(R.integer.colorchevron_option1), getResources().getInteger(R.integer.colorchevron_option1)));
        colorSwatches.add(new ColorItem(getResources().getInteger(R.integer.colorchevron_option2), getResources().getInteger(R.integer.colorchevron_option2)));
        colorSwatches.add(new ColorItem(getResources().getInteger(R.integer.colorchevron_option3), getResources().getInteger(R.integer.colorchevron_option3)));
        colorSwatches.add(new ColorItem(getResources().getInteger(R.integer.c1), getResources().getInteger(R.integer.c1)));
        colorSwatches.add(new ColorItem(getResources().getInteger(R.integer.c2), getResources().getInteger(R.integer.c2)));
        colorSwatches.add(new ColorItem(getResources().getInteger(R.integer.colorwheel_option1), getResources().getInteger(R.integer.colorwheel_option1)));
        colorSwatches.add(new ColorItem(getResources().getInteger(R.integer.c3), getResources().getInteger(R.integer.c3)));
        colorSwatches.add(new ColorItem(getResources().getInteger(R.integer.grey), getResources().getInteger(R.integer.grey)));
        colorSwatches.add(new ColorItem(getResources().getInteger(R.integer.purple1), getResources().getInteger(R.integer.purple1)));
        colorSwatches.add(new ColorItem(getResources().getInteger(R.integer.orange), getResources().getInteger(R.integer.orange)));
        // Display names passed together with fontFileNames to both font adapters.
        fontNames = new ArrayList<>();
        fontNames.add("AbrahamLincoln");
        fontNames.add("Airship 27-Regular");
        fontNames.add("Arvil_Sans");
        fontNames.add("Bender-Inline");
        fontNames.add("BLANCH_CONDENSED");
        fontNames.add("cubano-regular-webfont");
        fontNames.add("Franchise-Bold");
        fontNames.add("GearedSlab");
        fontNames.add("governor");
        fontNames.add("Haymaker");
        fontNames.add("Liberator");
        fontNames.add("MavenProLight-200");
        fontNames.add("mensch");
        fontNames.add("Muncie");
        fontNames.add("Sullivan-Regular");
        fontNames.add("Tommaso");
        fontNames.add("ValenciaRegular");
        fontNames.add("vevey");
        // The dialog has no title and a transparent window background, so only the layout's own
        // panels show.
        textDialog = new Dialog(this);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.setContentView(R.layout.edittext);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alignButton = (ImageView) textDialog.findViewById(R.id.align);
        alignButton.setOnClickListener(new AlignCycleListener(this));
        textOptionsPanel = (LinearLayout) findViewById(R.id.layOptions);
        textToolsPanel = (LinearLayout) findViewById(R.id.layBottom);
        colorList = (HorizontalListView) findViewById(R.id.colorList);
        fontList = (HorizontalListView) findViewById(R.id.fontlist);
        fontGrid = (GridView) findViewById(R.id.fontgrid);
        fontPanel = (LinearLayout) findViewById(R.id.laybelowfonts);
        bottomLabel = (TextView) findViewById(R.id.toolTitle);
        textDialogPanel = (LinearLayout) textDialog.findViewById(R.id.layTextDialog);
        textSizeBar = (SeekBar) textDialog.findViewById(R.id.textsize);
        bannerAd = (AdView) textDialog.findViewById(R.id.adView);
        // The banner loads at once and is then hidden when no network is reported, so it takes no
        // room offline.
        bannerAd.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.TEST_DEVICE_ID).addTestDevice(getResources().getString(R.string.testdeviceid)).build());
        updateBannerVisibility();
        // Progress starts at 30, the same size openTextDialog resets to.
        textSizeBar.setProgress(30);
        textSizeBar.setMax(100);
        // The size bar only changes the input preview; commitText copies the final progress to the
        // sticker.
        textSizeBar.setOnSeekBarChangeListener(new TextSizeListener(this));
        colorAdapter = new ColorAdapter(this, colorSwatches);
        colorList.setAdapter(colorAdapter);
        colorList.setOnItemClickListener(new ColorSwatchListener(this));
        fontListAdapter = new FontNameAdapter(this, fontFileNames, fontNames);
        fontList.setAdapter(fontListAdapter);
        // A tap in the font strip marks the item, redraws the list and applies the typeface at the
        // same position to the selected sticker at once.
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long l) {
                fontListAdapter.setSelected(position);
                fontListAdapter.notifyDataSetChanged();
                currentTypeface = Typeface.createFromAsset(getAssets(), fontFileNames[position]);
                selectedTextView.setTypeface(currentTypeface);
            }
        });
        fontGridAdapter = new FontGridAdapter(this, fontFileNames, fontNames);
        fontGrid.setAdapter(fontGridAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                fontGridAdapter.setSelected(position);
                fontGridAdapter.notifyDataSetChanged();
                currentTypeface = Typeface.createFromAsset(getAssets(), fontFileNames[position]);
                selectedTextView.setTypeface(currentTypeface);
                // Picking from the grid closes it and sets fontGridHidden to false, so the next
                // fontPanel tap opens it again.
                fontGridHidden = false;
                fontGrid.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_down));
                fontPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_down));
                // The grid becomes GONE only after 300 ms, letting the exit animations play before
                // the view disappears.
                new Handler().postDelayed(new HideGridRunnable(), 300);
            }

            class HideGridRunnable implements Runnable {
                @Override
                public void run() {
                    fontGrid.setVisibility(View.GONE);
                }
            }
        });
        // Tapping the font panel toggles the grid. Trace: imgFont opens the grid with
        // fontGridHidden still true; the first tap here closes it and sets false; the next tap
        // shows it with the enter animation and sets true.
        fontPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorList.setVisibility(View.GONE);
                fontList.setVisibility(View.GONE);
                fontGrid.setVisibility(View.GONE);
                textDialogPanel.setVisibility(View.GONE);
                fontPanel.setVisibility(View.VISIBLE);
                fontList.setVisibility(View.VISIBLE);
                if (fontGridHidden == true) {
                    fontGridHidden = false;
                    fontGrid.setVisibility(View.VISIBLE);
                    fontGrid.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_down));
                    fontPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_down));
                    new Handler().postDelayed(new HideGridRunnable(), 300);
                } else {
                    fontGridHidden = true;
                    fontGrid.setVisibility(View.VISIBLE);
                    fontGrid.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_down));
                    fontPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_down));
                }
            }

            class HideGridRunnable implements Runnable {
                @Override
                public void run() {
                    fontGrid.setVisibility(View.GONE);
                }
            }
        });
        // Opens font mode: the tags become fontclose and fontdone, both adapters redraw to show
        // the current choice, and the list, grid and panel slide up together.
        findViewById(R.id.imgFont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorList.setVisibility(View.GONE);
                textDialogPanel.setVisibility(View.GONE);
                showTextToolbar("fontclose", "fontdone", "Font");
                fontListAdapter.notifyDataSetChanged();
                fontGridAdapter.notifyDataSetChanged();
                // Reads the item at selectedItemId, so a text sticker must exist at that index.
                selectedText = textItems.get(selectedItemId).getText();
                fontList.setVisibility(View.VISIBLE);
                fontGrid.setVisibility(View.VISIBLE);
                fontPanel.setVisibility(View.VISIBLE);
                fontList.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_down));
                fontGrid.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_down));
                fontPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_down));
            }
        });
        // Removes the selected sticker view from the canvas, ends text editing and shows the
        // action bar again.
        findViewById(R.id.imgRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View selectedTextItem = canvasLayout.findViewById(selectedItemId);
                colorList.setVisibility(View.GONE);
                fontList.setVisibility(View.GONE);
                fontGrid.setVisibility(View.GONE);
                fontPanel.setVisibility(View.GONE);
                // Only the view is removed; its textItems entry stays, so ids keep matching
                // indices.
                canvasLayout.removeView(selectedTextItem);
                hideEditBorders();
                // The panels close when they are open or when the removed sticker is the last one
                // edited.
                if (textPanelHidden == false || selectedItemId == lastEditedId) {
                    textPanelHidden = true;
                    textOptionsPanel.setVisibility(View.GONE);
                    colorList.setVisibility(View.GONE);
                    textToolsPanel.setVisibility(View.GONE);
                }
                textDialogPanel.setVisibility(View.GONE);
                textEditActive = false;
                // With textEditActive false the action button returns to the open icon, and its
                // next tap shares.
                actionButton.setImageResource(R.drawable.open);
                LinearLayout actionBar = (LinearLayout) findViewById(R.id.layActionBar);
                actionBar.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.imgEditText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorList.setVisibility(View.GONE);
                fontList.setVisibility(View.GONE);
                fontGrid.setVisibility(View.GONE);
                textDialogPanel.setVisibility(View.GONE);
                fontPanel.setVisibility(View.GONE);
                // False makes commitText add a new sticker rather than rewrite the selected one.
                editingExistingText = false;
                openTextDialog("");
            }
        });
        // Text color mode: selectedTextView is refreshed from textItems so ColorSwatchListener
        // paints the current sticker.
        findViewById(R.id.imgTextColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorList.setVisibility(View.GONE);
                fontList.setVisibility(View.GONE);
                fontGrid.setVisibility(View.GONE);
                textDialogPanel.setVisibility(View.GONE);
                fontPanel.setVisibility(View.GONE);
                colorAdapter.notifyDataSetChanged();
                showTextToolbar("Colorclose", "Colordone", "Color");
                textColorMode = true;
                bgColorMode = false;
                selectedTextView = textItems.get(selectedItemId).getTextView();
                colorList.setVisibility(View.VISIBLE);
                colorList.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_down));
            }
        });
        // Background mode paints the view found by selectedItemId at tap time rather than
        // selectedTextView.
        findViewById(R.id.imgBgColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorList.setVisibility(View.GONE);
                fontList.setVisibility(View.GONE);
                fontGrid.setVisibility(View.GONE);
                textDialogPanel.setVisibility(View.GONE);
                fontPanel.setVisibility(View.GONE);
                colorAdapter.notifyDataSetChanged();
                showTextToolbar("BgColorclose", "BgColordone", "Bg Color");
                bgColorMode = true;
                textColorMode = false;
                colorList.setVisibility(View.VISIBLE);
                colorList.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_down));
            }
        });
        // Raises the selected sticker above its siblings in canvasLayout.
        findViewById(R.id.imgStickerUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View selectedTextItem = canvasLayout.findViewById(selectedItemId);
                colorList.setVisibility(View.GONE);
                fontList.setVisibility(View.GONE);
                fontGrid.setVisibility(View.GONE);
                textDialogPanel.setVisibility(View.GONE);
                fontPanel.setVisibility(View.GONE);
                selectedTextItem.bringToFront();
            }
        });
        findViewById(R.id.imgRotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View selectedTextItem = canvasLayout.findViewById(selectedItemId);
                colorList.setVisibility(View.GONE);
                fontList.setVisibility(View.GONE);
                fontGrid.setVisibility(View.GONE);
                textDialogPanel.setVisibility(View.GONE);
                fontPanel.setVisibility(View.GONE);
                // Each tap turns the sticker one degree clockwise, so a quarter turn takes 90
                // taps.
                selectedTextItem.setRotation(selectedTextItem.getRotation() + 1);
            }
        });
        findViewById(R.id.imgFlipText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View selectedTextItem = canvasLayout.findViewById(selectedItemId);
                colorList.setVisibility(View.GONE);
                fontList.setVisibility(View.GONE);
                fontGrid.setVisibility(View.GONE);
                textDialogPanel.setVisibility(View.GONE);
                fontPanel.setVisibility(View.GONE);
                // Each sticker keeps its own side: a sticker shown as is gets mirrored.
                mirrored = selectedTextItem.getScaleX() == 1;
                // A scale of -1 mirrors the view around its pivot, which by default is its centre,
                // so the sticker stays in place.
                if (mirrored == true) {
                    mirrored = false;
                    selectedTextItem.setScaleX(-1);
                } else {
                    mirrored = true;
                    selectedTextItem.setScaleX(1);
                }
            }
        });
        // Opens the dialog prefilled with the selected sticker's text; true makes commitText
        // rewrite that sticker in place.
        findViewById(R.id.imgChangeDet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorList.setVisibility(View.GONE);
                fontList.setVisibility(View.GONE);
                fontGrid.setVisibility(View.GONE);
                textDialogPanel.setVisibility(View.GONE);
                fontPanel.setVisibility(View.GONE);
                editingExistingText = true;
                openTextDialog(selectedText);
            }
        });
        // Done runs commitText, which acts on doneAction: in text mode it adds or rewrites a
        // sticker, otherwise it only resets the toolbar.
        findViewById(R.id.imgDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorList.setVisibility(View.GONE);
                fontList.setVisibility(View.GONE);
                fontGrid.setVisibility(View.GONE);
                fontPanel.setVisibility(View.GONE);
                commitText();
            }
        });
        // Close reads closeAction: in text mode it drops the edit flag and slides the dialog panel
        // out; any other tag, font included, just resets the toolbar to its idle Text state.
        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorList.setVisibility(View.GONE);
                fontList.setVisibility(View.GONE);
                fontGrid.setVisibility(View.GONE);
                fontPanel.setVisibility(View.GONE);
                if (closeAction.matches("textDialogclose")) {
                    editingExistingText = false;
                    showTextToolbar("", "", "Text");
                    textDialogPanel.setVisibility(View.GONE);
                    textDialogPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_down));
                } else if (closeAction.matches("fontclose")) {
                    showTextToolbar("", "", "Text");
                } else {
                    showTextToolbar("", "", "Text");
                }
            }
        });
    }

    /**
     * Shows the dialog banner only when isNetworkAvailable returns true; otherwise it is GONE,
     * which also frees its layout space.
     */
    public void updateBannerVisibility() {
        if (isNetworkAvailable())
            bannerAd.setVisibility(View.VISIBLE);
        else
            bannerAd.setVisibility(View.GONE);
    }

    /**
     * Returns true only when NetworkChecker reports a connection; any exception from it counts as
     * no network.
     */
    public boolean isNetworkAvailable() {
        try {
            // A device without a mobile or Wi-Fi radio has no info for that type.
            return NetworkChecker.isConnected(this);
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Stores the mode tags for the close and done buttons, shows the title with an animation, and
     * shows both buttons only when closeTag is not empty. The idle call with empty tags and title
     * Text hides them with INVISIBLE, which keeps their space in the layout.
     */
    private void showTextToolbar(String closeTag, String doneTag, String title) {
        closeAction = closeTag;
        doneAction = doneTag;
        toolTitle = title;
        bottomLabel.setText(toolTitle);
        bottomLabel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_down));
        if (closeAction.matches("")) {
            findViewById(R.id.textdialogclose).setVisibility(View.INVISIBLE);
            findViewById(R.id.textdialogdone).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.textdialogclose).setVisibility(View.VISIBLE);
            findViewById(R.id.textdialogdone).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the canvas and strip views, makes a tap on the bare canvas end all editing through
     * EditorCloseListener, routes the action button to this activity's onClick, then fills the
     * strip.
     */
    private void initMainViews() {
        stickerPanel = (LinearLayout) findViewById(R.id.layStickers);
        canvasLayout = (FrameLayout) findViewById(R.id.canvasLayout);
        canvasLayout.setOnClickListener(new EditorCloseListener(this));
        stickerContainer = (FrameLayout) findViewById(R.id.stickerContainer);
        stickerList = (HorizontalListView) findViewById(R.id.stickerList);
        actionButton = (ImageView) findViewById(R.id.imgAction);
        actionButton.setOnClickListener(this);
        initStickerStrip();
    }

    /**
     * The strip shows the drawable ids as items; a tap selects a collage layout through
     * StickerSelectListener rather than adding an image.
     */
    private void initStickerStrip() {
        loadStickerResIds();
        stickerAdapter = new StickerIconAdapter(this, stickerResIds);
        stickerList.setAdapter(stickerAdapter);
        stickerList.setOnItemClickListener(new StickerSelectListener(this));
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size at 4 bytes per pixel; a 1080
     * by 1080 view takes 1080 × 1080 × 4 = 4,665,600 bytes. The view must already be laid out,
     * since createBitmap rejects a width or height of 0.
     */
    private Bitmap captureView(View v) {
        Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        v.draw(c);
        return bm;
    }

    /**
     * In text mode, turns the dialog input into a sticker. An empty input shows a toast and keeps
     * the dialog open; otherwise the dialog closes, the editing panels close through
     * toolbarCallback, and the selected sticker is rewritten or a new one is added. Both paths
     * copy the input's size, gravity and text, clamp the size and reset the color to white. Any
     * other doneAction only returns the toolbar to its idle Text state.
     */
    private void commitText() {
        if (doneAction.matches("textdialogdone")) {
            if (textInput.getText().toString().equals("")) {
                Toast.makeText(this, "add text first", Toast.LENGTH_SHORT).show();
            } else {
                showTextToolbar("", "", "Text");
                // Marks editing active so the action button becomes a done button that closes
                // editing on its next tap.
                textEditActive = true;
                actionButton.setImageResource(R.drawable.done);
                textDialog.dismiss();
                toolbarCallback.onHide();
                textDialogPanel.setVisibility(View.GONE);
                textDialogPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_down));
                String inputText = textInput.getText().toString();
                // Editing replaces the TextItem at the same index, so the id-to-index mapping
                // holds. The edited sticker is the selected one, not the last one added.
                if (editingExistingText == true) {
                    editingExistingText = false;
                    editingTextView = selectedTextView;
                    editingTextView.setLayoutParams(new FrameLayout.LayoutParams(textInput.getWidth(), textInput.getHeight(), Gravity.CENTER));
                    editingTextView.setText(inputText);
                    editingTextView.setGravity(textInput.getGravity());
                    // Sizes of 15 and below are raised to 16, and the bar itself is moved so the
                    // value read next is the clamped one; for example progress 10 gives a 16 sp
                    // sticker.
                    if (textSizeBar.getProgress() <= 15) {
                        textSizeBar.setProgress(16);
                    }
                    editingTextView.setTextSize(textSizeBar.getProgress());
                    // The color is reset to white on each commit, so rewriting a sticker drops any
                    // color set earlier.
                    editingTextView.setTextColor(Color.WHITE);
                    textOptionsPanel.setVisibility(View.VISIBLE);
                    textToolsPanel.setVisibility(View.VISIBLE);
                    textOptionsPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_down));
                    textToolsPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_down));
                    textItems.set(selectedItemId, new TextItem(selectedItemId, editingTextView, inputText));
                    selectedText = textItems.get(selectedItemId).getText();
                    selectedTextView = textItems.get(selectedItemId).getTextView();
                } else {
                    hideEditBorders();
                    editingTextView = new TextSticker(getApplicationContext(), textEditCallback);
                    // The sticker starts the size of the input field and centred on the canvas.
                    editingTextView.setLayoutParams(new FrameLayout.LayoutParams(textInput.getWidth(), textInput.getHeight(), Gravity.CENTER));
                    editingTextView.setText(inputText);
                    editingTextView.setGravity(textInput.getGravity());
                    if (textSizeBar.getProgress() <= 15) {
                        textSizeBar.setProgress(16);
                    }
                    editingTextView.setTextSize(textSizeBar.getProgress());
                    editingTextView.setTextColor(Color.WHITE);
                    // The view id comes from nextTextId, and the item is appended to textItems
                    // before nextTextId grows, so id, index and list size stay in step: the first
                    // sticker is id 0 at index 0, the second id 1 at index 1.
                    editingTextView.setId(nextTextId);
                    selectedItemId = nextTextId;
                    canvasLayout.addView(editingTextView);
                    textOptionsPanel.setVisibility(View.VISIBLE);
                    textToolsPanel.setVisibility(View.VISIBLE);
                    textOptionsPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_down));
                    textToolsPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_down));
                    editingTextView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blur_in));
                    textItems.add(new TextItem(nextTextId, editingTextView, inputText));
                    selectedText = textItems.get(selectedItemId).getText();
                    selectedTextView = textItems.get(selectedItemId).getTextView();
                    nextTextId++;
                }
                // Tapping a sticker selects it: the option panel opens and selectedItemId,
                // selectedText and selectedTextView follow the tapped view's id. The listener is
                // set again on each commit, replacing the earlier one on a rewritten sticker.
                editingTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textOptionsPanel.setVisibility(View.VISIBLE);
                        textOptionsPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_down));
                        selectedItemId = v.getId();
                        selectedText = textItems.get(v.getId()).getText();
                        selectedTextView = textItems.get(selectedItemId).getTextView();
                    }
                });
            }
        } else if (doneAction.matches("fontdone")) {
            showTextToolbar("", "", "Text");
        } else {
            showTextToolbar("", "", "Text");
        }
    }

    /**
     * Swaps the collage layout in stickerContainer by selectedToolIndex. Positions map as 0→1,
     * 1→2, 2→12, 3→13, 4→5, 5→6, 6→7, 7→8, 8→9, 9→10, 10→3, 11→4 and 12→14; any other index leaves
     * the current fragment. Each branch asks for a garbage collection first, and replace removes
     * the fragment already in the container before adding the new one.
     */
    private void showCollageFragment() {
        if (selectedToolIndex == 0) {
            System.gc();
            Runtime.getRuntime().gc();
            // getFragmentManager exists from API 11, so on older devices no collage fragment is
            // shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getFragmentManager().beginTransaction().replace(R.id.stickerContainer, new CollageFragment1(), "Collage_1").commit();
        } else if (selectedToolIndex == 1) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getFragmentManager().beginTransaction().replace(R.id.stickerContainer, new CollageFragment2(), "Collage_2").commit();
        } else if (selectedToolIndex == 2) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getFragmentManager().beginTransaction().replace(R.id.stickerContainer, new CollageFragment12(), "Collage_12").commit();
        } else if (selectedToolIndex == 3) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getFragmentManager().beginTransaction().replace(R.id.stickerContainer, new CollageFragment13(), "Collage_13").commit();
        } else if (selectedToolIndex == 4) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getFragmentManager().beginTransaction().replace(R.id.stickerContainer, new CollageFragment5(), "Collage_5").commit();
        } else if (selectedToolIndex == 5) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getFragmentManager().beginTransaction().replace(R.id.stickerContainer, new CollageFragment6(), "Collage_6").commit();
        } else if (selectedToolIndex == 6) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getFragmentManager().beginTransaction().replace(R.id.stickerContainer, new CollageFragment7(), "Collage_7").commit();
        } else if (selectedToolIndex == 7) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getFragmentManager().beginTransaction().replace(R.id.stickerContainer, new CollageFragment8(), "Collage_8").commit();
        } else if (selectedToolIndex == 8) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getFragmentManager().beginTransaction().replace(R.id.stickerContainer, new CollageFragment9(), "Collage_9").commit();
        } else if (selectedToolIndex == 9) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getFragmentManager().beginTransaction().replace(R.id.stickerContainer, new CollageFragment10(), "Collage_10").commit();
        } else if (selectedToolIndex == 10) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getFragmentManager().beginTransaction().replace(R.id.stickerContainer, new CollageFragment3(), "Collage_3").commit();
        } else if (selectedToolIndex == 11) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getFragmentManager().beginTransaction().replace(R.id.stickerContainer, new CollageFragment4(), "Collage_4").commit();
        } else if (selectedToolIndex == 12) {
            System.gc();
            Runtime.getRuntime().gc();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getFragmentManager().beginTransaction().replace(R.id.stickerContainer, new CollageFragment14(), "Collage_14").commit();
        }
    }

    /**
     * Ends text and sticker editing, hides the sticker strip and slides the sticker panel down; it
     * runs before the share, strip, flip and picker actions.
     */
    private void hideEditorChrome() {
        toolbarCallback.onHide();
        stickerList.setVisibility(View.GONE);
        stickerPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_down_dialog));
    }

    /**
     * Shows the text dialog full screen with startText in the input, the caret at its end, size 30
     * and centre gravity. It rewires cancel, apply and the input's key listener on each call,
     * replacing the previous listeners, and sets the text mode tags so imgDone and imgClose act on
     * this dialog. Whether the result adds or rewrites a sticker depends on editingExistingText,
     * which callers set first.
     */
    private void openTextDialog(CharSequence startText) {
        textDialogPanel.setVisibility(View.VISIBLE);
        textDialogPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_down));
        textSizeBar.setProgress(30);
        dialogCancelButton = (LinearLayout) textDialog.findViewById(R.id.cancel);
        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling an edit keeps the action bar hidden; cancelling a new text shows it
                // again.
                if (editingExistingText) {
                    ((LinearLayout) findViewById(R.id.layActionBar)).setVisibility(View.GONE);
                } else {
                    ((LinearLayout) findViewById(R.id.layActionBar)).setVisibility(View.VISIBLE);
                }
                textDialog.dismiss();
            }
        });
        dialogApplyButton = (LinearLayout) textDialog.findViewById(R.id.apply);
        dialogApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply commits through the interstitial gate, so with a loaded ad the sticker
                // appears only after the ad closes.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdCloseCallback() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            setupInterstitial();
                            commitText();
                        }
                    });
                    interstitialAd.show();
                } else {
                    commitText();
                }
            }
        });
        showTextToolbar("textDialogclose", "textdialogdone", "Text");
        textInput = (EditText) textDialog.findViewById(R.id.edittext);
        textInput.setTextSize(30);
        textInput.requestFocus();
        textInput.setGravity(Gravity.CENTER);
        textInput.setText(startText);
        textInput.setSelection(textInput.getText().length());
        textInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter commits the same way as done; returning true consumes the key-down event
                // so the input does not handle it too.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    commitText();
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    ((LinearLayout) findViewById(R.id.layActionBar)).setVisibility(View.VISIBLE);
                    // Back shows the action bar and consumes the key-down event.
                    return true;
                }
                return false;
            }
        });
        textDialog.show();
        // FILL_PARENT has the same value as MATCH_PARENT, so the dialog window takes the full
        // screen width and height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = textDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(lp);
        bottomLabel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_down));
        canvasLayout.invalidate();
    }

    /**
     * Hides the control handles on each text sticker still on the canvas. Removed stickers keep
     * their textItems entry, but findViewById returns null for them and the instanceof test skips
     * null.
     */
    private void hideEditBorders() {
        for (int index = 0; index < textItems.size(); index++) {
            View view = canvasLayout.findViewById(textItems.get(index).getViewId());
            if (view instanceof TextSticker) {
                TextSticker textSticker = (TextSticker) view;
                textSticker.setControlItemsHidden(true);
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the app folder under external storage, named
     * from the current time as yyyyMMdd_HHmmss plus .jpeg, records the path in savedImagePath, and
     * asks the media scanner to index the file so gallery apps can list it. Failures are printed
     * and not rethrown, so shareCollage goes on to ShareActivity either way.
     */
    private void saveBitmapToGallery(Bitmap bitmap) {
        final File path = Environment.getExternalStorageDirectory();
        File file = new File(path.getAbsolutePath() + "/" + getResources().getString(R.string.app_folder_name));
        // mkdirs creates any missing parent folders and returns false when the folder already
        // exists.
        file.mkdirs();
        final String photoName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";
        File photo = new File(file, photoName);
        photo.renameTo(photo);
        String photoUri = "file://" + path.getAbsolutePath() + "/" + getResources().getString(R.string.app_folder_name) + "/" + photoName;
        savedImagePath = path.getAbsolutePath() + "/" + getResources().getString(R.string.app_folder_name) + "/" + photoName;
        Log.w("msg", "cache uri = " + photoUri);
        try (OutputStream fOut = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(photo)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the action bar and the text tool lists, then opens an empty dialog for a new text
     * sticker.
     */
    private void hideEditorPanels() {
        ((LinearLayout) findViewById(R.id.layActionBar)).setVisibility(View.GONE);
        colorList.setVisibility(View.GONE);
        fontList.setVisibility(View.GONE);
        fontGrid.setVisibility(View.GONE);
        fontPanel.setVisibility(View.GONE);
        editingExistingText = false;
        openTextDialog("");
    }

    /**
     * Keeps at most one image sticker in edit mode by switching the previous one off before the
     * new one is switched on; view must not be null.
     */
    private void setActiveSticker(StickerView view) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = view;
        activeSticker.setInEdit(true);
    }

    /**
     * Handles only RESULT_OK. Code 11 comes back from ShareActivity and passes RESULT_OK on to
     * this activity's caller before finishing; code 12 comes back from AddStickerActivity and
     * turns each icon in IconCatalog.recentItems into an image sticker on the canvas.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 12:
                    // setActiveSticker runs for each icon, so after the loop only the last one
                    // added is in edit mode.
                    for (int i = 0; i < IconCatalog.recentItems.size(); i++) {
                        final StickerView stickerView = new StickerView(this);
                        stickerResId = IconCatalog.recentItems.get(i).getResId();
                        stickerView.setImageResource(stickerResId);
                        stickerView.setOperationListener(new StickerView.OperationListener() {
                            @Override
                            public void onDelete() {
                                // Deleting drops the sticker from both the tracking list and the
                                // canvas.
                                stickerViews.remove(stickerView);
                                canvasLayout.removeView(stickerView);
                            }

                            @Override
                            public void onSelected(StickerView selected) {
                                // Uses activeSticker without a null check; setActiveSticker below
                                // sets it for every sticker added here.
                                activeSticker.setInEdit(false);
                                activeSticker = selected;
                                activeSticker.setInEdit(true);
                            }

                            @Override
                            public void onMoveToFront(StickerView view) {
                                // This reorders stickerViews only; the child order in canvasLayout
                                // is not changed here.
                                int currentIndex = stickerViews.indexOf(view);
                                // move the touched sticker to the end of the list
                                if (currentIndex != stickerViews.size() - 1) {
                                    // remove returns the sticker and add puts it last; in [a, b,
                                    // c], touching a gives [b, c, a].
                                    stickerViews.add(stickerViews.remove(currentIndex));
                                }
                            }
                        });
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                                Gravity.CENTER);
                        stickerView.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));
                        canvasLayout.addView(stickerView, layoutParams);
                        stickerViews.add(stickerView);
                        setActiveSticker(stickerView);
                        // Text sticker handles are hidden so only the new image sticker shows its
                        // controls.
                        hideEditBorders();
                    }
                    break;
            }
        }
    }

    /**
     * Dispatches the main toolbar buttons by view id; ids with no case are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgback:
                // Back leaves through the interstitial gate; the close callback reloads an ad
                // before finishing.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdCloseCallback() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            setupInterstitial();
                            finish();
                        }
                    });
                    interstitialAd.show();
                } else {
                    finish();
                }
                break;
            case R.id.imgAction:
                // The action button has two roles: while textEditActive it ends all text editing
                // and returns to the open icon; otherwise it hides the editors and shares the
                // collage.
                if (textEditActive) {
                    ((LinearLayout) findViewById(R.id.layActionBar)).setVisibility(View.VISIBLE);
                    hideEditBorders();
                    toolbarCallback.onHide();
                    textEditActive = false;
                    actionButton.setImageResource(R.drawable.open);
                    colorList.setVisibility(View.GONE);
                    fontList.setVisibility(View.GONE);
                    fontGrid.setVisibility(View.GONE);
                    textDialogPanel.setVisibility(View.GONE);
                    fontPanel.setVisibility(View.GONE);
                    if (textPanelHidden == false || selectedItemId == lastEditedId) {
                        textPanelHidden = true;
                        textOptionsPanel.setVisibility(View.GONE);
                        colorList.setVisibility(View.GONE);
                        textToolsPanel.setVisibility(View.GONE);
                    }
                } else {
                    hideEditorChrome();
                    shareCollage();
                }
                break;
            // Shows the collage layout strip.
            case R.id.imgStickers:
                hideEditorChrome();
                stickerList.setVisibility(View.VISIBLE);
                break;
            case R.id.imgFlip:
                hideEditorChrome();
                // Rotating 180 degrees around Y mirrors the canvas; 360 brings it back to the
                // unmirrored view.
                if (frontFacing) {
                    canvasLayout.setRotationY(180);
                    frontFacing = false;
                } else {
                    canvasLayout.setRotationY(360);
                    frontFacing = true;
                }
                break;
            case R.id.imgDiamond:
                hideEditorChrome();
                // The list is cleared before the picker opens, so the result loop adds only icons
                // chosen in this visit.
                IconCatalog.recentItems.clear();
                startActivityForResult(new Intent(this, AddStickerActivity.class), 12);
                break;
            case R.id.imgCross:
                // The cross button opens a new text dialog, after the interstitial when one is
                // loaded.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdCloseCallback() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            setupInterstitial();
                            hideEditorPanels();
                        }
                    });
                    interstitialAd.show();
                } else {
                    hideEditorPanels();
                }
                break;
        }
    }

    /**
     * The banner pauses before the activity pauses and resumes after it resumes; null means no
     * banner view was found in the layout.
     */
    @Override
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the banner before the activity itself is torn down.
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Sets the layout, loads the top banner and the first interstitial, finds the canvas and
     * strip, shows collage layout 0, then builds the text tools. The layout must be set before any
     * findViewById call below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        this.adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
        this.adView.loadAd(adRequest);
        setupInterstitial();
        initMainViews();
        showCollageFragment();
        initFontDialog();
    }

    /**
     * Creates a new interstitial and starts loading it; each ad close callback calls this so a
     * fresh ad replaces the one just shown. When isLoaded returns false, gated actions run without
     * an ad.
     */
    public void setupInterstitial() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.post_intertitial));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.testdeviceid)).build();
        this.interstitialAd.loadAd(adRequest);
    }

    /**
     * Back first closes an open text dialog panel; only when that is not visible does it leave,
     * through the interstitial gate.
     */
    @Override
    public void onBackPressed() {
        if (this.textDialogPanel.getVisibility() == View.VISIBLE) {
            this.textDialogPanel.setVisibility(View.GONE);
        } else {
            if (this.interstitialAd.isLoaded()) {
                this.interstitialAd.setAdListener(new AdCloseCallback() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        CollageEditingActivity.this.setupInterstitial();
                        CollageEditingActivity.this.finish();
                    }
                });
                this.interstitialAd.show();
            } else {
                finish();
            }
        }
    }

    /**
     * Applies strip colors to the selected sticker in the current mode, and opens the full color
     * picker when the same swatch is tapped again after a color was applied.
     */
    class ColorSwatchListener implements AdapterView.OnItemClickListener {

        final CollageEditingActivity activity;

        ColorSwatchListener(CollageEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
            activity.colorAdapter.setSelected(position);
            activity.colorAdapter.notifyDataSetChanged();
            // && binds before ||, so this applies the color when nothing is marked applied or a
            // different swatch is tapped. Trace in text mode: tap 3 applies and stores index 3;
            // tap 3 again opens the picker and clears textColorApplied; a third tap on 3 applies
            // again. The applied flags are shared, so after text color at 3, a tap on 3 in
            // background mode opens the background picker.
            if (activity.textColorApplied == false && activity.bgColorApplied == false || position != activity.selectedColorIndex) {
                if (activity.textColorMode) {
                    activity.selectedColor = activity.colorSwatches.get(position).getColor();
                    activity.selectedTextView.setTextColor(activity.selectedColor);
                    activity.textColorApplied = true;
                    activity.selectedColorIndex = position;
                } else if (activity.bgColorMode) {
                    activity.selectedColor = activity.colorSwatches.get(position).getColor();
                    // The background goes to the view found by selectedItemId at tap time.
                    canvasLayout.findViewById(selectedItemId).setBackgroundColor(activity.selectedColor);
                    activity.bgColorApplied = true;
                    activity.selectedColorIndex = position;
                }
            } else if (activity.textColorMode == true && position == activity.selectedColorIndex) {
                // The picker starts from the last strip color; only its OK button changes the
                // sticker, since the live change callback does nothing.
                ColorPickerBuilder
                        .create(activity)
                        .setTitle("Choose color")
                        .setInitialColor(activity.selectedColor)
                        .setShape(ColorPickerOptions.Shape.FLOWER)
                        .setDensity(12).setOnColorChangedListener(new TextColorPreviewListener(this))
                        .setPositiveButton("ok", new TextColorPickListener(this))
                        .setNegativeButton("cancel", new TextColorCancelListener(this))
                        .build()
                        .show();
                // Clearing the flag makes the next tap on this swatch apply the strip color again.
                activity.textColorApplied = false;
            } else if (activity.bgColorMode == true && position == activity.selectedColorIndex) {
                ColorPickerBuilder
                        .create(activity)
                        .setTitle("Choose color")
                        .setInitialColor(activity.selectedColor)
                        .setShape(ColorPickerOptions.Shape.FLOWER)
                        .setDensity(12).setOnColorChangedListener(new BgColorPreviewListener(this))
                        .setPositiveButton("ok", new BgColorPickListener(this))
                        .setNegativeButton("cancel", new BgColorCancelListener(this))
                        .build()
                        .show();
                activity.bgColorApplied = false;
            }
        }

        class BgColorPreviewListener implements ColorChangedListener {

            final ColorSwatchListener owner;

            BgColorPreviewListener(ColorSwatchListener owner) {
                this.owner = owner;
            }

            @Override
            public void onColorChanged(int newColor) {
            }
        }

        /**
         * Sets the picked color as the background of the sticker selected when OK is pressed.
         */
        class BgColorPickListener implements ColorPickedListener {

            final ColorSwatchListener owner;

            BgColorPickListener(ColorSwatchListener owner) {
                this.owner = owner;
            }

            @Override
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                owner.activity.canvasLayout.findViewById(selectedItemId).setBackgroundColor(selectedColor);
            }
        }

        /**
         * Cancel leaves the sticker's colors as they were.
         */
        class BgColorCancelListener implements DialogInterface.OnClickListener {

            final ColorSwatchListener owner;

            BgColorCancelListener(ColorSwatchListener owner) {
                this.owner = owner;
            }

            @Override
            public void onClick(DialogInterface dialog, int i) {

            }
        }

        class TextColorPreviewListener implements ColorChangedListener {

            final ColorSwatchListener owner;

            TextColorPreviewListener(ColorSwatchListener owner) {
                this.owner = owner;
            }

            @Override
            public void onColorChanged(int newColor) {
            }
        }

        /**
         * Sets the picked text color on selectedTextView as it is when OK is pressed.
         */
        class TextColorPickListener implements ColorPickedListener {

            final ColorSwatchListener owner;

            TextColorPickListener(ColorSwatchListener owner) {
                this.owner = owner;
            }

            @Override
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                owner.activity.selectedTextView.setTextColor(selectedColor);
            }
        }

        class TextColorCancelListener implements DialogInterface.OnClickListener {

            final ColorSwatchListener owner;

            TextColorCancelListener(ColorSwatchListener owner) {
                this.owner = owner;
            }

            @Override
            public void onClick(DialogInterface dialog, int i) {
            }
        }
    }

    /**
     * Previews the bar value as the input's text size in sp, with values below 16 shown as 16:
     * progress 5 shows 16 sp, progress 40 shows 40 sp. The bar itself is not moved here.
     */
    class TextSizeListener implements SeekBar.OnSeekBarChangeListener {

        final CollageEditingActivity activity;

        TextSizeListener(CollageEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress <= 15) {
                progress = 16;
            }
            activity.textInput.setTextSize(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Cycles the input's alignment and icon through left, centre and right; from the start value 1
     * the taps give right, left, centre and repeat. commitText copies the gravity to the sticker.
     */
    class AlignCycleListener implements View.OnClickListener {

        final CollageEditingActivity activity;

        AlignCycleListener(CollageEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.alignMode == 0) {
                activity.alignMode = 1;
                activity.alignButton.setImageResource(R.drawable.center_align);
                activity.textInput.setGravity(Gravity.CENTER);
            } else if (activity.alignMode == 1) {
                activity.alignMode = 2;
                activity.alignButton.setImageResource(R.drawable.right_align);
                activity.textInput.setGravity(Gravity.RIGHT);
            } else {
                activity.alignMode = 0;
                activity.alignButton.setImageResource(R.drawable.left_align);
                activity.textInput.setGravity(Gravity.LEFT);
            }
        }
    }

    /**
     * Closes every editing surface: clears the image sticker edit state, hides text handles and
     * all tool lists. The text panels close when open or when the selected sticker is the last one
     * edited; either way textPanelHidden ends up true.
     */
    class ToolbarHideListener implements ToolbarHideCallback {

        final CollageEditingActivity activity;

        ToolbarHideListener(CollageEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onHide() {
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            hideEditBorders();
            colorList.setVisibility(View.GONE);
            fontList.setVisibility(View.GONE);
            fontGrid.setVisibility(View.GONE);
            textDialogPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            if (textPanelHidden == false || selectedItemId == lastEditedId) {
                textPanelHidden = true;
                textOptionsPanel.setVisibility(View.GONE);
                colorList.setVisibility(View.GONE);
                textToolsPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens text editing for the sticker at selectedItemId: closes other editors, marks editing
     * active, loads the item, hides the action bar, then shows the text panels.
     */
    class TextEditCallback implements TextEditor.Callback {

        final CollageEditingActivity activity;

        TextEditCallback(CollageEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTextEdit() {
            // Any exception, such as selectedItemId having no entry in textItems, stops the
            // remaining steps and is swallowed.
            try {
                activity.toolbarCallback.onHide();
                textEditActive = true;
                actionButton.setImageResource(R.drawable.done);
                selectedText = activity.textItems.get(selectedItemId).getText();
                activity.selectedTextView = activity.textItems.get(selectedItemId).getTextView();
                ((LinearLayout) activity.findViewById(R.id.layActionBar)).setVisibility(View.GONE);
                // toolbarCallback.onHide above leaves textPanelHidden true, so this branch runs on
                // each call, records the sticker as last edited and slides the panels in.
                if (activity.textPanelHidden == true || selectedItemId != activity.lastEditedId) {
                    activity.textPanelHidden = false;
                    activity.lastEditedId = selectedItemId;
                    activity.textToolsPanel.setVisibility(View.VISIBLE);
                    activity.textOptionsPanel.setVisibility(View.VISIBLE);
                    activity.textOptionsPanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.enter_from_down));
                    activity.textToolsPanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.enter_from_down));
                }
                hideEditBorders();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A strip tap marks the item and shows the collage layout for the same position.
     */
    class StickerSelectListener implements AdapterView.OnItemClickListener {

        final CollageEditingActivity activity;

        StickerSelectListener(CollageEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            activity.stickerAdapter.setSelected(position);
            activity.stickerAdapter.notifyDataSetChanged();
            activity.selectedToolIndex = position;
            activity.showCollageFragment();
        }
    }

    /**
     * A tap on the bare canvas ends all editing: panels and handles close, textEditActive clears,
     * and the action bar and open icon return, so the next action tap shares.
     */
    class EditorCloseListener implements View.OnClickListener {

        final CollageEditingActivity activity;

        EditorCloseListener(CollageEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.toolbarCallback.onHide();
            ((LinearLayout) findViewById(R.id.layActionBar)).setVisibility(View.VISIBLE);
            hideEditBorders();
            textEditActive = false;
            actionButton.setImageResource(R.drawable.open);
            colorList.setVisibility(View.GONE);
            fontList.setVisibility(View.GONE);
            fontGrid.setVisibility(View.GONE);
            textDialogPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            if (textPanelHidden == false || selectedItemId == lastEditedId) {
                textPanelHidden = true;
                textOptionsPanel.setVisibility(View.GONE);
                colorList.setVisibility(View.GONE);
                textToolsPanel.setVisibility(View.GONE);
            }
        }
    }
}
