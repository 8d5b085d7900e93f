package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The drawable ImageViewTouchBase holds a bitmap in. Its size is the bitmap's size in pixels, so
 * the view's matrix maps bitmap pixels to the view.
 */
public class ImageDrawable extends BitmapDrawable {

    public ImageDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    @Override
    public int getIntrinsicWidth() {
        return getBitmap().getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBitmap().getHeight();
    }
}
