package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvovan.crazyphotoeditor.activities.MainActivity;
import com.alvovan.crazyphotoeditor.mirror.MaskScrollImageViewTouch;

/**
 * A collage layout of the editor: the cropped photo repeated in a grid of cells that fills the
 * container. Every other column is mirrored left to right and every other row top to bottom, as
 * the layout asks, so neighbouring cells mirror each other.
 */
public abstract class MirrorCollageFragment extends Fragment {
    private final int rows;
    private final int columns;
    private final boolean mirrorColumns;
    private final boolean mirrorRows;

    protected MirrorCollageFragment(int rows, int columns, boolean mirrorColumns, boolean mirrorRows) {
        this.rows = rows;
        this.columns = columns;
        this.mirrorColumns = mirrorColumns;
        this.mirrorRows = mirrorRows;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout grid = new LinearLayout(getActivity());
        grid.setOrientation(LinearLayout.VERTICAL);
        for (int row = 0; row < rows; row++) {
            LinearLayout line = new LinearLayout(getActivity());
            for (int column = 0; column < columns; column++) {
                MaskScrollImageViewTouch cell = new MaskScrollImageViewTouch(getActivity(), null);
                cell.flipX = mirrorColumns && column % 2 == 1;
                cell.flipY = mirrorRows && row % 2 == 1;
                cell.setIndex(row * columns + column);
                if (MainActivity.croppedBitmap != null) {
                    cell.setImageBitmap(MainActivity.croppedBitmap);
                }
                line.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            grid.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        return grid;
    }
}
