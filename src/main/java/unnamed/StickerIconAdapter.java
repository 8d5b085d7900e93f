/*
 * Shows each drawable id in the list as an icon, reusing a recycled ImageView when one is given,
 * and frames the icon at the adapter's one selected position.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The editor's strip of collage layouts: one icon per drawable id, the selected one framed.
 */
public class StickerIconAdapter extends SelectableAdapter {
    private final Context context;
    private final ArrayList<Integer> resIds;

    public StickerIconAdapter(Context context, ArrayList<Integer> resIds) {
        this.context = context;
        this.resIds = resIds;
    }

    @Override
    public int getCount() {
        return resIds.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView icon = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        icon.setImageResource(resIds.get(position));
        // Only the single selected position is framed; to move the frame, call setSelected and
        // then notifyDataSetChanged.
        return mark(icon, position == selected);
    }
}
