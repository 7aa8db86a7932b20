/*
 * A fragment that records whether it is between onResume and onPause in its own flag and reports
 * that flag through isResumedState.
 */
package tv.mirada.iris.android.androidcomponents.common;

import androidx.fragment.app.Fragment;

@Deprecated
public class ResumableFragment extends Fragment implements Resumable {
    /**
     * Set only after the superclass lifecycle call returns, so it lags the Fragment's own state
     * during those calls.
     */
    public boolean resumed;

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
    }

    @Override
    public final boolean isResumedState() {
        return this.resumed;
    }
}
