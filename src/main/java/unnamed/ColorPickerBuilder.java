/*
 * A fluent builder: each setter stores its value and returns this, and build reads them all, so
 * setters must come before build. The grid, its ColorAdapter and the picked colour live only
 * inside one build call. The item listener moves the adapter's selection and updates the picked
 * value, and the positive button reads that value when it is pressed.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Builds the colour picker dialog: density x density colours, a column per hue and a row per
 * lightness, light to dark. It starts on the colour nearest the initial one, reports each pick to
 * the changed listener and hands the picked colour to the positive button's listener.
 */
public class ColorPickerBuilder {
    private final Context context;
    private String title;
    private int initialColor = Color.WHITE;
    /**
     * Swatches per row and number of rows, so density 10 gives 100 swatches; it must be at least 1
     * for the nearest-colour search to have a first swatch.
     */
    private int density = 10;
    private ColorChangedListener changedListener;
    private String positiveText;
    private ColorPickedListener positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerBuilder create(Context context) {
        return new ColorPickerBuilder(context);
    }

    public ColorPickerBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerBuilder setInitialColor(int color) {
        this.initialColor = color;
        return this;
    }

    /** The palette is always the hue by lightness grid, whatever the shape. */
    public ColorPickerBuilder setShape(ColorPickerOptions.Shape shape) {
        return this;
    }

    public ColorPickerBuilder setDensity(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerBuilder setOnColorChangedListener(ColorChangedListener listener) {
        this.changedListener = listener;
        return this;
    }

    public ColorPickerBuilder setPositiveButton(String text, ColorPickedListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        final ArrayList<ColorItem> colors = new ArrayList<>();
        for (int row = 0; row < density; row++) {
            for (int column = 0; column < density; column++) {
                // Rows run from 1 - 1/(d+1) down to 1/(d+1), so no row is pure white or black;
                // with density 10, row 0 is about 0.91 and row 9 about 0.09.
                float lightness = 1f - (row + 1f) / (density + 1f);
                // Hue steps by 360/density degrees per column at full saturation, so density 10
                // gives 0, 36, ... 324.
                int color = ColorUtils.HSLToColor(new float[]{360f * column / density, 1f, lightness});
                colors.add(new ColorItem(color, color));
            }
        }
        // Starts at the first swatch and moves only on a strictly smaller distance, so ties keep
        // the earliest swatch in row order.
        int nearest = 0;
        for (int i = 1; i < colors.size(); i++) {
            if (distance(colors.get(i).getColor(), initialColor) < distance(colors.get(nearest).getColor(), initialColor)) {
                nearest = i;
            }
        }
        final ColorAdapter adapter = new ColorAdapter(context, colors);
        adapter.setSelected(nearest);
        // A one-element array lets the anonymous listeners change the value. It starts as the
        // nearest colour, so pressing the positive button with no tap returns that colour.
        final int[] picked = {colors.get(nearest).getColor()};
        GridView grid = new GridView(context);
        grid.setNumColumns(density);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelected(position);
                // Without this the grid keeps drawing the old frame.
                adapter.notifyDataSetChanged();
                picked[0] = colors.get(position).getColor();
                if (changedListener != null) {
                    changedListener.onColorChanged(picked[0]);
                }
            }
        });
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(grid)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the last picked colour, and also the same colour as the only
                        // entry of the colour array.
                        positiveListener.onClick(dialog, picked[0], new Integer[]{picked[0]});
                    }
                })
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }

    /**
     * Squared RGB distance with alpha ignored; it is at most 3 x 255² = 195075, so it fits an int,
     * and skipping the square root keeps the order.
     */
    private static int distance(int a, int b) {
        int red = Color.red(a) - Color.red(b);
        int green = Color.green(a) - Color.green(b);
        int blue = Color.blue(a) - Color.blue(b);
        return red * red + green * green + blue * blue;
    }
}
