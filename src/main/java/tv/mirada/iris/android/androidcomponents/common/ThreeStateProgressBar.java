/*
 * Draws a progress track from four drawables in layers: a secondary fill, a primary fill over it,
 * a background covering the track to the right of the further fill, and a thumb centred on the end
 * of the primary fill. Progress values are clamped to max and scaled to the width of the view's
 * drawing rect. The setters store a value and call invalidate, so the next onDraw recomputes all
 * positions.
 */
package tv.mirada.iris.android.androidcomponents.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import tv.mirada.iris.android.inspire.izzigo.R;

import unnamed.StyleableAttributes;

public class ThreeStateProgressBar extends View
{
  /**
   * Pixel widths from the most recent scaling; written by onDraw and by getThumbPositionInPixels.
   */
  public int primaryPixels;
  public int secondaryPixels;
  public int max = 10000;
  /**
   * One Rect filled by getDrawingRect on each use instead of being allocated per draw.
   */
  public Rect bounds = null;
  public Drawable thumbDrawable = null;
  public Drawable primaryDrawable = null;
  public Drawable secondaryDrawable = null;
  public Drawable backgroundDrawable = null;
  public int backgroundOffset = 0;
  public int thumbHalfWidth = 10;
  public int thumbHalfHeight = 10;
  public int primaryProgress;
  public int secondaryProgress;

  public ThreeStateProgressBar(Context context, AttributeSet attrs)
  {
    super(context, attrs, 0, 0);
    bounds = new Rect();
    TypedArray t = context.getTheme().obtainStyledAttributes(attrs, StyleableAttributes.ThreeStateProgressBar, 0, 0);
    
    // Thumb size used when no styled attributes are available
    int thumbSize = 10;
    
    if (t != null)
    {
      // A default of -1 marks the size as unset, which the branch below uses to size the thumb
      // from its drawable.
      thumbSize = t.getDimensionPixelSize(5, -1); 
      backgroundOffset = t.getDimensionPixelSize(1, 0);
      this.thumbDrawable = t.getDrawable(4);
      this.primaryDrawable = t.getDrawable(2);  
      this.secondaryDrawable = t.getDrawable(3);
      this.backgroundDrawable = t.getDrawable(0);
      t.recycle();
    }
    
    if (this.thumbDrawable == null)
    {
      this.thumbDrawable = getResources().getDrawable(R.drawable.three_state_progress_thumb);
    }
    
    if (this.primaryDrawable == null)
    {
      this.primaryDrawable = getResources().getDrawable(R.drawable.three_state_progress_primary);
    }
    
    if (this.secondaryDrawable == null)
    {
      this.secondaryDrawable = getResources().getDrawable(R.drawable.three_state_progress_secondary);
    }
    
    if (this.backgroundDrawable == null)
    {
      this.backgroundDrawable = getResources().getDrawable(R.drawable.three_state_progress_background);
    }
    
    // If no thumb size was set, uses the size of the thumbDrawable
    if (thumbSize < 0)
    { 
      // A bitmap thumb takes half its pixel size, e.g. a 24 by 16 bitmap gives halves of 12 and 8;
      // any other drawable gets a 10 pixel thumb.
      if (this.thumbDrawable instanceof BitmapDrawable)
      {
        this.thumbHalfWidth = ((BitmapDrawable)this.thumbDrawable).getBitmap().getWidth() / 2;
        this.thumbHalfHeight = ((BitmapDrawable)this.thumbDrawable).getBitmap().getHeight() / 2;
      }
      else
      {
        this.thumbHalfWidth = 5;
        this.thumbHalfHeight = 5;
      }
    }
    else
    {
      // Odd sizes round down: a size of 15 gives halves of 7, so the thumb is 14 pixels across.
      this.thumbHalfHeight = this.thumbHalfWidth = thumbSize / 2;
    }
  }
  
  public int getMax()
  {
    return max;
  }
  public int getThumbPositionInPixels()
  {
    getDrawingRect(bounds);
    // Progress above max is clamped to it; for example max 10000, progress 2500 and width 400 give
    // 100 pixels.
    primaryPixels = (int) (((double) ((primaryProgress > max ? max : primaryProgress)) / (double) max) * (double) (bounds.width()));
    return primaryPixels;
  }
  @Override
  public void onDraw(Canvas canvas)
  {
    getDrawingRect(bounds);
    secondaryPixels = (int) (((double) ((secondaryProgress > max ? max : secondaryProgress)) / (double) max) * (double) (bounds.width()));
    primaryPixels = (int) (((double) ((primaryProgress > max ? max : primaryProgress)) / (double) max) * (double) (bounds.width()));
    
    // Secondary drawable
    secondaryDrawable.setState(getDrawableState());
    // Each fill is centred vertically at its intrinsic height; the secondary is drawn first so the
    // primary paints over it.
    secondaryDrawable.setBounds(bounds.left, bounds.centerY() - secondaryDrawable.getIntrinsicHeight()/2, bounds.left + secondaryPixels,bounds.centerY() + secondaryDrawable.getIntrinsicHeight()/2);
    secondaryDrawable.draw(canvas);
    
    // Primary drawable
    primaryDrawable.setState(getDrawableState());
    primaryDrawable.setBounds(bounds.left, bounds.centerY() - primaryDrawable.getIntrinsicHeight()/2, bounds.left + primaryPixels,bounds.centerY() + primaryDrawable.getIntrinsicHeight()/2);
    primaryDrawable.draw(canvas);
    
    // Background drawable
    backgroundDrawable.setState(getDrawableState());
    // The background starts past the further of the two fills plus backgroundOffset, e.g.
    // secondary 150, primary 100 and offset 4 start it at left plus 154.
    int offset = (secondaryPixels > primaryPixels ? secondaryPixels:primaryPixels);
    offset += backgroundOffset;
    backgroundDrawable.setBounds(bounds.left + offset, bounds.centerY() - backgroundDrawable.getIntrinsicHeight()/2, bounds.right,bounds.centerY() + backgroundDrawable.getIntrinsicHeight()/2);
    backgroundDrawable.draw(canvas);

    // Thumb drawable
    thumbDrawable.setState(getDrawableState());
    // At zero progress the thumb reaches thumbHalfWidth pixels left of the drawing rect.
    thumbDrawable.setBounds(bounds.left + primaryPixels - thumbHalfWidth, bounds.centerY() - thumbHalfHeight, bounds.left + primaryPixels + thumbHalfWidth, bounds.centerY() + thumbHalfHeight);
    thumbDrawable.draw(canvas);

    super.onDraw(canvas);
  }
  public void setMax(int max)
  {
    // Values of zero or less are ignored, so the pixel scaling never divides by zero.
    if (max > 0)
    {
      this.max = max;
      invalidate();
    }
  }
  public void setPrimaryProgress(int progress)
  {
    // Zero or negative values are ignored and the previous progress stays in place.
    if (progress > 0)
    {
      this.primaryProgress = progress;
      invalidate();
    }
  }
  public void setSecondaryProgress(int progress)
  {
    // As with primary progress, values of zero or less leave the stored value unchanged.
    if (progress > 0)
    {
      this.secondaryProgress = progress;
      invalidate();
    }
  }
  
}
