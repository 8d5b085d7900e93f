/*
 * Draws a TextView that the user can drag around its parent or tap to select. onTouchEvent follows
 * each gesture from ACTION_DOWN. Movement past the slop turns the gesture into a drag that shifts
 * the view's translation. An ACTION_UP with no drag goes through performClick, which tells the
 * editor through the callback and turns the border on. onDraw paints that border only while
 * controlItemsHidden is false.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A text on the editor's canvas. A tap runs its click listener, then tells the editor through
 * the callback and shows its border; a drag moves it.
 */
public class TextSticker extends TextView {
    /**
     * Raw-pixel distance a finger must move on either axis before a touch becomes a drag. A
     * 6-pixel wobble still ends as a tap, while a 12-pixel move starts dragging.
     */
    private static final int TOUCH_SLOP = 10;
    private final TextEditor.Callback callback;
    private final Paint borderPaint = new Paint();
    private boolean controlItemsHidden = true;
    private float downX;
    private float downY;
    private boolean dragged;

    public TextSticker(Context context, TextEditor.Callback callback) {
        super(context);
        this.callback = callback;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.rgb(255, 193, 7));
    }

    /** Hides or shows the border that marks the text being edited. */
    public void setControlItemsHidden(boolean hidden) {
        controlItemsHidden = hidden;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // The superclass runs any click listener first, so the editor's callback and the border
        // always come after it.
        boolean handled = super.performClick();
        callback.onTextEdit();
        setControlItemsHidden(false);
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Once dragged is set, every later move applies without rechecking the slop.
                // Resetting downX and downY makes each step add only the motion since the previous
                // event.
                if (dragged || Math.abs(dx) > TOUCH_SLOP || Math.abs(dy) > TOUCH_SLOP) {
                    dragged = true;
                    setTranslationX(getTranslationX() + dx);
                    setTranslationY(getTranslationY() + dy);
                    downX = event.getRawX();
                    downY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    performClick();
                }
                break;
        }
        // True for every action, so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!controlItemsHidden) {
            // Inset one pixel so the stroke, which is centred on the rectangle's edge, is not
            // mostly cut off at the view's bounds.
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
        }
    }
}
