package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose image is scaled to the view and centred, then zoomed and panned. Its matrix
 * is kept as the ImageView's image matrix; flipX and flipY ask subclasses to mirror the image.
 */
public class ImageViewTouchBase extends ImageView {
    protected boolean flipX;
    protected boolean flipY;
    private boolean fitToScreen;
    private float scale = 1f;
    private float panX;
    private float panY;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        onInit();
    }

    protected void onInit() {
    }

    /** With true the image fills the view, cropping what overflows; with false it fits inside. */
    public void setFitToScreen(boolean fitToScreen) {
        this.fitToScreen = fitToScreen;
        updateMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageDrawable(bitmap == null ? null : new ImageDrawable(getResources(), bitmap));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        onSetDrawable(drawable);
    }

    /** Called whenever a drawable is set: a new image starts unzoomed and centred. */
    protected void onSetDrawable(Drawable drawable) {
        scale = 1f;
        panX = 0;
        panY = 0;
        updateMatrix();
    }

    /**
     * The image scaled to the view and centred, then zoomed about the view's centre and panned.
     */
    public Matrix getImageViewMatrix() {
        Matrix matrix = new Matrix();
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return matrix;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        float widthRatio = getWidth() / width;
        float heightRatio = getHeight() / height;
        float base = fitToScreen ? Math.max(widthRatio, heightRatio) : Math.min(widthRatio, heightRatio);
        matrix.setScale(base, base);
        matrix.postTranslate((getWidth() - width * base) / 2, (getHeight() - height * base) / 2);
        matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        matrix.postTranslate(panX, panY);
        return matrix;
    }

    public float getScale() {
        return scale;
    }

    public void zoomTo(float scale) {
        this.scale = scale;
        updateMatrix();
    }

    /** Moves the image to (x, y) pixels away from its centred place. */
    public void panTo(float x, float y) {
        panX = x;
        panY = y;
        updateMatrix();
    }

    /**
     * Draws the image as the view shows it into a width x height bitmap.
     */
    public Bitmap renderMask(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale((float) width / getWidth(), (float) height / getHeight());
        canvas.concat(getImageViewMatrix());
        getDrawable().draw(canvas);
        return bitmap;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateMatrix();
    }

    private void updateMatrix() {
        setImageMatrix(getImageViewMatrix());
    }
}
