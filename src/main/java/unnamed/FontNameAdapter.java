package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The editor's font list: one entry per font file in assets, its name written in that font, the
 * selected one framed. The click handlers index the font files by position.
 */
public class FontNameAdapter extends SelectableAdapter {
    private final Context context;
    private final String[] fontFileNames;
    private final Typeface[] typefaces;

    public FontNameAdapter(Context context, String[] fontFileNames, ArrayList<String> fontNames) {
        this.context = context;
        this.fontFileNames = fontFileNames;
        this.typefaces = new Typeface[fontFileNames.length];
    }

    @Override
    public int getCount() {
        return fontFileNames.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView sample = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        if (typefaces[position] == null) {
            typefaces[position] = Typeface.createFromAsset(context.getAssets(), fontFileNames[position]);
        }
        String fileName = fontFileNames[position];
        sample.setText(fileName.substring(0, fileName.lastIndexOf('.')));
        sample.setTypeface(typefaces[position]);
        sample.setTextColor(Color.WHITE);
        sample.setTextSize(textSize());
        return mark(sample, position == selected);
    }

    /** Text size of a sample, in sp. */
    protected int textSize() {
        return 16;
    }
}
