package tv.mirada.iris.android.androidcomponents.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * Text field that reports the back key pressed while its keyboard is shown.
 */
public class IrisEditText extends AppCompatEditText {

    /**
     * Receives the field and its text when back closes the keyboard.
     */
    public interface EditTextImeBackListener {
        void onImeBack(IrisEditText editText, String text);
    }

    @Nullable
    private EditTextImeBackListener imeBackListener;

    public IrisEditText(Context context) {
        super(context);
    }

    public IrisEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IrisEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEditTextImeBackListener(@Nullable EditTextImeBackListener listener) {
        imeBackListener = listener;
    }

    /**
     * The listener is told on the key-up of back; the key then goes on to close the keyboard.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && imeBackListener != null) {
            imeBackListener.onImeBack(this, String.valueOf(getText()));
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
