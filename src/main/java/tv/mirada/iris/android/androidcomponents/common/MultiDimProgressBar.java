package tv.mirada.iris.android.androidcomponents.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import unnamed.StyleableAttributes;

/**
 * Custom UI Widget to represent a progress bar which is composed of up to
 * ten drawable segments laid out horizontally.
 * <p>
 * Each segment is a View with the segment's Drawable as background; its share
 * of the widget's width is given by its layout weight.
 */
public class MultiDimProgressBar extends LinearLayout 
{
  public int segmentCount;
  public View[] segmentViews;

  /**
   * Constructor used by the inflater to create instances of this class during
   * view loading.
   *
   * @param context The system's context.
   * @param attrs The attributes of the XML.
   */
  public MultiDimProgressBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    TypedArray typedArray = getContext().obtainStyledAttributes(
      attrs, StyleableAttributes.MultiDimProgressBar);
    TypedValue outValue = new TypedValue();

    // Horizontal, so layout weights divide the widget's width among the segments.
    setOrientation(HORIZONTAL);
    typedArray.getValue(0, outValue);
    // A count of zero gives an empty array and every segment below is skipped; only ten drawables
    // are ever read.
    segmentCount = typedArray.getInt(0, 0);
    segmentViews =  new View[segmentCount];
    // Ascending order matters because each view is inserted at the child index equal to its
    // position, or at the end when earlier segments are missing.
    addSegment(typedArray.getDrawable(1), 0);
    addSegment(typedArray.getDrawable(2), 1);
    addSegment(typedArray.getDrawable(3), 2);
    addSegment(typedArray.getDrawable(4), 3);
    addSegment(typedArray.getDrawable(5), 4);
    addSegment(typedArray.getDrawable(6), 5);
    addSegment(typedArray.getDrawable(7), 6);
    addSegment(typedArray.getDrawable(8), 7);
    addSegment(typedArray.getDrawable(9), 8);
    addSegment(typedArray.getDrawable(10), 9);
    // The TypedArray must not be read after it is recycled.
    typedArray.recycle();
  }

  /**
   * Add a segment to the segment list at the specified position.
   *
   * @param segment The Drawable for that segment.
   * @param pos The position in the Segment list.
   */
  public final void addSegment(Drawable segment, int pos)
  {
    // Positions at or beyond segmentCount and missing drawables leave the slot null; both setters
    // skip null slots.
    if (pos < segmentCount && segment != null)
    {
      View segmentView = new View(getContext());
      segmentView.setBackground(segment);
      // Zero width with a weight lets LinearLayout split the width by weight; equal weights of 100
      // start every segment the same size.
      addView(segmentView, Math.min(pos, getChildCount()), new LinearLayout.LayoutParams(
        0, ViewGroup.LayoutParams.WRAP_CONTENT, 100));
      segmentViews[pos] = segmentView;
    }
  }

  /**
   * Sets the values of the segments by providing their cumulative end
   * positions, from 0.0 to 1.0. Each segment's weight is the difference
   * between its value and the previous one.
   *
   * @param segments Values for each segment, from segment 0 to segment 9.
   */
  public void setAbsoluteValues(float ... segments)
  {
    // Iterates over all given values and sets the weight of each existing
    // segment to the distance from the previous value.
    for (int i = 0; i < segments.length; i++)
    {
      // Values 0.2, 0.5, 1.0 give weights 0.2, 0.3, 0.5; repeating a value gives a zero-width
      // segment.
      float startWeight = (i == 0) ? 0 : segments[i-1];
      // Passing more values than segmentCount throws ArrayIndexOutOfBoundsException here.
      View segmentWidget = segmentViews[i];

      // A null slot is skipped, but its value still serves as the start of the next segment.
      if (segmentWidget != null) 
      {
        float newWeight = segments[i] - startWeight;
        LayoutParams layoutParams = (LayoutParams) segmentWidget.getLayoutParams();
        layoutParams.weight = newWeight;
        // Setting the params again makes the parent lay out the new weight.
        segmentWidget.setLayoutParams(layoutParams);
      }
    }
  }

  /**
   * It'll update the View segment Layout Params to have the specified weight.
   *
   * @param segments The desired weight for a set of segments.
   */
  public void setWeightValues(float ... segments)
  {
    // Iterates over all given weights and applies them to the existing segments.
    for (int i = 0; i < segments.length; i++)
    {
      View widget = segmentViews[i];

      if (widget != null)
      {
        float newWeight = segments[i];
        // Weights are relative: 1, 1, 2 gives a quarter, a quarter and a half of the width.
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, segments[i]);
        widget.setLayoutParams(lp);
      }
    }
  }
}
