/*
 * Reports the steps of launching content as short toasts. The view holds at most one loading
 * toast: showLoading, showError and showEmptyState each cancel it first, so a result never waits
 * behind a loading message. isAdded tells the caller whether the lifecycle still holds the view.
 */
package tv.mirada.iris.android.androidcomponents.utility;

import android.content.Context;
import android.widget.Toast;

import tv.mirada.iris.android.MiradaLifecycle;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.presenters.LaunchContentContract;

/**
 * Helpers for launching content in partner apps.
 */
public final class LaunchContentHelper {

    private LaunchContentHelper() {
    }

    /**
     * The view side of launching content: short messages for loading, errors and content that
     * cannot be opened. It takes results while the lifecycle it was given is added.
     */
    public static class View implements LaunchContentContract.View {

        private final Context context;
        private final MiradaLifecycle lifecycle;
        /**
         * The loading toast on screen, or null once hidden.
         */
        private Toast loadingToast;

        public View(Context context, MiradaLifecycle lifecycle) {
            this.context = context;
            this.lifecycle = lifecycle;
        }

        @Override
        public boolean isAdded() {
            // A view without a lifecycle counts as not added.
            return lifecycle != null && lifecycle.isAdded();
        }

        @Override
        public void showError(ErrorType errorType) {
            hideLoading();
            int messageId;
            // ERROR_REQUESTING_DEEPLINK and any error type not listed share one message.
            switch (errorType) {
                case INVALID_DEEPLINK_PARAMS:
                    messageId = R.string.launch_content_error_invalid_deeplink_params;
                    break;
                case UNSUPPORTED_PROVIDER:
                    messageId = R.string.launch_content_error_unsupported_provider;
                    break;
                case ERROR_REQUESTING_DEEPLINK:
                default:
                    messageId = R.string.launch_content_error_requesting_deeplink;
                    break;
            }
            Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void showEmptyState() {
            hideLoading();
            Toast.makeText(context, R.string.launch_content_empty, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void showLoading() {
            // A second call replaces the earlier toast instead of stacking another.
            hideLoading();
            loadingToast = Toast.makeText(context, R.string.launch_content_loading, Toast.LENGTH_SHORT);
            loadingToast.show();
        }

        @Override
        public void hideLoading() {
            // Does nothing when no toast is held, so every show method can call it first.
            if (loadingToast != null) {
                loadingToast.cancel();
                loadingToast = null;
            }
        }
    }
}
