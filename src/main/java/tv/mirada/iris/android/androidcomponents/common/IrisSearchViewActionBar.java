/*
 * A search text field for an action bar that collapses itself and reports closing when the user
 * presses back, Enter or the 9 key. collapseSearch clears the text, hides the field, shows the
 * given close view and menu item again and hides the keyboard, storing both so the key handlers
 * can collapse with the same pair later. Text changes reach the TextChangedListener only while the
 * listening flag is true. The keyboard is shown or hidden as the window gains or loses focus.
 */
package tv.mirada.iris.android.androidcomponents.common;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import tv.mirada.iris.uiframework.utils.CoreUIHelperKt;
import tv.mirada.iris.uiframework.utils.UIExtensionsKt;

public class IrisSearchViewActionBar extends AutoCompleteTextView {

    /**
     * Message code shared with IrisSearchViewActionBarHandler, which reads it when handling a
     * message.
     */
    public static final int messageWhat = 0;
    public OnCloseListener closeListener;
    public TextChangedListener textChangedListener;
    public int measuredWidth;
    public MenuItem menuItem;
    public View closeView;
    /**
     * Gates onTextChanged callbacks; collapseSearch sets it to false, and no code in this class
     * sets it back to true.
     */
    public boolean listening;

    protected IrisSearchViewActionBar() {
        super(null);
    }

    public final void collapseSearch(View closeView, MenuItem menuItem) {
        this.closeView = closeView;
        this.menuItem = menuItem;
        // Turned off before the text is cleared so that the setText("") below does not report a
        // text change to the listener.
        this.listening = false;
        this.setText("");
        this.setVisibility(View.GONE);
        // Either argument may be null, and a null one is just skipped; the null values are still
        // stored for later key-driven collapses.
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }
        if (menuItem != null) {
            menuItem.setVisible(true);
        }
        CoreUIHelperKt.hideSoftInput(this);
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back collapses the search and consumes the event before the input method sees it, so
        // back closes the search instead of only dismissing the keyboard.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            collapseSearch(closeView, menuItem);
            if (closeListener != null) {
                closeListener.onClose();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Enter and the 9 key both act as submit-and-close, with the same collapse and close
        // callback as back.
        if (event.getKeyCode() == KeyEvent.KEYCODE_9 || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            collapseSearch(closeView, menuItem);
            if (closeListener != null) {
                closeListener.onClose();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The hint is cleared on the first draw that finds one, so it is never painted.
        if (!TextUtils.isEmpty(getHint())) {
            getHint().toString();
            this.setHint("");
        }
        if (TextUtils.isEmpty(getText().toString())) {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            int imgSize = getHeight() / 2;
            throw null;
        }else{
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        super.onDraw(canvas);
    }

    @Override
    public final void performFiltering(CharSequence text, int keyCode) {
        throw null;
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Both a registered listener and listening == true are required; the changed text itself
        // is not passed on.
        if (textChangedListener != null && listening) {
            textChangedListener.onTextChange();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Gaining window focus asks the system input method to show the keyboard for this field,
        // and losing it hides the keyboard again.
        if (hasWindowFocus) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, 0);
        } else {
            CoreUIHelperKt.hideSoftInput(this);
        }
    }

    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setTextChangedListener(TextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height are taken directly from the spec sizes whatever the measure mode, so a
        // wrap_content parent's limit is used as the size.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        UIExtensionsKt.dpToPx(30, this.getResources().getDisplayMetrics());
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(measuredWidth, desiredHeight);
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Has no methods; IrisSearchViewActionBarClearListener implements it.
     */
    public interface OnClearListener {}

    public interface TextChangedListener {
        void onTextChange();
    }
}
