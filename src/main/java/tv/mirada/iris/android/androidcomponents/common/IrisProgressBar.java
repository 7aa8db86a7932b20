/*
 * Draws a horizontal progress bar as two flat rectangles centred vertically in the view: a primary
 * bar from the left edge to the progress fraction of the width, and a secondary bar filling the
 * rest after a gap. The constructor reads the bar heights, gap and two colours from styled
 * attributes once and builds two fill paints, which onDraw reuses on every draw together with the
 * ProgressBar's own progress and max.
 */
package tv.mirada.iris.android.androidcomponents.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import tv.mirada.iris.android.inspire.izzigo.R;

import unnamed.StyleableAttributes;

public class IrisProgressBar extends ProgressBar
{
  /**
   * Static, so every construction overwrites it with the same resource colour and all instances
   * share it.
   */
  public static int defaultColor;
  public float barHeight;
  public float secondaryHeight;
  public float gap;
  public Paint primaryPaint;
  public Paint secondaryPaint;
  
  public IrisProgressBar(Context context, AttributeSet attrs) 
  {
    super(context, attrs);
       
    TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, StyleableAttributes.IrisProgressBar, 0, 0);
    
    // Unset dimensions fall back to 15, 8 and 6 pixels for the bar height, secondary height and
    // gap.
    this.barHeight = styledAttributes.getDimensionPixelSize(3, 15);
    this.secondaryHeight = styledAttributes.getDimensionPixelSize(1, 8);
    this.gap = styledAttributes.getDimensionPixelSize(4, 6);
  
    defaultColor = getContext().getColor(R.color.iris_progress_default);

    int primaryColor = styledAttributes.getColor(2, defaultColor);
    // The secondary colour falls back to the primary colour, so an unstyled bar draws both parts
    // in one colour.
    int secondaryColor = styledAttributes.getColor(5, primaryColor);
    styledAttributes.recycle();

    this.primaryPaint = new Paint();
    this.primaryPaint.setColor(primaryColor);
    this.primaryPaint.setStyle(Paint.Style.FILL);
    
    this.secondaryPaint = new Paint();
    this.secondaryPaint.setColor(secondaryColor);
    this.secondaryPaint.setStyle(Paint.Style.FILL);
  }

  @Override
  public synchronized void onDraw(Canvas canvas) 
  {
    float primaryTop = getHeight() / 2f - barHeight / 2f;
    float primaryMiddle = (getHeight() / 2f);
    float primaryBottom = barHeight / 2f + primaryMiddle;
    // For example, width 200, progress 30 and max 100 give a primary right edge of 60; with a 6
    // pixel gap the secondary bar then starts at 66.
    float primaryRight = (float) getWidth() * (float) getProgress() / (float) getMax();
    
    float secondaryTop = getHeight() / 2f - secondaryHeight / 2f;
    float secondaryMiddle = (getHeight() / 2f);
    float secondaryBottom = secondaryHeight / 2f + secondaryMiddle;
    float secondaryLeft = primaryRight + gap;
    float secondaryRight = getWidth();

    canvas.drawRect(0, primaryTop, primaryRight, primaryBottom, primaryPaint);

    // Near full progress the gap can push the secondary left edge to or past the view width, and
    // then no secondary rectangle is drawn.
    if (secondaryRight > secondaryLeft)
    { 
      canvas.drawRect(secondaryLeft, secondaryTop, secondaryRight, secondaryBottom, secondaryPaint);
    }
  }
}
