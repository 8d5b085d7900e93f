/*
 * The image's placement is kept in one Matrix. Drawing, the border and handle, the hit tests and
 * dragging all read it, and a drag only posts translations onto it. Centring waits until both a
 * bitmap and a width exist, whichever arrives last. getImageBounds needs a bitmap to have been
 * set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * An image sticker on the editor's canvas. It fills the canvas and draws its image, centred at
 * first; in edit mode it adds a border and a delete handle on the image's top left corner. A touch
 * on the image reports it selected and moved to front and then drags it; a tap on the handle in
 * edit mode reports a delete. Touches elsewhere are left to the views below.
 */
public class StickerView extends View {
    /**
     * Radius in pixels of both the drawn delete handle and its touch target; each arm of the white
     * cross reaches half of it.
     */
    private static final float HANDLE_RADIUS = 24;
    private final Matrix matrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    /**
     * Whether the current bitmap has been centred. It is cleared for each new image, so centring
     * happens once per image and a later resize does not undo a drag.
     */
    private boolean centred;
    private boolean inEdit;
    private boolean dragging;
    private float lastX;
    private float lastY;
    private OperationListener operationListener;

    public interface OperationListener {
        void onDelete();

        void onSelected(StickerView view);

        void onMoveToFront(StickerView view);
    }

    public StickerView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.RED);
        handlePaint.setStrokeWidth(4);
    }

    public void setImageResource(int resId) {
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        centred = false;
        centre();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /** Where the image is on the view. */
    public RectF getImageBounds() {
        // Maps the bitmap's own rectangle through the matrix; for example, a 100x80 bitmap in a
        // 300x200 view starts centred at (100, 60) to (200, 140).
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    private void centre() {
        // The width is 0 before layout, so centring is put off until onSizeChanged.
        if (!centred && bitmap != null && getWidth() > 0) {
            matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
            centred = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centre();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            RectF bounds = getImageBounds();
            canvas.drawRect(bounds, borderPaint);
            canvas.drawCircle(bounds.left, bounds.top, HANDLE_RADIUS, handlePaint);
            // The shared paint turns white for the cross and back to red afterwards, so the next
            // frame's circle is red again.
            handlePaint.setColor(Color.WHITE);
            float arm = HANDLE_RADIUS / 2;
            canvas.drawLine(bounds.left - arm, bounds.top - arm, bounds.left + arm, bounds.top + arm, handlePaint);
            canvas.drawLine(bounds.left - arm, bounds.top + arm, bounds.left + arm, bounds.top - arm, handlePaint);
            handlePaint.setColor(Color.RED);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF bounds = getImageBounds();
                // The handle is tested before the image bounds, so a tap on the part of the handle
                // outside the image still deletes; it counts only in edit mode.
                if (inEdit && Math.hypot(x - bounds.left, y - bounds.top) <= HANDLE_RADIUS) {
                    if (operationListener != null) {
                        operationListener.onDelete();
                    }
                    return true;
                }
                if (!bounds.contains(x, y)) {
                    // Returning false for a press outside the image lets the views below get this
                    // gesture.
                    return false;
                }
                if (operationListener != null) {
                    operationListener.onSelected(this);
                    operationListener.onMoveToFront(this);
                }
                dragging = true;
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Moves the image by the finger's travel since the last event; from (50, 50)
                    // to (58, 45) it shifts 8 right and 5 up.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return dragging;
            // Up, cancel and any other action end the drag; the event is claimed only if a drag
            // was under way.
            default:
                boolean wasDragging = dragging;
                dragging = false;
                return wasDragging;
        }
    }
}
