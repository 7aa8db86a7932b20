/*
 * Relays user service notifications to a delegate on the main thread. Notifications from any other
 * service are ignored, as is type 800. Types 500 and 600 report an error and then a user change,
 * and type 400 reports only the change.
 */
package tv.mirada.iris.domain.user;

import android.os.Handler;
import android.os.Looper;

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.ServiceListener;
import tv.mirada.iris.android.androidinterface.service.ServiceNotification;
import tv.mirada.iris.android.inspire.izzigo.R;

/**
 *  Class responsible for notifying the view that the user has been changed.
 */
public class UserChangeUseCase implements ServiceListener {

    public interface UserChangeUseCaseDelegate {
        void onUserChanged();
        void onError(int MsgId,int CodeError);
    }

    public final Handler handler;
    public final UserChangeUseCaseDelegate delegate;

    public boolean pending = false;

    public UserChangeUseCase(final UserChangeUseCaseDelegate delegate) {
        this.delegate = delegate;
        // Bound to the main looper, so the delegate runs on the main thread whichever thread sends
        // the notification.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onNotification(final ServiceNotification notification) {
        // Compares by identity, so only the exact global user service instance gets through.
        if (notification.service == AndroidIrisInterface.userService) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    switch (notification.type) {
                        case 400:
                            delegate.onUserChanged();
                            break;
                        case 800:
                            break;
                        // The error is delivered before the change, so the delegate can show the
                        // message first.
                        case 500:
                            delegate.onError(R.string.iris_error_disable_blocked_account,R.string.iris_error_disable_blocked_account_code);
                            delegate.onUserChanged();
                            break;
                        case 600:
                            delegate.onError(R.string.iris_error_disable_removed_subscriber,R.string.iris_error_disable_removed_subscriber_code);
                            delegate.onUserChanged();
                            break;
                    }
                }
            });
        }
    }
}
