/*
 * A drop-down selector view that paints a small title line above the selected option, with an
 * arrow icon at the right edge. setOptions builds a ListView inside a focusable PopupWindow on its
 * first call and later only swaps the adapter; until then touches do nothing. A touch toggles the
 * popup, and choosing an item stores it as the selected option and notifies the
 * OnOptionSelectedListener when it differs. onMeasure sizes the view from the title and the
 * longest option, onSizeChanged computes the text baselines and border extent, and onDraw uses
 * them.
 */
package tv.mirada.iris.android.androidcomponents.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.ColorInt;

import java.util.Objects;

import tv.mirada.iris.android.televisa.R;
import tv.mirada.iris.uiframework.utils.UIExtensionsKt;

public class SelectorView extends View implements AdapterView.OnItemClickListener, View.OnKeyListener {
    /**
     * White at alpha 172, the default title color when the styled attribute is missing.
     */
    public static final int DEFAULT_TEXT_COLOR = Color.argb(172, 255, 255, 255);
    public final TextPaint titlePaint = new TextPaint();
    public final TextPaint optionPaint = new TextPaint();
    public final Rect textBounds = new Rect();
    /**
     * Created only when drawBorder is true, and only read under the same check in onDraw.
     */
    public Paint borderPaint;
    public String title = "Title";
    public Object selectedOption;
    public ListView listView;
    public Drawable arrowDrawable;
    public PopupWindow popupWindow;
    /**
     * Horizontal text inset, also used for vertical spacing between and around the two text lines.
     */
    public int padding;
    public int innerMargin;
    /**
     * titleY and valueY are baselines computed in onSizeChanged; they stay 0 until the first size
     * change.
     */
    public float titleY;
    public float valueY;
    public float lineTop;
    public float lineBottom;
    public boolean drawBorder;
    public int arrowSize;
    public boolean popupFullHeight;
    public boolean popupFullWidth = true;
    public boolean leftPadded;
    public boolean rightPadded;
    /**
     * Mirrors setEnabled; onTouchEvent ignores touches while it is false.
     */
    public boolean enabled = true;
    public OnOptionSelectedListener optionListener;

    public interface OnOptionSelectedListener {
        void onOptionSelected(SelectorView selectorView, Object obj);
    }

    public SelectorView(Context context, AttributeSet attributes) {
        super(context, attributes);
        TypedArray array = getContext().obtainStyledAttributes(attributes, R.styleable.SelectorView);
        // Padding falls back to 10dp and the arrow size to 24dp when the attributes are absent.
        this.padding = array.getDimensionPixelSize(7, dpToPx(10));
        if (array.hasValue(11)) {
            this.title = array.getString(11);
        }
        this.innerMargin = dpToPx(5);
        this.titlePaint.setAntiAlias(true);
        TextPaint textPaint = this.titlePaint;
        int defaultTextColor = DEFAULT_TEXT_COLOR;
        textPaint.setColor(array.getColor(12, defaultTextColor));
        this.titlePaint.setTextSize(array.getDimension(13, UIExtensionsKt.spToPx(13, getResources().getDisplayMetrics())));
        this.optionPaint.setAntiAlias(true);
        this.optionPaint.setFakeBoldText(true);
        this.optionPaint.setColor(array.getColor(5, -1));
        this.optionPaint.setTextSize(array.getDimension(6, UIExtensionsKt.spToPx(17, getResources().getDisplayMetrics())));
        // Reused for the arrow tint and the border color, defaulting to -1, which as an ARGB int
        // is opaque white.
        defaultTextColor = array.getColor(14, -1);
        this.arrowDrawable = array.getDrawable(15);
        // Falls back to the built-in drop-down arrow when the style supplies none.
        if (this.arrowDrawable == null) {
            this.arrowDrawable = getResources().getDrawable(tv.mirada.iris.android.inspire.izzigo.R.drawable.ic_arrow_drop_down_24dp);
        }
        Drawable drawable = this.arrowDrawable;
        if (drawable != null) {
            drawable.setTint(defaultTextColor);
        }
        this.arrowSize = array.getDimensionPixelSize(16, dpToPx(24));
        this.drawBorder = array.getBoolean(8, false);
        if (this.drawBorder) {
            this.borderPaint = new Paint();
            this.borderPaint.setStrokeWidth(2.0f);
            this.borderPaint.setColor(array.getColor(2, defaultTextColor));
        }
        this.popupFullWidth = array.getBoolean(4, true);
        this.popupFullHeight = array.getBoolean(1, false);
        this.leftPadded = array.getBoolean(9, false);
        this.rightPadded = array.getBoolean(10, false);
        array.recycle();
        if (isInEditMode()) {
            // The layout editor shows "All" as a sample value, since it never calls setOptions.
            this.selectedOption = "All";
        }
    }

    public final int dpToPx(int i) {
        return UIExtensionsKt.dpToPx(i, getResources().getDisplayMetrics());
    }

    public Object getCurrentOption() {
        return this.selectedOption;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: title 40px, longest option 60px, padding 10, innerMargin 5, arrow 24 gives 60 +
        // 20 + 5 + 36 = 121; the arrow counts one and a half times.
        double dw = ((Math.ceil((double) Math.max(this.titlePaint.measureText(this.title), getLongestOptionLength())) + ((double) (this.padding * 2))) + ((double) this.innerMargin)) + (((double) this.arrowSize) * 1.5d);
        // The height is the two fonts' top distances plus half the padding; top is negative, hence
        // the negations.
        int dh = ((int) (((float) (-this.titlePaint.getFontMetrics().top)) + ((float) (-this.optionPaint.getFontMetrics().top)))) + (this.padding / 2);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = widthSize;
        int height = heightSize;
        // The exact mode uses the spec size and the Integer.MIN_VALUE mode caps the width at it.
        // The unspecified mode reports dw.
        if (widthMode != MeasureSpec.EXACTLY) {
            // Integer.MIN_VALUE is the value of MeasureSpec.AT_MOST.
            if (widthMode == Integer.MIN_VALUE) {
                width = Math.min((int) dw, widthSize);
            } else {
                width = (int) dw;
            }
        }
        // Height uses the same three cases, with dh as the wanted size.
        if (heightMode != MeasureSpec.EXACTLY) {
            if (heightMode == Integer.MIN_VALUE) {
                height = Math.min(dh, heightSize);
            } else {
                height = dh;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centers the title and value lines vertically within the view.
        this.titleY = ((((float) h) - ((((float) this.padding) / 2.0f) + (-this.titlePaint.getFontMetrics().top + -this.optionPaint.getFontMetrics().top))) / 2.0f) + (-this.titlePaint.getFontMetrics().top);
        this.valueY = this.titleY + (((float) this.padding) / 4.0f) + (-this.optionPaint.getFontMetrics().top);
        if (this.drawBorder) {
            // Border extent runs from the top of the title glyphs to the bottom of the value's
            // descent.
            this.lineTop = this.titleY + this.titlePaint.getFontMetrics().top;
            this.lineBottom = this.valueY + this.optionPaint.getFontMetrics().bottom;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        String label = Objects.toString(this.title, "");
        // The title may use the full width less both paddings; the value's width below also leaves
        // room for the arrow and two inner margins.
        String titleText = TextUtils.ellipsize(label, this.titlePaint, (float) (getWidth() - (this.padding * 2)), TextUtils.TruncateAt.END).toString();
        String value = TextUtils.ellipsize(Objects.toString(this.selectedOption, ""), this.optionPaint, (float) ((getWidth() - this.padding) - (this.innerMargin * 2) - this.arrowSize), TextUtils.TruncateAt.END).toString();
        canvas.drawText(titleText, (float) this.padding, this.titleY, this.titlePaint);
        canvas.drawText(value, (float) this.padding, this.valueY, this.optionPaint);
        this.optionPaint.getTextBounds(value, 0, value.length(), this.textBounds);
        // The arrow is centered on the measured ink of the drawn value, not on its baseline, so it
        // lines up with the visible text.
        float centerY = this.valueY + this.textBounds.top + (((float) this.textBounds.height()) / 2.0f);
        // The arrow sits flush right, one innerMargin in from the edge.
        int left = (getWidth() - this.innerMargin) - this.arrowSize;
        int top = (int) (centerY - (((float) this.arrowSize) / 2.0f));
        int right = left + this.arrowSize;
        int bottom = top + this.arrowSize;
        Drawable drawable = this.arrowDrawable;
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
            this.arrowDrawable.draw(canvas);
        }
        if (this.drawBorder) {
            // The border is a single vertical line along the left edge.
            canvas.drawLine(0.0f, this.lineTop, 0.0f, this.lineBottom, this.borderPaint);
        }
    }

    public float getLongestOptionLength() {
        ListView list = this.listView;
        float current = 0.0f;
        // Returns 0 until setOptions has created the list.
        if (list != null) {
            for (int i = 0; i < this.listView.getCount(); i++) {
                TextPaint textPaint = this.optionPaint;
                Object itemAtPosition = this.listView.getItemAtPosition(i);
                String string = "";
                if (itemAtPosition != null) {
                    string = itemAtPosition.toString();
                    // Labels longer than 18 characters are measured as their first 15 characters
                    // plus "...", so a 25-character label counts as 18 characters.
                    if (string.length() > 18) {
                        string = string.substring(0, 15).concat("...");
                    }
                }
                float w = textPaint.measureText(string);
                if (w > current) {
                    current = w;
                }
            }
        }
        return current;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed, since the method returns true; only ACTION_DOWN toggles the
        // popup, and nothing happens before setOptions creates it.
        if (this.enabled && event.getAction() == MotionEvent.ACTION_DOWN && this.popupWindow != null) {
            if (this.popupWindow.isShowing()) {
                this.popupWindow.dismiss();
            } else {
                // When popupFullWidth is true the popup matches this view's width, otherwise the
                // root view's width.
                if (this.popupFullWidth) {
                    this.popupWindow.setWidth(getWidth());
                } else {
                    this.popupWindow.setWidth(getRootView().getWidth());
                }
                PopupWindow popup = this.popupWindow;
                popup.setWidth(popup.getWidth());
                if (this.popupFullHeight) {
                    // Full height takes all the space available below this view on screen.
                    this.popupWindow.setHeight(this.popupWindow.getMaxAvailableHeight(this));
                } else {
                    this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // The negative y offset pulls the popup up over the view, for example by 40px when
                // the view is 50px tall.
                this.popupWindow.showAsDropDown(this, 10, (int) (-(((double) getHeight()) * 0.8d)), Gravity.CENTER);
            }
        }
        return true;
    }

    public void setOption(Object option) {
        this.selectedOption = option;
        // postInvalidate can be called from a non-UI thread; this path does not notify
        // optionListener.
        postInvalidate();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object option = parent.getItemAtPosition(position);
        // The popup is closed and the view redrawn before the listener runs.
        this.popupWindow.dismiss();
        invalidate();
        // Compared by reference, so an equal but distinct object still counts as a new selection.
        if (option != this.selectedOption) {
            this.selectedOption = option;
            OnOptionSelectedListener onOptionSelectedListener = this.optionListener;
            if (onOptionSelectedListener != null) {
                onOptionSelectedListener.onOptionSelected(this, option);
            }
        }
    }

    public <T> void setOptions(T[] options) {
        ArrayAdapter<T> adapter = new ArrayAdapter<>(getContext(), tv.mirada.iris.android.inspire.izzigo.R.layout.selector_option, options);
        // The width (and so the popup's) follows the longest option.
        requestLayout();
        // Only the first call builds the list and popup and picks options[0]; an empty array there
        // throws ArrayIndexOutOfBoundsException. Later calls keep the current selection.
        if (this.listView == null) {
            this.listView = new ListView(getContext());
            this.listView.setAdapter(adapter);
            this.listView.setVerticalFadingEdgeEnabled(true);
            this.listView.setDrawSelectorOnTop(true);
            this.listView.setOnItemClickListener(this);
            // Each side gets 3px only when its flag is set; the bottom gets 3px unless the popup
            // is full height.
            this.listView.setPadding(this.leftPadded ? 3 : 0, 0, this.rightPadded ? 3 : 0, this.popupFullHeight ? 0 : 3);
            this.listView.setDivider(null);
            this.listView.setDividerHeight(0);
            this.listView.setOnKeyListener(this);
            this.listView.setOnTouchListener(new SelectorViewTouchListener(this, this.listView));
            this.popupWindow = new PopupWindow(this.listView);
            // A focusable popup takes key events, so back reaches the list's onKey handler below.
            this.popupWindow.setFocusable(true);
            this.popupWindow.getContentView().setBackgroundResource(tv.mirada.iris.android.inspire.izzigo.R.drawable.popup_background);
            this.selectedOption = options[0];
            return;
        }
        this.listView.setAdapter(adapter);
    }

    public void setTextColor(@ColorInt int color) {
        // Only the value line's color changes, and the new color is painted on the next draw.
        this.optionPaint.setColor(color);
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Keycode 4 is KEYCODE_BACK; other keys, and back while the popup is hidden, are not
        // consumed.
        if (keyCode != 4 || !this.popupWindow.isShowing()) {
            return false;
        }
        this.popupWindow.dismiss();
        return true;
    }
}
