package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * The editor's font grid: the font list's entries, written larger.
 */
public class FontGridAdapter extends FontNameAdapter {

    public FontGridAdapter(Context context, String[] fontFileNames, ArrayList<String> fontNames) {
        super(context, fontFileNames, fontNames);
    }

    @Override
    protected int textSize() {
        return 22;
    }
}
