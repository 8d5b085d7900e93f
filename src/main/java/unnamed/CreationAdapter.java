package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * My Creations' grid: a thumbnail cell per saved file, square at the grid's column width so the
 * cells sit side by side at any screen width, and decoded at that size.
 */
public class CreationAdapter extends SelectableAdapter {
    private final Context context;
    private final ArrayList<String> paths;

    public CreationAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int cellSize = ((GridView) parent).getColumnWidth();
        cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(paths.get(position), options);
        // The largest power-of-two step that keeps both sides at least the cell size.
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= cellSize
                && options.outHeight / (options.inSampleSize * 2) >= cellSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        cell.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
        return cell;
    }
}
