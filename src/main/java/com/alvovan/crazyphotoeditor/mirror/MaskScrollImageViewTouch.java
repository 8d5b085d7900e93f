/*
 * An image view that paints its picture through a bitmap shader into a rounded rectangle, with an
 * optional inset and inner blur shadow and an optional green or red outline. Each draw also
 * renders the current picture, with its pan, zoom and flips, into a new view-sized bitmap clipped
 * to the same rounded shape, and passes it to the mask listener. Touches are handled only while a
 * long click listener is set. Touch down starts a tick-counting thread and reports this view's
 * index, and touch up stops the thread; when the thread posts a long click, the listener is told
 * and the outline turns red. The thread and the main-thread handler share timerActive and
 * timerCount.
 */
package com.alvovan.crazyphotoeditor.mirror;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import unnamed.ImageDrawable;
import unnamed.ImageViewTouchBase;

public class MaskScrollImageViewTouch extends ImageViewTouchBase {
    int currentEvent;
    public IndexListener indexListener;
    public LongClickListener longClickListener;
    public MaskListener maskListener;
    /**
     * Created with the view on the UI thread, so messages sent from the timer thread are handled
     * there.
     */
    private Handler eventHandler = new EventHandler(this);
    /**
     * Passed to indexListener and longClickListener so callers can tell several of these views
     * apart.
     */
    private int index = 0;
    public Boolean drawRectangle = false;
    private boolean longClickPending;
    private Paint paint;
    private Boolean strokeRed = false;
    private Bitmap mask;
    private Shader maskShader;
    /**
     * Volatile because the handler writes it on the UI thread while the timer thread reads it.
     */
    private volatile boolean timerActive = false;
    private Path clipPath;
    private Boolean usingShadow = false;
    private Boolean longClickEnabled = true;
    /**
     * Corner radius in view pixels; renderMask scales it by the ratio of output size to view size.
     */
    private int radius = 0;
    /**
     * Pixels trimmed from each edge of the drawn shape: 3 with shadow, 0 without.
     */
    private int inset = 0;
    private RectF bounds = new RectF();
    private volatile int timerCount = 0;

    public interface IndexListener {
        void onSelected(int index);
    }

    public interface LongClickListener {
        void onLongClick(int index);
    }

    public interface MaskListener {
        void onMaskCreated(Bitmap bitmap);
    }

    // Counts ticks while pressed and posts one long click once enough have passed, then ends
    class TimerThread extends Thread {
        final MaskScrollImageViewTouch view;

        TimerThread(MaskScrollImageViewTouch maskScrollImageViewTouch) {
            this.view = maskScrollImageViewTouch;
        }

        @Override
        public void run() {
            // Each pass adds one tick. With the listener set and the pending check passing, the
            // third pass (count 3 > 2) sends message 10 and ends the loop. If touch up clears
            // timerActive first, the loop ends without a message.
            while (this.view.timerActive) {
                this.view.timerCount = this.view.timerCount + 1;
                Log.d("info", "timing:timer=" + this.view.timerCount+"  currentEvent"+this.view.currentEvent);
                if ( (currentEvent == 0 || !longClickPending) && this.view.timerCount > 2 && this.view.longClickListener != null) {
                    this.view.eventHandler.sendEmptyMessage(10);
                    this.view.longClickPending = false;
                    break;
                }
            }
        }
    }

    public MaskScrollImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * CLAMP repeats the edge pixels wherever the shader is sampled outside the bitmap.
     */
    private Shader createShader(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    private int startTimer() {
        new TimerThread(this).start();
        // Returns the count as read just after start, before the new thread has necessarily run.
        return this.timerCount;
    }

    public void scrollToPoint(float x, float y) {
        panTo(x, y);
    }

    public void zoomBy(float factor) {
        // Multiplies the current scale; for example, scale 1.5 with factor 2 zooms to 3.
        zoomTo(getScale() * factor);
    }

    // Message codes: touch down, touch up, and 10 for a long click
    class EventHandler extends Handler {
        final MaskScrollImageViewTouch view;

        EventHandler(MaskScrollImageViewTouch maskScrollImageViewTouch) {
            this.view = maskScrollImageViewTouch;
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.what is the raw MotionEvent action sent by onTouchEvent, so ACTION_DOWN is 0 and
            // ACTION_UP is 1; other actions, such as moves, match no branch.
            if (msg.what == MotionEvent.ACTION_DOWN) {

                this.view.timerActive = true;
                // The count is reset before the thread starts, so each press counts from zero.
                this.view.timerCount = 0;
                this.view.startTimer();
                if (this.view.indexListener != null) {
                    this.view.indexListener.onSelected(this.view.index);
                }
            } else if (msg.what == MotionEvent.ACTION_UP) {

                this.view.timerActive = false;
                this.view.timerCount = 0;
            } else if (msg.what == 10) {

                // setIsLongclick(false) suppresses the callback and the red outline, though the
                // count is still reset.
                if (this.view.longClickListener != null && this.view.longClickEnabled) {
                    this.view.longClickListener.onLongClick(this.view.index);
                    this.view.setStrokeRed(true);
                }
                this.view.timerCount = 0;
            }
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        setFitToScreen(true);
        this.paint = new Paint();
        // Bitmap filtering smooths the picture when the shader scales it.
        this.paint.setFilterBitmap(true);
    }

    /**
     * A null drawable clears the shader, on the paint too, and skips super.onSetDrawable. Any
     * non-null drawable must be an ImageDrawable or the cast throws.
     */
    @Override
    protected void onSetDrawable(Drawable drawable) {
        if (drawable == null) {
            this.maskShader = null;
            this.paint.setShader(null);
            return;
        }
        // The shader samples the drawable's bitmap; its local matrix is set again on each draw.
        this.maskShader = createShader(((ImageDrawable) drawable).getBitmap());
        this.paint.setShader(this.maskShader);
        super.onSetDrawable(drawable);
    }

    @Override
    public Bitmap renderMask(int width, int height) {
        Bitmap bitmap = null;
        try {
            // Ratio of output size to view size. For example, a view 400 wide rendered at 800
            // gives scale 2, which doubles the image matrix and turns a corner radius of 10 into
            // 20.
            float scale = (float) width / getWidth();
            // A zero width or height makes createBitmap throw IllegalArgumentException, which is
            // caught below, so null is returned; a drawable that is not an ImageDrawable ends the
            // same way at the cast.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Matrix matrix = getImageMatrix();
            // Both flips together equal a half turn about the view centre.
            if (this.flipX && this.flipY) {
                matrix.postRotate(180.0f, getWidth() / 2, getHeight() / 2);
            } else {
                if (this.flipX) {
                    matrix.postScale(1.0f, -1.0f, getWidth() / 2, getHeight() / 2);
                    matrix.postRotate(180.0f, getWidth() / 2, getHeight() / 2);
                }
                if (this.flipY) {
                    matrix.postScale(1.0f, -1.0f, getWidth() / 2, getHeight() / 2);
                }
            }
            matrix.postScale(scale, scale);
            Bitmap source = ((ImageDrawable) getDrawable()).getBitmap();
            RectF rectF = new RectF(this.inset, this.inset, width - this.inset, height - this.inset);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(-12434878);
            // The rounded rectangle is filled first to set the shape; the picture then covers its
            // colour.
            Path path = new Path();
            int cornerRadius = (int) (this.radius * scale);
            path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.drawPath(path, paint);
            // SRC_IN draws the picture only where the rounded shape is opaque, so pixels outside
            // the corners and inset stay transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, matrix, paint);
            // Undo the changes made to the shared image matrix
            matrix.postScale(1.0f / scale, 1.0f / scale);
            if (this.flipX && this.flipY) {
                matrix.postRotate(-180.0f, getWidth() / 2, getHeight() / 2);
            } else {
                if (this.flipX) {
                    matrix.postScale(1.0f, -1.0f, getWidth() / 2, getHeight() / 2);
                    matrix.postRotate(180.0f, getWidth() / 2, getHeight() / 2);
                }
                if (this.flipY) {
                    matrix.postScale(1.0f, -1.0f, getWidth() / 2, getHeight() / 2);
                }
            }
            return bitmap;
        } catch (Exception e) {
            Log.e("aaa", e.getMessage() + e.getStackTrace().toString());
        }
        return null;
    }

    public int getIndex() {
        return this.index;
    }

    public Boolean getIsLongclick() {
        return this.longClickEnabled;
    }

    public Bitmap getMask() {
        return this.mask;
    }

    @Override
    @SuppressLint({"DrawAllocation"})
    protected void onDraw(Canvas canvas) {
        // Bounds are rebuilt on each draw from the current size and inset.
        this.bounds.set(this.inset, this.inset, getWidth() - this.inset, getHeight() - this.inset);
        if (this.maskShader != null) {
            Matrix matrix = new Matrix(getImageViewMatrix());
            if (this.flipX) {
                matrix.postScale(1.0f, -1.0f, getWidth() / 2, getHeight() / 2);
                matrix.postRotate(180.0f, getWidth() / 2, getHeight() / 2);
            }
            if (this.flipY) {
                matrix.postScale(1.0f, -1.0f, getWidth() / 2, getHeight() / 2);
            }
            // Mapping the shader with a copy of the image view matrix makes the painted picture
            // follow pan and zoom; flips are applied about the view centre.
            this.maskShader.setLocalMatrix(matrix);
        }
        // The path is cached with the bounds and radius of the draw that built it, until setRadius,
        // setIsUsingShadow or a layout clears it.
        if (this.clipPath == null) {
            this.clipPath = new Path();
            this.clipPath.addRoundRect(this.bounds, this.radius, this.radius, Path.Direction.CW);
        }
        this.paint.setAntiAlias(true);
        // The paint carries the image shader and any shadow blur, so filling the path paints the
        // picture inside the rounded shape.
        canvas.drawPath(this.clipPath, this.paint);
        if (this.drawRectangle) {
            Path path = new Path();
            RectF rectF = new RectF();
            // The outline is inset 3 px from the view origin, sized from bounds, and stroked 2 px
            // wide.
            rectF.set(3.0f, 3.0f, this.bounds.width() - 3.0f, this.bounds.height() - 3.0f);
            path.addRoundRect(rectF, this.radius, this.radius, Path.Direction.CW);
            path.close();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2.0f);
            if (this.strokeRed) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(Color.GREEN);
            }
            canvas.drawPath(path, paint);
        }
        // A new view-sized mask is rendered on every draw, even when no listener is set to receive
        // it.
        Bitmap maskBitmap = renderMask(getWidth(), getHeight());
        if (this.maskListener != null && maskBitmap != null) {
            this.maskListener.onMaskCreated(maskBitmap);
        }
        if (this.maskShader != null) {
            Matrix matrix = new Matrix(getImageViewMatrix());
            if (this.flipX) {
                matrix.postScale(-1.0f, 1.0f, getWidth() / 2, getHeight() / 2);
                matrix.postRotate(-180.0f, getWidth() / 2, getHeight() / 2);
            }
            if (this.flipY) {
                matrix.postScale(-1.0f, 1.0f, getWidth() / 2, getHeight() / 2);
            }
        }
    }

    @Override
    protected void onLayout(boolean change, int left, int top, int right, int bottom) {
        super.onLayout(change, left, top, right, bottom);
        // Bounds are reset to the full new size and the path is dropped, so the next draw rebuilds
        // it.
        this.bounds.set(0.0f, 0.0f, right - left, bottom - top);
        this.clipPath = null;
    }

    /**
     * Touches go to the event handler only while a long click listener is set, and are then kept so
     * that the release ends the press. Otherwise they go to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.longClickListener == null) {
            return false;
        }
        this.eventHandler.sendEmptyMessage(event.getAction());
        return true;
    }

    public void setCustomeLongClickListener(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setDrowRectangle(Boolean drawRectangle) {
        // Setting the outline flag also resets the outline to green and redraws.
        this.drawRectangle = drawRectangle;
        setStrokeRed(false);
        invalidate();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIsLongclick(boolean isLongclick) {
        this.longClickEnabled = isLongclick;
    }

    public void setIsUsingShadow(boolean isUsingShadow) {
        this.usingShadow = isUsingShadow;
        this.clipPath = null;
        // Shadow mode insets the shape by 3 px and blurs its inner edge with radius 4; turning it
        // off removes both. The cached path is dropped either way.
        if (isUsingShadow) {
            this.inset = 3;
            this.paint.setMaskFilter(new BlurMaskFilter(4.0f, BlurMaskFilter.Blur.INNER));
            return;
        }
        this.inset = 0;
        this.paint.setMaskFilter(null);
    }

    public void setMask(Bitmap bitmap) {
        if (!(this.mask == null || this.mask.isRecycled())) {
            this.mask = null;
        }
        this.mask = bitmap;
    }

    public void setRadius(int radius) {
        // Dropping the path makes the next draw rebuild it with this radius; no redraw is
        // requested here.
        this.clipPath = null;
        this.radius = radius;
    }

    /**
     * Draws the outline red when true, green when false; it does not change longClickEnabled.
     */
    public void setStrokeRed(Boolean strokeRed) {
        this.strokeRed = strokeRed;
        invalidate();
    }
}
