/*
 * Autocomplete field that suggests after one typed character and waits 500 ms after the last
 * change before filtering, using a main-looper Handler. Every text change also goes to a listener,
 * back hides the soft keyboard before anything else, and dropdown dismissal can be switched off.
 * performFiltering drops any pending request before posting a new one, so only the last text typed
 * within the window is filtered.
 */
package tv.mirada.iris.android.androidcomponents.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.uiframework.utils.CoreUIHelperKt;

public class IrisAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public interface TextChangedListener {
        void onTextChanged2(CharSequence s);
    }

    public TextChangedListener listener;
    /**
     * While true, dismissDropDown does nothing and the suggestions stay open.
     */
    public boolean mAvoidDismissDropDown = false;


    public IrisAutoCompleteTextView(FragmentActivity activity) {
        super(activity, null);
        init();
    }

    public IrisAutoCompleteTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Paint p;


    public final void init() {
        p = new Paint();
        p.setColor(ContextCompat.getColor(getContext(), R.color.grey));
        p.setTextSize(getTextSize());

        BitmapFactory.decodeResource(getContext().getResources(), R.drawable.search_gotochannel_icon);

        int paddingLeft = getPaddingLeft();


        // A threshold of 1 lets the first character start a search.
        setThreshold(1);
    }






    @Override
    public final void onDraw(Canvas canvas) {
        boolean empty = TextUtils.isEmpty(this.getText().toString());



        super.onDraw(canvas);
    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used as given whatever their mode, so the view takes all the space
        // its parent offers, and an UNSPECIFIED spec gives 0.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }


    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press is consumed only when hideSoftInput returns true; otherwise normal back
            // handling runs.
            if (CoreUIHelperKt.hideSoftInput(this)) {
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }


    @Override
    public final void onTextChanged ( CharSequence text, int start, int lengthBefore, int lengthAfter ){

        // The null check covers changes that arrive before any listener is set.
        if ( listener != null ) {
            listener.onTextChanged2(text);
        }


    }


    // Runs the delayed filtering posted by performFiltering
    public final Handler     searchHandler          = new Handler( Looper.getMainLooper() )  {

        @Override
        public void handleMessage( Message msg ){

            CharSequence text   = (CharSequence) msg.obj;
            int keyCode         = msg.arg1;

            // Calls the superclass version directly, bypassing this class's override so the
            // message does not post itself again.
            IrisAutoCompleteTextView.super.performFiltering( text, keyCode );
        }
    };


    @Override
    public final void performFiltering( CharSequence text, int keyCode ){
        // For example "a", "ab" and "abc" typed 100 ms apart filter only "abc", 500 ms after the
        // last key.
        searchHandler.removeMessages( 0 );

        Message msg = searchHandler.obtainMessage( 0, keyCode, 0, text );
        searchHandler.sendMessageDelayed( msg, 500 );
    }


    public void setAvoidDismissDropDown ( boolean avoid) {
        mAvoidDismissDropDown = avoid;
    }


    @Override
    public final void dismissDropDown(){
        // Closing is skipped entirely while mAvoidDismissDropDown is set.
        if ( !mAvoidDismissDropDown ){
            super.dismissDropDown();
        }
    }

}
