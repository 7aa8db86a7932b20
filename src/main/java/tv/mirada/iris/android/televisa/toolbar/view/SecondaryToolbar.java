/*
 * A fragment toolbar with a back button and a title. title must be set before onCreateView,
 * because it is copied into titleView only there. Back clicks send ApplicationActivity's back
 * intent as a local broadcast.
 */
package tv.mirada.iris.android.televisa.toolbar.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity;
import tv.mirada.iris.uiframework.utils.CoreUIHelperKt;

public class SecondaryToolbar extends Fragment implements View.OnClickListener{

    public TextView titleView;
    public String title;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.secondary_toolbar, container, false);
        View backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = view.findViewById(R.id.toolbar_text);
        // A null title leaves whatever text the layout defines.
        if (title != null) {
            titleView.setText(title);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (R.id.back == v.getId()) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(ApplicationActivity.createBackIntent(true));
        }
        // This runs for every click routed here, not only back, so the keyboard is hidden in each
        // case.
        CoreUIHelperKt.hideSoftInput(v);
    }
}
