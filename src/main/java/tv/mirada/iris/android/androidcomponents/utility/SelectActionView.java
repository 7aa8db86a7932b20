/*
 * The view side of selecting a node. It shows the parental PIN popup, list dialogs built with
 * AlertDialog, and short toasts for the presenter's messages. A started flag follows onStart,
 * onStop, onResumeSelect and onDestroy. The dialog field keeps at most one open list dialog,
 * because showDialog closes the previous one before it shows the next. onDestroy, onViewClosed and
 * onSelectActionFinished close that dialog. Toasts and the PIN popup are not tracked.
 */
package tv.mirada.iris.android.androidcomponents.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import tv.mirada.iris.android.MiradaLifecycle;
import tv.mirada.iris.android.androidinterface.model.CoreService;
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction;
import tv.mirada.iris.android.androidinterface.util.IrisLogger;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.presenters.SelectActionContract;
import tv.mirada.iris.presenters.model.ElementsNode;

/**
 * The view side of selecting a node, for screens that hand it their lifecycle: the parental PIN
 * prompt, the subscription popup and the messages the presenter asks for. Results reach it only
 * while the lifecycle it was given is added (or, without one, while it is started).
 */
public class SelectActionView implements SelectActionContract.View {

    private static final String TAG = "SelectActionView";

    private final Context context;
    private final MiradaLifecycle lifecycle;
    /**
     * Set true by onStart and onResumeSelect, false by onStop and onDestroy. isResumed always
     * reports it; isAdded reports it only when there is no lifecycle.
     */
    private boolean started;
    /**
     * The list dialog now open, or null; showDialog keeps this to at most one.
     */
    private AlertDialog dialog;

    public SelectActionView(Context context, MiradaLifecycle lifecycle) {
        this.context = context;
        this.lifecycle = lifecycle;
    }

    @Override
    public boolean isAdded() {
        // With a lifecycle the started flag plays no part here, though isResumed still answers
        // from it.
        return lifecycle != null ? lifecycle.isAdded() : started;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
        started = true;
    }

    @Override
    public void onStop() {
        started = false;
    }

    @Override
    public void onDestroy() {
        started = false;
        // Closes any open list dialog together with the screen.
        dismissDialog();
    }

    @Override
    public void onViewClosed() {
        dismissDialog();
    }

    @Override
    public void onResumeSelect() {
        started = true;
    }

    @Override
    public void onSelectActionFinished() {
        dismissDialog();
    }

    @Override
    public void onSelectActionType(ElementsSelectAction.Type type) {
        IrisLogger.d(TAG, "Select action " + type);
    }

    @Override
    public boolean isResumed() {
        return started;
    }

    /**
     * Asks for the subscriber's PIN in the parental PIN popup; continuation runs once the right one
     * is entered, a wrong one is reported.
     */
    @Override
    public void showNode(final Function0<Unit> continuation, ElementsNode selectedNode) {
        // selectedNode plays no part. The listener gets no cancel or error action, so from here
        // only the right PIN leads anywhere, by running continuation.
        ParentalControlUIHelper.showParentalPopup(context, new ParentalPopupListener(continuation, null, null));
    }

    /**
     * Lists the items (core services, or product ids) the content is sold in; onSelectedListener
     * runs when the viewer accepts.
     */
    @Override
    public void setItems(ArrayList<?> items, final Function0<Unit> onSelectedListener) {
        // One label per item, in the same order as items.
        CharSequence[] names = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            // A CoreService shows its name; any other item shows String.valueOf of it, so a null
            // item reads "null".
            names[i] = item instanceof CoreService ? ((CoreService) item).name : String.valueOf(item);
        }
        // The list only shows the items. Accept runs onSelectedListener without saying which item,
        // and cancel only closes the dialog.
        showDialog(new AlertDialog.Builder(context)
                .setTitle(R.string.select_action_subscription_title)
                .setItems(names, null)
                .setPositiveButton(R.string.select_action_subscription_accept, (d, which) -> onSelectedListener.invoke())
                .setNegativeButton(R.string.select_action_subscription_cancel, null));
    }

    @Override
    public void showParentalControlPin(final Function1<Object, Unit> callback, ElementsNode node) {
        // The callback receives null, and only once the right PIN is entered.
        showNode(() -> callback.invoke(null), node);
    }

    @Override
    public void showSubscriptionPopup(ArrayList<?> coreServices, Function0<Unit> action) {
        // The subscription popup is the same accept/cancel list that setItems shows.
        setItems(coreServices, action);
    }

    @Override
    public void onActionSelected(ElementsSelectAction.Type type) {
        // Only logs the type.
        onSelectActionType(type);
    }

    @Override
    public void onBookmarkExcluded() {
        showMessage(R.string.select_action_bookmark_excluded);
    }

    @Override
    public void showEventEnded() {
        showMessage(R.string.select_action_event_ended);
    }

    @Override
    public void showAdultContentDisabled() {
        showMessage(R.string.select_action_adult_content_disabled);
    }

    @Override
    public void showChannelNotAvailable() {
        showMessage(R.string.select_action_channel_not_available);
    }

    @Override
    public void showError() {
        showMessage(R.string.select_action_error);
    }

    private void showMessage(int messageId) {
        // The toast is not kept in dialog, so dismissDialog does not close it.
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    private void showDialog(AlertDialog.Builder builder) {
        // Closes the previous dialog first, so the field never loses track of one that is still
        // open.
        dismissDialog();
        dialog = builder.show();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so that later calls do nothing until a new dialog is shown.
            dialog = null;
        }
    }
}
