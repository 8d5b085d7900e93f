/*
 * Shows each ColorItem as a square swatch, reusing a recycled ImageView when one is given, and
 * frames the swatch at the single selected position.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The editor's colour swatches, the selected one framed.
 */
public class ColorAdapter extends SelectableAdapter {
    private final Context context;
    private final ArrayList<ColorItem> colors;

    public ColorAdapter(Context context, ArrayList<ColorItem> colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView swatch = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // A ColorDrawable has no size of its own, so these minimums, in pixels, give the swatch
        // its size.
        swatch.setMinimumWidth(48);
        swatch.setMinimumHeight(48);
        swatch.setScaleType(ImageView.ScaleType.FIT_XY);
        swatch.setImageDrawable(colors.get(position).getDrawable());
        return mark(swatch, position == selected);
    }
}
