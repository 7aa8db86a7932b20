/*
 * Builds the dialog shown after recording operations (schedule, stop, delete, protect, unprotect,
 * edit). Each method picks a title, message and code string resource from a Result and passes them
 * to an ErrorDialogFragment factory. Before creating the fragment, every method writes a styling
 * number into the static ErrorDialogFragment.styling field, so that field holds whatever the most
 * recent call set. The schedule and edit methods resolve messages to strings through the calling
 * Fragment; the others pass resource ids. Only the schedule method asks the DeviceRepository for
 * the active PVR and names it when more than one PVR exists.
 */
package tv.mirada.iris.android.androidcomponents.utility;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.comms.recordings.RecordingsError;
import tv.mirada.iris.android.androidinterface.comms.recordings.TvRecord;
import tv.mirada.iris.android.androidinterface.model.Device;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.DeviceRepository;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.assembler.Assemblers;
import tv.mirada.iris.uiframework.utils.ErrorDialogFragment;

import unnamed.DialogStyling;

public abstract class RecordingErrorsHelper {

    /**
     * The checks run in a fixed order: a past non-periodical interval, then a 400 status, then
     * conflict data, then any other failure. A result that is not a failure, including a null
     * result, falls through to the success message. Whenever result.data is non-null and reaches
     * the conflict test it must be a TvRecord, or the cast throws.
     */
    public static ErrorDialogFragment createScheduleRecordingErrorDialog(final Fragment fragment, Result result) {
        Integer title = null;
        String msg = null;
        Integer code = null;

        // check if several pvrs are available
        boolean showCurrentPvr = false;

        // The active PVR is read once, outside the try, and reused by every branch that names the
        // device.
        final Device storageDevice = ((DeviceRepository) AndroidIrisInterface.deviceRepository).getActivePvr();
        // If listing PVRs throws, showCurrentPvr stays false and every message uses the variant
        // without a device name. A list of size 1 also gives false; size 2 gives true.
        try {
            if (((DeviceRepository) AndroidIrisInterface.deviceRepository).getPvrs().getItems().size() > 1) {
                showCurrentPvr = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result != null && result.error == RecordingsError.INTERVAL_PAST_SCHEDULE_NOT_PERIODICAL) {
            // The name is inserted only when several PVRs exist and the active one has a non-empty
            // name; the same four-part test guards each "_with_pvr" message below.
            if (showCurrentPvr && storageDevice != null && storageDevice.name != null && storageDevice.name.length() > 0) {
                msg = fragment.getString(R.string.iris_error_pvr_schedule_recording_past_with_pvr, storageDevice.name);
            } else {
                msg = fragment.getString(R.string.iris_error_pvr_schedule_recording_past);
            }
            code = R.string.iris_error_pvr_schedule_recording_past_code;
        } else if (result != null && result.statusCode == 400) {
            msg = fragment.getString(R.string.iris_warning_pvr_ongoing_lower_duration);
            code = R.string.iris_warning_pvr_ongoing_lower_duration_code;
        } else if (result != null && result.data != null && ((TvRecord) result.data).getConflictDetection() != null) {
            if (showCurrentPvr && storageDevice != null && storageDevice.name != null && storageDevice.name.length() > 0) {
                msg = fragment.getString(R.string.iris_warning_rec_scheduled_create_conflict_with_pvr, storageDevice.name);
            } else {
                msg = fragment.getString(R.string.iris_warning_rec_scheduled_create_conflict);
            }

            code = R.string.iris_warning_rec_scheduled_create_conflict_code;
        } else if (result != null && !result.isSuccess()) {
            // Only when quota is exhausted and the impulse use case is active does the method
            // build the fragment itself, with a cancel button and a listener. It returns early, so
            // the later styling 6 assignment is skipped and styling 5 remains set.
            if (result != null && result.error == RecordingsError.NPVR_NO_FREE_QUOTA
                    && Assemblers.useCaseAssembler.getImpulseUseCase().isActive()) {
                // styling
                ErrorDialogFragment.styling = new DialogStyling(5);
                // title
                title = R.string.recordings_not_enough_space_dialog_title;
                // msg
                msg = fragment.getString(R.string.recordings_not_enough_space_dialog_message);

                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                Bundle bundle = new Bundle();
                // A null message or title is left out of the bundle rather than stored.
                if (msg != null) {
                    bundle.putString("error-msg", msg);
                }
                if (title != null){
                    bundle.putInt("title-res", title);
                }

                bundle.putBoolean("button-cancel", true);
                errorFragment.setArguments(bundle);

                errorFragment.listener = new RecordingDialogListener(fragment, 1);

                return errorFragment;
            } else {
                // Quota exhausted while the use case is inactive sets a title and a different
                // message but no code, so this dialog carries no error code.
                if (result != null && result.error == RecordingsError.NPVR_NO_FREE_QUOTA) {
                    // title
                    title = R.string.recordings_not_enough_space_dialog_title;
                    // msg
                    msg = fragment.getString(R.string.recordings_not_enough_space_impulse_inactive_dialog_message);
                } else {
                    // default error message
                    if (showCurrentPvr && storageDevice != null && storageDevice.name != null && storageDevice.name.length() > 0) {
                        msg = fragment.getString(R.string.iris_error_pvr_schedule_recording_with_pvr, storageDevice.name);
                    } else {
                        msg = fragment.getString(R.string.iris_error_pvr_schedule_recording);
                    }
                    code = R.string.iris_error_pvr_schedule_recording_code;
                }
            }
        } else {
            // default success message
            if (showCurrentPvr && storageDevice != null && storageDevice.name != null && storageDevice.name.length() > 0) {
                msg = fragment.getString(R.string.recordings_create_dialog_success_with_pvr, storageDevice.name);
            } else {
                msg = fragment.getString(R.string.recordings_create_dialog_success);
            }
            // Apart from the quota branches, only success messages get a title; error and warning
            // branches leave title null.
            title = R.string.recordings_create_dialog_title;
        }

        // styling
        ErrorDialogFragment.styling = new DialogStyling(6);

        // This factory takes an already resolved string, unlike the resource-id factory used by
        // the other methods.
        return ErrorDialogFragment.newInstanceWithMessage(title, msg, null, code);
    }

    /**
     * action is read only on success, and the switch keys on its ordinal, so reordering the
     * RecordingHelper.Action constants changes which message is chosen. Ordinals 2 and 14 share
     * the delete title and message, 15 gets the series message, and anything else gets the plain
     * stop message.
     */
    public static ErrorDialogFragment createStopRecordingDialog(Result result, RecordingHelper.Action action) {
        Integer title = null;
        Integer msg = null;
        Integer code = null;

        if (result != null && result.isSuccess()) {
            title = R.string.recordings_stop_dialog_title;
            switch (action.ordinal()) {
                case 2:
                case 14:
                    title = R.string.recordings_delete_dialog_title;
                    msg = R.string.recordings_delete_dialog_success;
                    break;
                case 15:
                    msg = R.string.recordings_stop_series_dialog_success;
                    break;
                default:
                    msg = R.string.recordings_stop_dialog_success;
                    break;
            }
        } else if (result != null && result.error == RecordingsError.RECORDING_UPDATED_FROM_ANOTHER_DEVICE) {
            msg = R.string.iris_warning_concurrent_modification;
            code = R.string.iris_warning_concurrent_modification_code;
        } else {
            msg = R.string.iris_error_pvr_stop_recording;
            code = R.string.iris_error_pvr_edit_recording_code;
        }

        // styling
        ErrorDialogFragment.styling = new DialogStyling(2);

        return ErrorDialogFragment.newInstanceWithResources(title, msg, null, code);
    }

    /**
     * Takes no input and always yields the same delete-failure message and code, with no title.
     */
    public static ErrorDialogFragment createDeleteRecordingErrorDialog() {
        // msg
        Integer msg = R.string.iris_error_pvr_delete_recording;
        Integer code = R.string.iris_error_pvr_delete_recording_code;

        // styling
        ErrorDialogFragment.styling = new DialogStyling(8);

        return ErrorDialogFragment.newInstanceWithResources(null, msg, null, code);
    }

    /**
     * Message and code start as the protection-failure pair, so a null result and any failure
     * other than concurrent modification keep them. Success clears the code and adds a title.
     */
    public static ErrorDialogFragment createProtectRecordingDialog(Result result) {
        Integer title = null;
        Integer msg = R.string.iris_error_pvr_protect_recording;
        Integer code = R.string.iris_error_pvr_protect_recording_code;

        if (result != null && result.isSuccess()) {
            title = R.string.recordings_protection_dialog_title;
            msg = R.string.recordings_protection_dialog_success;
            code = null;
        } else if (result != null && result.error == RecordingsError.RECORDING_UPDATED_FROM_ANOTHER_DEVICE) {
            msg = R.string.iris_warning_concurrent_modification;
            code = R.string.iris_warning_concurrent_modification_code;
        }

        // styling
        ErrorDialogFragment.styling = new DialogStyling(1);

        return ErrorDialogFragment.newInstanceWithResources(title, msg, null, code);
    }

    /**
     * Same shape as createProtectRecordingDialog, with the unprotect strings, the shared
     * protection title and styling 7.
     */
    public static ErrorDialogFragment createUnprotectRecordingDialog(Result result) {
        Integer title = null;
        Integer msg = R.string.iris_error_pvr_unprotect_recording;
        Integer code = R.string.iris_error_pvr_unprotect_recording_code;

        if (result != null && result.isSuccess()) {
            title = R.string.recordings_protection_dialog_title;
            msg = R.string.recordings_unprotection_dialog_success;
            code = null;
        } else if (result != null && result.error == RecordingsError.RECORDING_UPDATED_FROM_ANOTHER_DEVICE) {
            msg = R.string.iris_warning_concurrent_modification;
            code = R.string.iris_warning_concurrent_modification_code;
        }

        // styling
        ErrorDialogFragment.styling = new DialogStyling(7);

        return ErrorDialogFragment.newInstanceWithResources(title, msg, null, code);
    }

    /**
     * Success counterpart of createDeleteRecordingErrorDialog: a title and a message but no code.
     */
    public static ErrorDialogFragment createDeleteRecordingSuccessDialog() {
        // title and msg
        Integer title = R.string.recordings_delete_dialog_title;
        Integer msg = R.string.recordings_delete_dialog_success;

        // styling
        ErrorDialogFragment.styling = new DialogStyling(4);

        return ErrorDialogFragment.newInstanceWithResources(title, msg, null, null);
    }

    /**
     * Every message here is the plain variant without a PVR name. Concurrent modification is
     * checked before conflict data, so it wins when both apply. Success is tested only after the
     * error checks, and unlike the schedule method a null result lands in the final edit-failure
     * branch.
     */
    public static ErrorDialogFragment createEditRecordingErrorDialog(Fragment fragment, Result result) {
        Integer title = null;
        String msg = null;
        Integer code = null;

        if (result != null && result.error == RecordingsError.INTERVAL_PAST_SCHEDULE_NOT_PERIODICAL) {
            msg =  fragment.getString(R.string.iris_error_pvr_schedule_recording_past);
            code = R.string.iris_error_pvr_schedule_recording_past_code;
        } else if (result != null && result.statusCode == 400) {
            msg = fragment.getString(R.string.iris_warning_pvr_ongoing_lower_duration);
            code = R.string.iris_warning_pvr_ongoing_lower_duration_code;
        } else if (result != null && result.error == RecordingsError.RECORDING_UPDATED_FROM_ANOTHER_DEVICE) {
            msg = fragment.getString(R.string.iris_warning_concurrent_modification);
            code = R.string.iris_warning_concurrent_modification_code;
        } else if (result != null && result.data != null && ((TvRecord) result.data).getConflictDetection() != null) {
            msg = fragment.getString(R.string.iris_warning_rec_scheduled_create_conflict);
            code = R.string.iris_warning_rec_scheduled_create_conflict_code;
        } else if (result != null && result.isSuccess()) {
            title = R.string.recordings_modify_dialog_title;
            msg = fragment.getString(R.string.recordings_modify_dialog_success);
            code = null;
        } else {
            msg = fragment.getString(R.string.iris_error_pvr_edit_recording);
            code = R.string.iris_error_pvr_edit_recording_code;
        }

        // styling
        ErrorDialogFragment.styling = new DialogStyling(3);

        return ErrorDialogFragment.newInstanceWithMessage(title, msg, null, code);
    }
}
