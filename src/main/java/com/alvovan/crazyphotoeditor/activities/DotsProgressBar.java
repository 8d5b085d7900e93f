/*
 * Draws a horizontal row of dots, one painted white and the rest in a second colour, and moves the
 * white dot one step every 300 ms. A Runnable on the constructing thread's Handler advances
 * activeIndex, redraws and reposts itself. The loop runs from construction until the view is
 * detached, and startAnimation restarts it. The row is centred in the measured width, and the
 * height is the vertical padding plus one dot diameter.
 */
package com.alvovan.crazyphotoeditor.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class DotsProgressBar extends View {

  private Paint activePaint;
  private int measuredHeight;
  private int measuredWidth;
  private Handler handler;
  private Paint inactivePaint;
  private int activeIndex = 0;
  private float dotRadius;
  private int dotSpacing = 4;
  private int dotsCount = 5;
  /**
   * Bounces the index between 0 and dotsCount - 1, turning at each end by jumping one step back.
   * With five dots it visits 0,1,2,3,4,3,2,1,0,1 and so on; with one dot the upper branch keeps it
   * on 0.
   */
  private Runnable animationRunnable = new Runnable() {

    @Override
    public void run() {
      activeIndex += direction;
      if (activeIndex < 0) {
        activeIndex = 1;
        direction = 1;
      } else if (activeIndex > dotsCount - 1) {
        if (dotsCount - 2 >= 0) {
          activeIndex = dotsCount - 2;
          direction = -1;
        } else {
          activeIndex = 0;
          direction = 1;
        }
      }
      invalidate();
      handler.postDelayed(animationRunnable, 300);
    }
  };
  /**
   * Declared after the Runnable but read only when that runs, so it is set by then.
   */
  private int direction = 1;

  public DotsProgressBar(Context context) {
    super(context);
    activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    handler = new Handler();
    init(context);
  }

  public DotsProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    handler = new Handler();
    init(context);
  }

  public DotsProgressBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    handler = new Handler();
    init(context);
  }

  private void init(Context context) {
    dotRadius = 10;
    activePaint.setStyle(Paint.Style.FILL);
    activePaint.setColor(Color.WHITE);
    inactivePaint.setStyle(Paint.Style.FILL);
    inactivePaint.setColor(-1728053248);
    startAnimation();
  }

  /**
   * Takes effect on the next draw and does not remeasure. An index past the new end is pulled back
   * on the next tick: going from 5 to 3 dots at index 4 with direction 1 gives 5, then index 1 and
   * direction -1.
   */
  public void setDotsCount(int count) {
    dotsCount = count;
  }

  /**
   * Starting at -1, moving forward, puts the first step on 0. Removing the pending runnable first
   * stops repeated calls from running two loops.
   */
  public void startAnimation() {
    activeIndex = -1;
    direction = 1;
    handler.removeCallbacks(animationRunnable);
    handler.post(animationRunnable);
  }

  /**
   * A view off its window stops bouncing, so the loop no longer holds the view and its context.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    handler.removeCallbacks(animationRunnable);
  }

  /**
   * Width is the spec size whatever its mode, and the height spec is ignored: radius 10 and no
   * padding give a height of 20.
   */
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
    measuredHeight = (getPaddingBottom() + getPaddingTop()) + ((int) dotRadius) * 2;
    setMeasuredDimension(measuredWidth, measuredHeight);
  }

  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Width 300, 5 dots, radius 10 and spacing 4 give (300 - 100 - 16) / 2 + 10 = 102 as the
    // first dot's centre.
    float startX = ((measuredWidth - (dotsCount * dotRadius * 2)
        - ((dotsCount - 1) * dotSpacing)) / 2) + dotRadius;
    // The integer division happens before the float conversion, so a height of 21 puts the centre
    // at 10.
    float cy = measuredHeight / 2;
    for (int i = 0; i < dotsCount; i++) {
      if (i == activeIndex) {
        canvas.drawCircle(startX, cy, dotRadius, activePaint);
      } else {
        canvas.drawCircle(startX, cy, dotRadius, inactivePaint);
      }
      startX += dotRadius * 2.0f + dotSpacing;
    }
  }
}
