package tv.mirada.iris.android.androidcomponents.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import tv.mirada.iris.android.androidcomponents.grid.TimeAxisPhoneView;

/**
 * A view that draws itself: text and bitmaps placed by an anchor point, where the anchor is the
 * left, centre or right (HRef) and the top, centre or bottom (VRef) of what is drawn.
 */
public class BaseDrawView extends View {

    /** Which side of the drawing the anchor's x is. */
    public enum HRef { LEFT, CENTER, RIGHT }

    /** Which side of the drawing the anchor's y is. */
    public enum VRef { TOP, CENTER, BOTTOM }

    public BaseDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws text with its bounds anchored at (x, y); bounds receives where it was drawn.
     */
    public final void drawAnchoredText(String text, int x, int y, HRef hRef, VRef vRef, Paint paint,
            Canvas canvas, Rect bounds) {
        paint.getTextBounds(text, 0, text.length(), bounds);
        int width = bounds.width();
        int height = bounds.height();
        int left = anchorStart(x, width, hRef);
        int top = anchorStart(y, height, vRef == VRef.TOP ? HRef.LEFT : vRef == VRef.CENTER ? HRef.CENTER : HRef.RIGHT);
        // text is drawn from its baseline; bounds.top is the (negative) rise above it
        canvas.drawText(text, left - bounds.left, top - bounds.top, paint);
        bounds.set(left, top, left + width, top + height);
    }

    /**
     * Draws a bitmap anchored at (x, y), moved offset pixels inwards from a left or right anchor;
     * bounds, when given, receives where it was drawn. Nothing is drawn without a bitmap.
     */
    public final void drawAnchoredBitmap(Bitmap bitmap, int x, int y, int offset, HRef hRef, VRef vRef,
            Canvas canvas, Rect bounds) {
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int anchorX = hRef == HRef.LEFT ? x + offset : hRef == HRef.RIGHT ? x - offset : x;
        int left = anchorStart(anchorX, width, hRef);
        int top = anchorStart(y, height, vRef == VRef.TOP ? HRef.LEFT : vRef == VRef.CENTER ? HRef.CENTER : HRef.RIGHT);
        canvas.drawBitmap(bitmap, left, top, null);
        if (bounds != null) {
            bounds.set(left, top, left + width, top + height);
        }
    }

    private static int anchorStart(int anchor, int size, HRef ref) {
        switch (ref) {
            case CENTER:
                return anchor - size / 2;
            case RIGHT:
                return anchor - size;
            default:
                return anchor;
        }
    }

    /**
     * A step of a time axis posted on its handler, chosen by index: 0 redraws the axis; 1 moves
     * the axis on along its fling, tells the listener the new time and posts the next step, until
     * the fling is over.
     */
    public class CallbackFactory implements Runnable {
        private final Object target;
        private final int index;

        public CallbackFactory(Object target, int index) {
            this.target = target;
            this.index = index;
        }

        @Override
        public void run() {
            TimeAxisPhoneView view = (TimeAxisPhoneView) BaseDrawView.this;
            switch (index) {
                case 0:
                    view.invalidate();
                    break;
                case 1:
                    if (view.scroller.computeScrollOffset()) {
                        view.scrollTo(view.scroller.getCurrX(), 0);
                        TimeAxisPhoneView.syncDisplayedDate(view);
                        if (view.timeChangedListener != null) {
                            view.timeChangedListener.onTimeChanged(view.displayedDate.getTime());
                        }
                        view.mainHandler.postDelayed(this, FLING_STEP_MILLIS);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown callback " + index + " for " + target);
            }
        }
    }

    private static final long FLING_STEP_MILLIS = 16L;
}
