/*
 * Runs bulk operations (delete, cancel, protect, unprotect) on a list of recordings in the
 * background. showConfirmation asks the user first and, on OK, starts a BulkDeleteRecordingsTask
 * for DELETE or CANCEL. protectRecordings and unprotectRecordings start a
 * BulkSetRecordingsProtection task directly. Each task opens a progress dialog in its constructor
 * and splits the list into LinkedRecordingParent entries and other recordings in doInBackground,
 * calling the recording repository for each group. onPostExecute closes the progress dialog, shows
 * a result dialog only if the fragment is resumed, and then tells the optional listener of success
 * or failure.
 */
package tv.mirada.iris.android.televisa.pvr;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import tv.mirada.iris.android.androidcomponents.common.ConfirmDialogFragment;
import tv.mirada.iris.android.androidcomponents.utility.UIPopupHelperKt;
import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent;
import tv.mirada.iris.android.androidinterface.model.Recording;
import tv.mirada.iris.android.androidinterface.model.RecordingEntity;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.RecordingRepository;
import tv.mirada.iris.android.androidinterface.service.Service;
import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * Contains helper methods to perform recording bulk actions. Actions are performed asynchronously, showing a progress
 * dialog and finally a result dialog.
 */
public class RecordingBulkActionsHelper {

    /**
     * Handles both DELETE and CANCEL. The action given at construction only changes how parent
     * recordings are handled; plain recordings are passed to deleteRecordingsAndFiles in either
     * case.
     */
    public static class BulkDeleteRecordingsTask extends AsyncTask<List<RecordingEntity>, Void, Boolean> {

        public final Fragment fragment;
        public final AlertDialog progressDialog;
        public final OnRecordingActionCompletionListener listener;
        public final Action action;

        public BulkDeleteRecordingsTask(final Fragment fragment, final Action action, final OnRecordingActionCompletionListener listener){
            this.fragment = fragment;
            // The progress dialog appears as soon as the task is constructed, before execute is
            // called, and only onPostExecute dismisses it.
            this.progressDialog = UIPopupHelperKt.showProgressDialog(fragment);
            this.action = action;
            this.listener = listener;
        }

        @Override
        public final Boolean doInBackground(final List<RecordingEntity>... params) {
            Service service = AndroidIrisInterface.recordingService;
            // Only the first list passed to execute is read. For an empty list both groups stay
            // empty, no service call is made and the result is true.
            final List<RecordingEntity> recordings = params[0];

            final List<RecordingEntity> plainRecordings = new ArrayList<>();
            final List<LinkedRecordingParent> parentRecordings = new ArrayList<>();
            for (RecordingEntity recording : recordings) {
                if (recording instanceof LinkedRecordingParent) {
                    parentRecordings.add((LinkedRecordingParent) recording);
                } else {
                    plainRecordings.add(recording);
                }
            }

            Result r = null;
            // All plain recordings go out in one call on a copy of the list. An empty group counts
            // as success without a call, so a list of only parents is judged on the parents alone.
            boolean plainRecordingsSuccess = plainRecordings.size() > 0 ? ((RecordingRepository) service).deleteRecordingsAndFiles(new ArrayList<>(plainRecordings), false).isSuccessful() : true;
            boolean parentRecordingsSuccess = true;

            if (parentRecordings.size() > 0) {
                switch (action) {
                    case DELETE:
                        // All parents are deleted in one batch call, and r keeps that result for
                        // the check after the switch.
                        r = ((RecordingRepository) service).deleteRecordingsAndFiles(new ArrayList<RecordingEntity>(parentRecordings), false);
                        break;
                    // Each parent is switched off and updated on its own. Any failed update marks
                    // the parent group as failed.
                    case CANCEL:
                        for (LinkedRecordingParent parent : parentRecordings) {
                            // The caller's own parent object is changed here, not a copy, so it
                            // stays inactive even if the following update fails.
                            parent.active = false;
                            r = ((RecordingRepository) service).linkRecordings(parent, new ArrayList<RecordingEntity>(), parent.isProtected);
                            parentRecordingsSuccess &= r != null && r.isSuccessful();
                        }
                        break;
                }
                // r is now the DELETE result or the last CANCEL update, and a null r counts as
                // failure. Example: three parents where the second update fails leaves the
                // accumulated flag false, even though the last r succeeded.
                parentRecordingsSuccess = parentRecordingsSuccess && r != null && r.isSuccessful();
            }

            // The action succeeds only when both groups succeed. For example, plain deletes that
            // succeed plus one failed parent give false and the error dialog.
            return plainRecordingsSuccess && parentRecordingsSuccess;
        }

        @Override
        public final void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // The progress dialog is dismissed before the resumed check, so it also closes when
            // the fragment is paused.
            UIPopupHelperKt.dismissDialog(progressDialog);

            // The result dialog is shown only while the fragment is resumed. The listener is told
            // either way.
            if (fragment.isResumed()) {
                Integer resultDialogTitleRes = null;
                Integer resultDialogMessageRes = null;
                // A null result is handled as failure. Both DELETE and CANCEL failures use the
                // same bulk-delete error title and message.
                if(success != null && success){
                    switch(action) {
                        case DELETE:
                            resultDialogTitleRes = R.string.recordings_bulk_delete_dialog_success;
                            break;
                        case CANCEL:
                            resultDialogTitleRes = R.string.recordings_bulk_cancel_dialog_success;
                            break;
                    }
                }else{
                    resultDialogTitleRes = R.string.iris_error_pvr_delete_recordings_bulk;
                    resultDialogMessageRes = R.string.iris_error_pvr_delete_recordings_bulk_code;
                }

                // The result dialog goes into the child fragment manager, and its OK callback does
                // nothing.
                UIPopupHelperKt.showResultDialog(fragment.getChildFragmentManager(), resultDialogTitleRes,
                        resultDialogMessageRes, okPressed -> {
                        });
            }
            // The listener is optional and is called after any result dialog has been requested.
            if (listener != null) {
                if (success != null && success)
                    listener.onActionSuccess();
                else
                    listener.onActionFailure();
            }
        }
    }




    /**
     * Sets or clears protection on every recording in the list. The protect flag is fixed at
     * construction, and the work is done on clones of each entry rather than on the caller's
     * objects.
     */
    public static class BulkSetRecordingsProtection extends AsyncTask<List<RecordingEntity>, Void, Boolean> {

        public final boolean protect;
        public final Fragment fragment;
        public final AlertDialog progressDialog;
        public final OnRecordingActionCompletionListener listener;

        public BulkSetRecordingsProtection(final Fragment fragment, final boolean protect, final OnRecordingActionCompletionListener listener){
            this.protect = protect;
            this.fragment = fragment;
            this.listener = listener;
            this.progressDialog = UIPopupHelperKt.showProgressDialog(fragment);
        }

        @Override
        public final Boolean doInBackground(final List<RecordingEntity>... params) {

            Service s = AndroidIrisInterface.recordingService;
            // Any exception in this block, such as a failed clone or a cast of a plain entry to
            // Recording, is printed and the task returns false, so the listener sees a failure.
            try {
                final List<RecordingEntity> recordings = params[0];

                final List<RecordingEntity> plainRecordings = new ArrayList<>();
                final List<LinkedRecordingParent> parentRecordings = new ArrayList<>();
                for (RecordingEntity recording : recordings) {
                    if (recording instanceof LinkedRecordingParent) {
                        parentRecordings.add((LinkedRecordingParent) recording.clone());
                    } else {
                        plainRecordings.add((RecordingEntity) recording.clone());
                    }
                }

                boolean plainRecordingsSuccess = true;
                for (RecordingEntity recording : plainRecordings) {
                    // Plain recordings are updated one at a time. &= still evaluates the right
                    // side, so after one failure the remaining recordings are still attempted and
                    // the group ends as false.
                    plainRecordingsSuccess &= ((RecordingRepository) s).setRecordingProtected((Recording) recording, protect).isSuccessful();
                }
                boolean parentRecordingsSuccess = true;

                if (parentRecordings.size() > 0) {
                    List<String> levels = new ArrayList<>();
                    levels.add("pro");
                    levels.add("wat");

                    // All parent clones are sent in one updateRecordings call with an empty second
                    // list and the protect flag.
                    Result r2 = ((RecordingRepository) s).updateRecordings(new ArrayList<>(parentRecordings), new ArrayList<RecordingEntity>(), protect);
                    parentRecordingsSuccess = r2.isSuccessful();
                }
                return plainRecordingsSuccess && parentRecordingsSuccess;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public final void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            UIPopupHelperKt.dismissDialog(progressDialog);

            // These final locals are assigned only inside the resumed branch, which is the only
            // place they are read.
            final Integer resultDialogTitleRes;
            final Integer resultDialogMessageRes;

            if (fragment.isResumed()) {
                if (protect) {
                    resultDialogTitleRes = success != null && success ?
                            R.string.recordings_bulk_protect_dialog_success :
                            R.string.iris_error_pvr_protect_recordings_bulk;
                    // On success the message is null, so the dialog shows only a title.
                    resultDialogMessageRes = success != null && success ?
                            null :
                            R.string.iris_error_pvr_protect_recordings_bulk_code;
                } else {
                    resultDialogTitleRes = success != null && success ?
                            R.string.recordings_bulk_unprotect_dialog_success :
                            R.string.iris_error_pvr_unprotect_recordings_bulk;
                    resultDialogMessageRes = success != null && success ?
                            null :
                            R.string.iris_error_pvr_unprotect_recordings_bulk_code;
                }

                UIPopupHelperKt.showResultDialog(fragment.getChildFragmentManager(), resultDialogTitleRes ,
                        resultDialogMessageRes, okPressed -> {
                        });
            }
            if (listener != null) {
                if (success != null && success)
                    listener.onActionSuccess();
                else
                    listener.onActionFailure();
            }
        }
    }


    /**
     * Callback that can be used to report the success of a bulk recording action.
     */
    public interface OnRecordingActionCompletionListener {
        /**
         * Called when the recording bulk action finished successfully.
         */
        void onActionSuccess();
        /**
         * Called when the recording bulk action finished with errors.
         */
        void onActionFailure();
    }


    /*****************
     * RECORDING BULK ACTIONS
     *****************/



    public static void protectRecordings(final Fragment fragment, final ArrayList<RecordingEntity> recordings, final OnRecordingActionCompletionListener listener) {
        // Protects the recordings at once, with no confirmation step.
        BulkSetRecordingsProtection task = new BulkSetRecordingsProtection(fragment, true, listener);
        task.execute(recordings);
    }


    /**
     * Clears protection at once, with no confirmation step.
     */
    public static void unprotectRecordings(final Fragment fragment, final ArrayList<RecordingEntity> recordings, final OnRecordingActionCompletionListener listener) {
        BulkSetRecordingsProtection task = new BulkSetRecordingsProtection(fragment, false, listener);
        task.execute(recordings);
    }


    /**
     * Actions that can be performed on a set of recordings
     */
    public enum Action {
        DELETE,             // Delete one or several plain recordings or recording parents
        CANCEL,             // Cancel recordings (singular and parents)

    }

    /**
     * Helper method that shows a confirmation dialog for an action that affects a collection of recordings.
     */
    public static void showConfirmation(final Fragment fragment, final List<RecordingEntity> recordings,
                                                    final Action action, final OnRecordingActionCompletionListener listener){

        // Both current Action values set the texts; the default branch leaving them null cannot be
        // reached with these two values.
        final String dialogTitle;
        final String dialogMessage;
        switch (action) {
            case DELETE:
                dialogTitle = fragment.getString(R.string.recordings_bulk_delete_dialog_title);
                dialogMessage = fragment.getString(R.string.recordings_bulk_delete_dialog_confirmation);
                break;
            case CANCEL:
                dialogTitle = fragment.getString(R.string.recordings_bulk_cancel_dialog_title);
                dialogMessage = fragment.getString(R.string.recordings_bulk_cancel_dialog_confirmation);
                break;
            default:
                dialogTitle = null;
                dialogMessage = null;
                break;
        }

        final ConfirmDialogFragment confirmationDialog = new ConfirmDialogFragment();
        final Bundle bundle = new Bundle();
        // The dialog receives its text through the arguments bundle under these two keys.
        bundle.putString("confirm-msg", dialogMessage);
        bundle.putString("confirm-title", dialogTitle);
        confirmationDialog.setArguments(bundle);
        confirmationDialog.setArguments(bundle);
        confirmationDialog.listener = new ConfirmDialogFragment.ConfirmDialogListener() {
            @Override
            public void onConfirmed(boolean okPressed) {
                // Choosing cancel starts no task and never calls the listener, so the listener
                // hears only about confirmed actions.
                if (okPressed) {
                    switch (action) {
                        case DELETE:
                            RecordingBulkActionsHelper.BulkDeleteRecordingsTask deleteRecordingsTask =
                                    new RecordingBulkActionsHelper.BulkDeleteRecordingsTask(
                                            fragment, action, listener);
                            deleteRecordingsTask.execute(recordings);
                            break;
                        case CANCEL:
                            // CANCEL reuses the delete task, which branches on the action it is
                            // given.
                            RecordingBulkActionsHelper.BulkDeleteRecordingsTask cancelRecordingsTask =
                                    new RecordingBulkActionsHelper.BulkDeleteRecordingsTask(
                                            fragment, action, listener);
                            cancelRecordingsTask.execute(recordings);
                            break;
                    }
                }
            }
        };
        // The confirmation uses the fragment's own fragment manager, while result dialogs use the
        // child fragment manager.
        confirmationDialog.show(fragment.getFragmentManager(), null);

    }
}
