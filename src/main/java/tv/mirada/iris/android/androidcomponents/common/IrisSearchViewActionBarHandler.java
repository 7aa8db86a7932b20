/*
 * A Handler for the search bar whose handleMessage reads the message object as a CharSequence,
 * together with the shared messageWhat code.
 */
package tv.mirada.iris.android.androidcomponents.common;

import android.os.Handler;
import android.os.Message;

class IrisSearchViewActionBarHandler extends Handler{
    @Override
    public final void handleMessage(Message msg) {
        CharSequence text = (CharSequence) msg.obj;
        int what = IrisSearchViewActionBar.messageWhat;
        throw null;
    }
}
