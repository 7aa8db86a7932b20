/*
 * RadioGroup that turns a change of checked button into a no-argument tab-selected callback.
 */
package tv.mirada.iris.android.androidcomponents.common;

import android.view.View;
import android.widget.RadioGroup;

import tv.mirada.iris.android.inspire.izzigo.R;

public class TabSelectorView extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    public interface OnTabSelectedListener {
        void onTabSelected();
    }

    public OnTabSelectedListener getOnTabSelectedListener() {
        return onTabSelectedListener;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        this.onTabSelectedListener = onTabSelectedListener;
    }

    public OnTabSelectedListener onTabSelectedListener;



    protected TabSelectorView() {
        super(null);
    }


    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // When no listener is set, nothing is read from the checked view.
        if (onTabSelectedListener != null) {
            View view = group.findViewById(checkedId);
            Object channel = view.getTag(R.id.grid_phone_channel_list);
            // The checked button must carry an Integer under this tag key, since unboxing a
            // missing tag throws NullPointerException.
            int position = (int) view.getTag(R.id.grid_phone_channel_list_pos);
            onTabSelectedListener.onTabSelected();
        }
    }
}
