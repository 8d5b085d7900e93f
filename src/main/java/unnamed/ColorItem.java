package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * A colour swatch: what it shows, a drawable or a colour, and the colour it applies.
 */
public class ColorItem {
    private final Drawable drawable;
    private final int color;

    public ColorItem(Drawable drawable, int color) {
        this.drawable = drawable;
        this.color = color;
    }

    public ColorItem(int shownColor, int color) {
        this(new ColorDrawable(shownColor), color);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getColor() {
        return color;
    }
}
