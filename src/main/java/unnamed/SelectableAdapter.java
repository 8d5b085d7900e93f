package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Base of the editor's and the picker's list adapters: positions are the ids, and one position
 * can be marked as selected with an amber frame.
 */
public abstract class SelectableAdapter extends BaseAdapter {
    protected int selected = -1;

    public void setSelected(int position) {
        selected = position;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Frames the cell in amber when it is selected, and leaves it clear otherwise. */
    protected View mark(View cell, boolean isSelected) {
        cell.setPadding(6, 6, 6, 6);
        cell.setBackgroundColor(isSelected ? Color.rgb(255, 193, 7) : Color.TRANSPARENT);
        return cell;
    }
}
