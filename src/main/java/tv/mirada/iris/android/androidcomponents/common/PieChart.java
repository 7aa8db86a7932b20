/*
 * A view that draws a pie chart from added slices, each holding a value and a color resource id.
 * addSlice and clear keep the running total in step with the slice list and request a redraw.
 * onDraw sweeps slices clockwise from the top in proportion to value / total, fills a full circle
 * in the focus color when there are no slices, and can outline the pie in the first slice's color.
 * onMeasure makes the view about as tall as it is wide, capped by the parent.
 */
package tv.mirada.iris.android.androidcomponents.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import tv.mirada.iris.android.televisa.R;

public class PieChart extends View {
    public final ArrayList<ChartData> slices = new ArrayList<>();
    public final Paint paint = new Paint();
    public final RectF bounds = new RectF();
    /**
     * Sum of all slice values; the divisor for every sweep angle, reset to 0 by clear.
     */
    public float total;
    public boolean drawBorder = false;
    /**
     * Resolved color of the first slice, used for the outline; it is reset on each addSlice but
     * not by clear.
     */
    public int borderColor;
    public static class ChartData {
        public final float value;
        public final int color;

        public ChartData(float value, int color) {
            this.value = value;
            this.color = color;
        }
    }

    public PieChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.PieChart);
        // Styleable index 0 sets drawBorder; without it the field keeps its false default.
        if (array.hasValue(0)) {
            drawBorder = array.getBoolean(0, drawBorder);
        }

        array.recycle();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // In the layout editor two sample slices of 74 and 26 give a preview, drawn as 266.4 and
        // 93.6 degrees.
        if (isInEditMode()) {
            addSlice(74, tv.mirada.iris.android.inspire.izzigo.R.color.focus);
            addSlice(26, tv.mirada.iris.android.inspire.izzigo.R.color.bg_bar);
        }
    }

    public final void clear(){
        slices.clear();
        total = 0;
        invalidate();
    }

    public final void addSlice(float value, int color) {
        slices.add(new ChartData(value, color));
        // Always read from slices.get(0), so only the first slice added decides the outline color.
        borderColor = getContext().getResources().getColor(slices.get(0).color);
        total += value;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // -90 degrees is the top of the circle in Canvas angles, so the first slice starts at 12
        // o'clock.
        float startAngle = -90;
        int size = getHeight() - 2;

        // With a height of 100, size is 98 and the oval box is (2, 2, 96, 98), 94 wide and 96
        // tall; the width is never used.
        bounds.set(2,2,size - 2, size);

        for (int index = 0; index < slices.size(); index++) {
            int color = slices.get(index).color;
            // Example: values 74 and 26 give total 100, so the sweeps are 266.4 and 93.6 and the
            // second slice starts at 176.4. Slices summing to zero make each sweep 0/0, which is
            // NaN in float arithmetic.
            float sweepAngle = (slices.get(index).value / total) * 360;
            // Slice colors are resource ids, so they are resolved through the resources on every
            // draw.
            paint.setColor(getContext().getResources().getColor(color));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(bounds, startAngle, sweepAngle, true, paint);
            startAngle = startAngle + sweepAngle;
        }

        if (slices.isEmpty()) {
            paint.setColor(getContext().getResources().getColor(tv.mirada.iris.android.inspire.izzigo.R.color.focus));
            canvas.drawOval(bounds, paint);
        }

        if (drawBorder) {
            paint.setStyle(Paint.Style.STROKE);
            // Paint is shared, so the border must switch to STROKE after the fill passes above.
            paint.setStrokeWidth(3);
            paint.setColor(borderColor);
            canvas.drawArc(bounds, 0, 360, true, paint);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the larger of the minimum plus horizontal padding and the parent's size.
        int sugggestedWidth = Math.max(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), MeasureSpec.getSize(widthMeasureSpec));
        int suggestedHeight = sugggestedWidth + getPaddingBottom() + getPaddingTop();
        // Height is the width plus vertical padding, capped at the parent's height; with a 200 by
        // 150 spec and no padding the result is 200 by 150.
        setMeasuredDimension(sugggestedWidth, Math.min(MeasureSpec.getSize(heightMeasureSpec), suggestedHeight));
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
        invalidate();
    }
}
