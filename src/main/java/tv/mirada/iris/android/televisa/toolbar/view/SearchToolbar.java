/*
 * A search-bar fragment reports query text to a SearchContract.down listener as the user types,
 * and again when the keyboard's search action is pressed. It also shows or hides the soft keyboard
 * around those events. The host sets the listener and any initialQuery as public fields;
 * initialQuery is applied only in onCreateView, so it must be set before the view is created. The
 * back button hides the keyboard and sends the application's back intent as a local broadcast.
 */
package tv.mirada.iris.android.televisa.toolbar.view;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tv.mirada.iris.android.androidcomponents.common.IrisAutoCompleteTextView;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity;
import tv.mirada.iris.android.televisa.search.contract.SearchContract;
import tv.mirada.iris.uiframework.utils.CoreUIHelperKt;

public class SearchToolbar extends Fragment implements View.OnClickListener, IrisAutoCompleteTextView.TextChangedListener {

    public SearchContract.down searchQueryListener;
    public IrisAutoCompleteTextView searchEditText;
    public String initialQuery = null;

    @Override
    public void onTextChanged2(CharSequence s) {
        // The IrisAutoCompleteTextView calls this on each text change because onCreateView
        // registers this fragment as its listener; nothing is sent while no listener is set.
        if (null != searchQueryListener) {
            searchQueryListener.onSearchQueryChanged(s.toString());
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.back == v.getId()) {
            CoreUIHelperKt.hideSoftInput(searchEditText);

            // Back navigation goes through a local broadcast carrying the intent built by
            // ApplicationActivity.createBackIntent.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(ApplicationActivity.createBackIntent(true));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_toolbar, container, false);
        ImageButton backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        searchEditText = view.findViewById(R.id.search_edit_text);
        searchEditText.listener = this;
        // The field takes focus on creation, so the keyboard opened in onResume types into it.
        searchEditText.requestFocus();
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed: it resends the full text, hides the keyboard
                // and cursor, and returns true; any other action returns false for default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (null != searchQueryListener) {
                        searchQueryListener.onSearchQueryChanged(v.getText().toString());
                    }
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                    v.setCursorVisible(false);
                    return true;
                }
                return false;
            }
        });
        if (null != initialQuery) {
            searchEditText.setText(initialQuery);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty field forces the keyboard open for a new query; with existing text, such as an
        // applied initialQuery, focus is cleared instead of showing the keyboard.
        if (searchEditText.getText().length() == 0) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            searchEditText.clearFocus();
        }
    }
}
