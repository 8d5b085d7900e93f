/*
 * Shows each ItemEntry as an image cell built from its drawable id, reusing a recycled ImageView
 * when one is given.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The sticker picker's grid: a cell per sticker, the picked ones framed.
 */
public class StickerAdapter extends SelectableAdapter {
    private final Context context;
    private final ArrayList<ItemEntry> items;

    public StickerAdapter(Context context, ArrayList<ItemEntry> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        ItemEntry item = items.get(position);
        cell.setImageResource(item.getResId());
        // The frame follows each entry's own selected flag, not the adapter's single selected
        // position, so several stickers can be framed at once.
        return mark(cell, item.isSelected());
    }
}
