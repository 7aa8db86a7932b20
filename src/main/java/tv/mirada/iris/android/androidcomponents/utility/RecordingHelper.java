/*
 * Builds the recording parts of the UI: lists of option elements, each a label plus an Action, for
 * a recording's options dialog, and drawable resource IDs for recording status icons.
 * getRecordingOptions picks a branch from the exact class of the active PVR device and the kind of
 * entity. It then calls the add*Option helpers, and each helper appends one labelled element to
 * the caller's list when its condition holds, so the order of calls sets the order of buttons.
 * getRecordingStatusIcon finds the recording entity for a delivery or content through the static
 * repositories on AndroidIrisInterface and passes it to getRecordingIcon.
 * showRecordingOptionsDialog gives an entity, its linked parent and a listener to
 * RecordingOptionsDialogFragment and shows it.
 */
package tv.mirada.iris.android.androidcomponents.utility;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.mirada.iris.android.androidcomponents.recording.RecordingOptionsDialogFragment;
import tv.mirada.iris.android.androidinterface.model.Content;
import tv.mirada.iris.android.androidinterface.model.ContentDelivery;
import tv.mirada.iris.android.androidinterface.model.Device;
import tv.mirada.iris.android.androidinterface.model.Event;
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent;
import tv.mirada.iris.android.androidinterface.model.NPVR;
import tv.mirada.iris.android.androidinterface.model.PVR;
import tv.mirada.iris.android.androidinterface.model.Recording;
import tv.mirada.iris.android.androidinterface.model.RecordingEntity;
import tv.mirada.iris.android.androidinterface.model.ScheduledRecording;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.DeviceRepository;
import tv.mirada.iris.android.androidinterface.service.RecordingRepository;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.shared.delivery.DeliveryOTTModule;

/**
 * Holds only static helpers and keeps no state; methods that need the active PVR or a repository
 * read it again from AndroidIrisInterface on each call.
 */
public class RecordingHelper {
    /**
     * One entry of an options menu: the label shown to the user and the Action the dialog
     * dispatches when that entry is picked.
     */
    public static class RecordingOptionElement {
        public final String text;
        public final Action action;

        public RecordingOptionElement(final String text, final Action action) {
            this.text = text;
            this.action = action;
        }

        /**
         * Returns the label, so a list adapter that renders items through toString shows the
         * button text.
         */
        @Override
        public final String toString() {
            return text;
        }
    }

    /**
     * Selects which rule set getRecordingIcon applies; getRecordingStatusIcon picks RECORDED for a
     * Recording and GENERAL otherwise, and GENERAL is the style that falls back to a future icon
     * when no other state applies.
     */
    public enum IconStyle {
        SCHEDULED,
        RECORDED,
        GENERAL
    }

    public enum IconSize {
        SMALL,
        BIG
    }

    /**
     * Action codes carried by option elements; EMPTY is the value showRecordingOptionsDialog puts
     * in the dialog's static defaultAction before showing it.
     */
    public enum Action {
        RECORD,
        STOP,
        DELETE,
        CANCEL,
        MODIFY,
        RESOLVE,
        PROTECT,
        UNPROTECT,
        UNSCHEDULE,
        RESCHEDULE,
        RECORD_SERIES,
        RECORD_SERIES_FROM_THIS_EPISODE,
        RECORD_SERIES_FROM_LAST_SEASON,
        RECORD_SERIES_FROM_CURRENT_SEASON,
        STOP_SERIES,
        STOP_PERIODIC,
        DELETE_SERIES,
        DELETE_SEASON,
        DELETE_PERIODIC,
        EMPTY
    }

    /**
     * Appends DELETE unless the list already holds one, so calling it after addDeleteOngoingOption
     * never yields two delete buttons; a null entity adds nothing.
     */
    public static void addDeleteOption(final FragmentActivity activity, final RecordingEntity entity,
                                        final ArrayList<RecordingOptionElement> options) {
        if (entity != null && !containsAction(options, Action.DELETE)) {
            options.add(
                    new RecordingOptionElement(
                            activity.getResources().getString(R.string.button_text_delete_recording), Action.DELETE));
        }
    }

    /**
     * Adds DELETE only for an ongoing entity and does not check for duplicates; callers run it
     * before addDeleteOption so that the later call finds the entry and skips.
     */
    public static void addDeleteOngoingOption(final FragmentActivity activity, final RecordingEntity entity,
                                               final ArrayList<RecordingOptionElement> options) {
        if (entity != null && entity.isOngoing()) {
            options.add(
                    new RecordingOptionElement(
                            activity.getResources().getString(R.string.button_text_delete_recording), Action.DELETE));
        }
    }

    /**
     * Linear scan comparing enum identity; an empty list gives false.
     */
    private static boolean containsAction(final ArrayList<RecordingOptionElement> options, final Action action) {
        for (RecordingOptionElement option : options) {
            if (option.action == action) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds DELETE_SERIES with no condition and no duplicate check, so each caller decides whether
     * it applies.
     */
    public static void addDeleteSeriesOption(final FragmentActivity activity, final ArrayList<RecordingOptionElement> options) {
        options.add(new RecordingOptionElement(activity.getResources().getString(R.string.button_text_delete_series_recording),
                        Action.DELETE_SERIES));
    }

    /**
     * Builds the menu for one recording or schedule in three tiers: a locked entity gets only
     * delete and protect/unprotect, a series member also gets modify, stop-series and resolve, and
     * any other entity gets the same without stop-series. entity must be non-null because locked
     * is read directly. Example: an unlocked, ongoing, unprotected series episode whose status is
     * not 3, with a periodic parent and no conflict, gives DELETE, PROTECT, MODIFY, STOP_SERIES.
     */
    public static void addEntityOptions(final FragmentActivity activity, final RecordingEntity entity,
                                         final RecordingEntity parentEntity,
                                         final ArrayList<RecordingOptionElement> options) {
        if (entity.locked) {
            addDeleteOption(activity, entity, options);
            addProtectOption(activity, entity, options);
        } else if (entity.isPartOfSeries()) {
            // Stop-series is decided by the parent and only when the parent is a
            // LinkedRecordingParent; otherwise null is passed and addStopSeriesOption adds
            // nothing.
            LinkedRecordingParent linkedRecordingParent = parentEntity instanceof LinkedRecordingParent ?
                    (LinkedRecordingParent)parentEntity :
                    null;

            addDeleteOngoingOption(activity, entity, options);
            addDeleteOption(activity, entity, options);
            addProtectOption(activity, entity, options);
            addModifyOption(activity, entity, options);
            addStopSeriesOption(activity, linkedRecordingParent, options);
            addResolveOption(activity, entity, options);
        } else {
            addDeleteOngoingOption(activity, entity, options);
            addDeleteOption(activity, entity, options);
            addProtectOption(activity, entity, options);
            addModifyOption(activity, entity, options);
            addResolveOption(activity, entity, options);
        }
    }

    /**
     * MODIFY is offered for any ScheduledRecording, for an ongoing entity, or for a periodic
     * LinkedRecordingParent that is not itself part of a series.
     */
    public static void addModifyOption(final FragmentActivity activity, final RecordingEntity entity,
                                        final ArrayList<RecordingOptionElement> options) {
        if (entity != null
                && (entity instanceof ScheduledRecording
                    || entity.isOngoing()
                    || (entity instanceof LinkedRecordingParent && entity.periodic && !entity.isPartOfSeries()))) {
            options.add(
                    new RecordingOptionElement(
                            activity.getResources().getString(R.string.button_text_modify_record), Action.MODIFY));
        }
    }

    /**
     * Shows the opposite of the current flag: a protected entity gets UNPROTECT and any other gets
     * PROTECT; null entities and entities with status 3 get neither.
     */
    public static void addProtectOption(final FragmentActivity activity, final RecordingEntity entity,
                                         final ArrayList<RecordingOptionElement> options) {
        if (entity != null && entity.status != 3) {
            if (entity.isProtected) {
                options.add(
                        new RecordingOptionElement(
                                activity.getResources().getString(R.string.button_text_unprotect_record), Action.UNPROTECT));
            } else {
                options.add(
                        new RecordingOptionElement(
                                activity.getResources().getString(R.string.button_text_protect_record), Action.PROTECT));
            }
        }
    }

    /**
     * RESOLVE appears only when hasConflict reports a conflict.
     */
    public static void addResolveOption(final FragmentActivity activity, final RecordingEntity entity,
                                         final ArrayList<RecordingOptionElement> options) {
        if (entity != null && entity.hasConflict()) {
            options.add(
                    new RecordingOptionElement(
                            activity.getResources().getString(R.string.button_text_resolve_conflict), Action.RESOLVE));
        }
    }

    /**
     * Both stop helpers test only the periodic flag and differ only in label and Action, so the
     * caller's choice of helper decides whether the user sees STOP_PERIODIC or STOP_SERIES.
     */
    public static void addStopPeriodicOption(final FragmentActivity activity, final RecordingEntity entity,
                                              final ArrayList<RecordingOptionElement> options) {
        if (entity != null && entity.periodic) {
            options.add(
                    new RecordingOptionElement(
                            activity.getResources().getString(R.string.button_text_stop_periodic_recording), Action.STOP_PERIODIC));
        }
    }

    /**
     * Callers pass either an episode's series parent or the periodic parent itself, so periodic is
     * read at the series level.
     */
    public static void addStopSeriesOption(final FragmentActivity activity, final RecordingEntity entity,
                                            final ArrayList<RecordingOptionElement> options) {
        if (entity != null && entity.periodic) {
            options.add(
                    new RecordingOptionElement(
                            activity.getResources().getString(R.string.button_text_stop_series_recording), Action.STOP_SERIES));
        }
    }

    /**
     * Gets the recording status icon for the given ContentDelivery and Content.
     *
     * @param contentDelivery the ContentDelivery to get the icon for.
     * @param content the Content to get the icon for.
     * @return the resource ID of the icon to show, or null if there is none.
     */
    public static Integer getRecordingStatusIcon(ContentDelivery contentDelivery, Content content) {
        // Both repositories come from the static AndroidIrisInterface fields and are cast to the
        // concrete types whose query methods are called below.
        DeviceRepository deviceRepository = (DeviceRepository) AndroidIrisInterface.deviceRepository;
        RecordingRepository recordingRepository = (RecordingRepository) AndroidIrisInterface.recordingService;

        // recordingEntity stays null unless a direct recording or a linked series parent is found;
        // isFutureSeriesEpisode is the fallback that leads to the double future icon.
        RecordingEntity recordingEntity = null;
        boolean isFutureSeriesEpisode = false;
        boolean scheduled;

        // Only events that have not ended are checked against the active PVR's recordings; ended
        // events and non-event deliveries go straight to the series and season lookup further
        // down.
        if (Event.class.isInstance(contentDelivery) && !((Event)contentDelivery).isEnded()) {
                //Try to find if the event, or its parent series, is scheduled for recording.
                List<? extends RecordingEntity> recordings;
                Device device = deviceRepository.getActivePvr();
                // With no active PVR, recordings stays null and the branch below also finds no
                // device, so nothing is set.
                if (device != null) {
                    recordings = recordingRepository.queryRecordings(contentDelivery.id, device.id);
                } else {
                    recordings = null;
                }

                if (recordings != null && recordings.size() > 0) {

                    // The first match is used; any other recordings for the same delivery are
                    // ignored.
                    recordingEntity = recordings.get(0);
                } else { //Check if the event is a future episode in a series that is being recorded.

                    deviceRepository = (DeviceRepository) AndroidIrisInterface.deviceRepository;
                    recordingRepository = (RecordingRepository) AndroidIrisInterface.recordingService;
                    Event event = (Event)contentDelivery;

                    device = deviceRepository.getActivePvr();
                    // scheduled is true only for an event that has started, is upcoming or is
                    // live, while a PVR is active and the event has no recording of its own; it
                    // gates the search for a recording series parent.
                    scheduled = ((event.isStarted() || event.isUpcoming() || event.isLive()) && device != null
                            && recordingRepository.queryRecordings(event.id, device.id).size() == 0);

                    if (scheduled) {
                        Content eventContent = event.content;
                        String seriesId = null;

                        recordingRepository = (RecordingRepository) AndroidIrisInterface.recordingService;
                        device = ((DeviceRepository) AndroidIrisInterface.deviceRepository).getActivePvr();

                        LinkedRecordingParent linkedRecordingParent = null;

                        if (eventContent != null) {
                            // The series id comes from the event's content; without content or a
                            // series id, no parent is searched, so eventContent is non-null
                            // whenever a parent is found below.
                            seriesId = eventContent.seriesId;
                        }

                        if (seriesId != null && device != null) {
                            linkedRecordingParent = recordingRepository.findLinkedRecordingParent(seriesId, device.id);
                        }

                        // Only a periodic parent is kept; a non-periodic one is treated as no
                        // parent.
                        if (linkedRecordingParent != null && !linkedRecordingParent.periodic) {
                            linkedRecordingParent = null;
                        }

                        //If the parent series is recording, check if the event is an upcoming episode.
                        if (linkedRecordingParent instanceof LinkedRecordingParent && linkedRecordingParent.periodic) {
                            boolean episodeRecorded = false;
                            LinkedRecordingParent parent = linkedRecordingParent;

                            // Looks for a linked Recording whose delivery content id equals this
                            // event's content id and whose status is 2; such a match suppresses
                            // the future icon.
                            for (RecordingEntity entity : parent.getLinkedRecordings()) {
                                if (entity instanceof Recording) {
                                    Recording linkedRecording = (Recording) entity;

                                    if (linkedRecording.delivery != null && linkedRecording.delivery.content.id.equals(eventContent.id) && linkedRecording.status == 2) {
                                        episodeRecorded = true;
                                        break;
                                    }
                                }
                            }

                            // Only OTT events qualify. The episode counts as future when either
                            // value is null, or when sequenceNumber parsed as an integer is at
                            // least seriesTitle parsed as an integer; for example, "5" against "3"
                            // gives true and "2" against "3" gives false.
                            if (!episodeRecorded && DeliveryOTTModule.isOtt(event)) {
                                isFutureSeriesEpisode = event.content.sequenceNumber == null || parent.seriesTitle == null
                                        || Integer.valueOf(event.content.sequenceNumber) >= Integer.valueOf(parent.seriesTitle);
                            }
                        }
                    }
                }
        }

        // Whether the content has a VOD delivery
        boolean hasVod;
        // Uses the declared delivery types when present; when they are null, a non-empty
        // description counts as having VOD instead, and null content gives false.
        if (content != null && content.getDeliveryTypes() != null) {
            hasVod = content.getDeliveryTypes().contains(Content.DeliveryType.VOD);
        } else {
            hasVod = content != null && (content.description != null && !content.description.isEmpty());
        }

        // SERIES or SEASON content with no direct recording is looked up as a linked recording
        // parent, first by its own id and then by its seriesId; for a non-event delivery this
        // happens only when the content has no VOD.
        if (recordingEntity == null && content != null && content.type != null
                && (content.type.equals(Content.Type.SERIES) || content.type.equals(Content.Type.SEASON))
                && (Event.class.isInstance(contentDelivery) || !hasVod)) {
            Device device = deviceRepository.getActivePvr();
            if (device != null) {
                recordingEntity = recordingRepository.findLinkedRecordingParent(content.id, device.id);

                if (recordingEntity == null) {
                    recordingEntity = recordingRepository.findLinkedRecordingParent(content.seriesId, device.id);
                }
            }
        }

        // A found entity is drawn in RECORDED style if it is a Recording and in GENERAL style
        // otherwise; the double future icon is used only when no entity was found, and the result
        // is null when neither applies.
        Integer resIcon = null;
        if (recordingEntity != null) {
            IconStyle iconStyle = IconStyle.GENERAL;
            if (recordingEntity instanceof Recording) {
                iconStyle = IconStyle.RECORDED;
            }
            resIcon = RecordingHelper.getRecordingIcon(recordingEntity, iconStyle, null);

        } else if (isFutureSeriesEpisode) {
            resIcon = R.drawable.recording_status_double_future_icon;
        }

        return resIcon;
    }

    /**
     * Chooses the option set from the exact class of the active PVR and then from the kind of
     * entity; an active PVR is required because its class is read directly. A device whose class
     * is neither exactly PVR nor exactly NPVR gets an empty list, and an entity that matches no
     * branch also gets an empty list.
     */
    public static ArrayList<RecordingOptionElement> getRecordingOptions(final FragmentActivity context,
                                                                        final RecordingEntity entity,
                                                                        final RecordingEntity parentEntity,
                                                                        final LinkedRecordingParent linkedRecordingParent) {
        final ArrayList<RecordingOptionElement> options = new ArrayList<>();
        PVR pvrModule = (PVR)((DeviceRepository) AndroidIrisInterface.deviceRepository).getActivePvr();
        Class pvrClass = PVR.class;
        if (pvrClass.equals(pvrModule.getClass())) {
            // The checks run in order, so on a PVR a finished entity of any type gets only the
            // RESCHEDULE entry, labelled with the Record text.
            if (entity != null && entity.isFinished()) {
                options.add(new RecordingOptionElement(context.getResources().getString(R.string.button_text_record),
                        RecordingHelper.Action.RESCHEDULE));
            } else if (entity instanceof ScheduledRecording) {
                RecordingHelper.addEntityOptions(context, entity, parentEntity, options);
            } else if (entity instanceof Recording && entity.status == 1 && entity.periodic
                    && (parentEntity == null || !parentEntity.periodic)) {
                // A periodic Recording with status 1 whose parent is missing or not periodic gets
                // the same menu as a schedule, through addEntityOptions, instead of the library
                // branches below.
                RecordingHelper.addEntityOptions(context, entity, parentEntity, options);
            } else if (entity instanceof LinkedRecordingParent && entity.periodic) {
                // A periodic series parent: a locked parent or one that is part of a series gets
                // stop-series and protect, and a standalone periodic parent gets stop-periodic,
                // protect and modify.
                LinkedRecordingParent entityLinkedRecordingParent = (LinkedRecordingParent)entity;

                if (entityLinkedRecordingParent.locked) {
                    RecordingHelper.addStopSeriesOption(context, entityLinkedRecordingParent, options);
                    RecordingHelper.addProtectOption(context, entityLinkedRecordingParent, options);
                } else if (entityLinkedRecordingParent.isPartOfSeries()) {
                    RecordingHelper.addStopSeriesOption(context, entityLinkedRecordingParent, options);
                    RecordingHelper.addProtectOption(context, entityLinkedRecordingParent, options);
                } else {
                    RecordingHelper.addStopPeriodicOption(context, entityLinkedRecordingParent, options);
                    RecordingHelper.addProtectOption(context, entityLinkedRecordingParent, options);
                    RecordingHelper.addModifyOption(context, entityLinkedRecordingParent, options);
                }
            } else if (entity instanceof Recording) {
                // Locked recordings and recordings with no parent get only delete and
                // protect/unprotect.
                Recording entityRecording = (Recording)entity;

                if (entityRecording.locked) {
                    RecordingHelper.addDeleteOption(context, entityRecording, options);
                    RecordingHelper.addProtectOption(context, entityRecording, options);
                } else if (parentEntity == null) {
                    if (entityRecording.isPartOfSeries()) {
                        RecordingHelper.addDeleteOption(context, entityRecording, options);
                        RecordingHelper.addProtectOption(context, entityRecording, options);
                    } else {
                        RecordingHelper.addDeleteOption(context, entityRecording, options);
                        RecordingHelper.addProtectOption(context, entityRecording, options);
                    }
                } else if (entityRecording.isPartOfSeries()) {
                    // An episode under a series parent gets delete, protect, modify, stop-series
                    // judged on the parent, delete-season only when seriesTitle is non-empty,
                    // delete-series every time, then resolve.
                    RecordingHelper.addDeleteOngoingOption(context, entityRecording, options);
                    RecordingHelper.addDeleteOption(context, entityRecording, options);
                    RecordingHelper.addProtectOption(context, entityRecording, options);
                    RecordingHelper.addModifyOption(context, entityRecording, options);
                    RecordingHelper.addStopSeriesOption(context, parentEntity, options);

                    if (!TextUtils.isEmpty(entityRecording.seriesTitle)) {
                        options.add(
                                new RecordingOptionElement(
                                        context.getString(R.string.button_text_delete_series_season),
                                        RecordingHelper.Action.DELETE_SEASON));
                    }

                    RecordingHelper.addDeleteSeriesOption(context, options);
                    RecordingHelper.addResolveOption(context, entityRecording, options);
                } else {
                    // Any other parent is handled as periodic: the options mirror the series case
                    // but use stop-periodic and DELETE_PERIODIC in place of the season and series
                    // entries.
                    RecordingHelper.addDeleteOngoingOption(context, entityRecording, options);
                    RecordingHelper.addDeleteOption(context, entityRecording, options);
                    RecordingHelper.addProtectOption(context, entityRecording, options);
                    RecordingHelper.addModifyOption(context, entityRecording, options);
                    RecordingHelper.addStopPeriodicOption(context, parentEntity, options);
                    options.add(
                            new RecordingOptionElement(
                                    context.getResources().getString(R.string.button_text_delete_periodic_recording),
                                    RecordingHelper.Action.DELETE_PERIODIC));
                    RecordingHelper.addResolveOption(context, entityRecording, options);
                }
            }
        } else if (pvrModule.getClass().equals(NPVR.class)) {
            // On an NPVR only deletion is offered: a series episode gets delete, plus
            // delete-series when a parent is given; other recordings get nothing, a periodic
            // parent gets delete-series, and schedules go through addEntityOptions.
            if (entity instanceof Recording) {
                Recording entityRecording = (Recording)entity;

                if (entityRecording.isPartOfSeries()) {
                    RecordingHelper.addDeleteOption(context, entityRecording, options);

                    if (parentEntity != null) {
                        RecordingHelper.addDeleteSeriesOption(context, options);
                    }
                }
            } else if (entity instanceof LinkedRecordingParent && entity.periodic) {
                RecordingHelper.addDeleteSeriesOption(context, options);
            } else if (entity instanceof ScheduledRecording) {
                RecordingHelper.addEntityOptions(context, entity, parentEntity, options);
            }
        }

        return options;
    }

    /**
     * Returns a drawable id, or null when no icon applies. A LinkedRecordingParent is handled
     * first whatever the style; other entities follow the SCHEDULED/GENERAL rules or the RECORDED
     * rules. type only matters for parents, where EPISODE skips the ongoing and new checks.
     */
    public static Integer getRecordingIcon(final RecordingEntity entity, IconStyle iconStyle, Content.Type type) {
        Integer id = null;
        // Series
        if (entity instanceof LinkedRecordingParent) {
            Content.Type episodeType = Content.Type.EPISODE;
            LinkedRecordingParent linkedRecordingParent = (LinkedRecordingParent)entity;

            // A parent gets an icon only when it is periodic or RECORDED style is asked for. The
            // checks below run in priority order, each only while id is still null: ongoing, new,
            // conflict, protected, then the GENERAL future fallback.
            if (entity.periodic || iconStyle == IconStyle.RECORDED) {
                // Check for Ongoing
                if (iconStyle == IconStyle.RECORDED || type == episodeType) {
                    // Library - Episode doesn't need ongoing check
                } else {
                    // Any ongoing linked Recording marks the whole series as ongoing.
                    for (RecordingEntity linkedEntity : linkedRecordingParent.getLinkedRecordings()) {
                        if (linkedEntity instanceof Recording && linkedEntity.isOngoing()) {
                            id = R.drawable.recording_status_double_ongoing_icon;
                            break;
                        }
                    }
                }

                // Check for new
                if (id == null) {
                    if (iconStyle == IconStyle.RECORDED && type != episodeType) {
                        // Only the first linked Recording that is not ongoing and whose status is
                        // not 3 is examined: if it is unviewed the new icon is used, and in either
                        // case the scan stops there.
                        ArrayList<RecordingEntity> linkedRecordings = linkedRecordingParent.getLinkedRecordings();
                        Iterator<RecordingEntity> recordingEntityIterator = linkedRecordings.iterator();

                        while (recordingEntityIterator.hasNext()) {
                            RecordingEntity linkedEntity = recordingEntityIterator.next();
                            if (linkedEntity instanceof Recording && !linkedEntity.isOngoing() && linkedEntity.status != 3) {
                                if (!linkedEntity.viewed) {
                                    id = R.drawable.recording_status_new_icon;
                                }
                                break;
                            }
                        }
                    }
                }

                // Check for for conflicts
                if (id == null) {
                    if (iconStyle == IconStyle.SCHEDULED || iconStyle == IconStyle.GENERAL) {
                        // The first linked ScheduledRecording with a conflict gives the double
                        // conflict icon.
                        for (RecordingEntity linkedEntity : linkedRecordingParent.getLinkedRecordings()) {
                            if (linkedEntity instanceof ScheduledRecording && linkedEntity.hasConflict()) {
                                id = R.drawable.recording_status_double_conflict_icon;
                                break;
                            }
                        }
                    }
                }

                // Check protected
                if (id == null && entity.isProtected) {
                    // The protected icon is never shown while the active PVR is an NPVR; the same
                    // rule appears in each branch below.
                    Device device = ((DeviceRepository) AndroidIrisInterface.deviceRepository).getActivePvr();
                    // Protected Icon
                    if (!(device instanceof NPVR)) {
                        id = R.drawable.recording_status_protected_icon;
                    }
                }

                if (id == null) {
                    if (iconStyle == IconStyle.GENERAL) {
                        id = R.drawable.recording_status_double_future_icon;
                    }
                }
            }
            return id;
        } else if (iconStyle == IconStyle.SCHEDULED || iconStyle == IconStyle.GENERAL) {
            // For an unfinished ongoing Recording whose conflictState is neither 0 nor 2, a
            // positive conflictCount gives a conflict icon, or the double icon when alternatives
            // exist, and any other count gives the error icon; other ongoing Recordings get the
            // ongoing icon, also doubled when alternatives exist.
            if (entity instanceof Recording && !entity.isFinished()) {
                if (entity.isOngoing() && entity.conflictState != 0 && entity.conflictState != 2) {
                    if (entity.conflictCount != null && entity.conflictCount > 0) {
                        if (((Recording)entity).alternatives != null) {
                            id = R.drawable.recording_status_double_conflict_icon;
                        } else {
                            id = R.drawable.recording_status_conflict_icon;
                        }
                    } else {
                        id = R.drawable.recording_status_error_icon;
                    }
                } else if (entity.isOngoing()) {
                    if (((Recording)entity).alternatives != null) {
                        id = R.drawable.recording_status_double_ongoing_icon;
                    } else {
                        id = R.drawable.recording_status_ongoing_icon;
                    }
                }
            }

            // For an unfinished entity with no icon yet, the order is conflict or error, then
            // protected, then future. In GENERAL style any ScheduledRecording gets a future icon,
            // doubled when alternatives exist; in SCHEDULED style conflictState must be 0.
            if (id == null && !entity.isFinished()) {
                if (entity.hasConflict() || entity.hasError()) {
                    id = R.drawable.recording_status_conflict_icon;
                // Check protected
                } else if (entity.isProtected
                        && !(((DeviceRepository) AndroidIrisInterface.deviceRepository).getActivePvr() instanceof NPVR)) {
                    // Protected Icon
                    id = R.drawable.recording_status_protected_icon;
                } else if (entity instanceof ScheduledRecording && iconStyle == IconStyle.GENERAL) {
                    if (((ScheduledRecording)entity).alternatives != null) {
                        id = R.drawable.recording_status_double_future_icon;
                    } else {
                        id = R.drawable.recording_status_future_icon;
                    }
                } else if (entity instanceof ScheduledRecording && entity.conflictState == 0 && !entity.isFinished()) {
                    // Future Icon
                    id = R.drawable.recording_status_future_icon;
                }
            }

            // Status 2 replaces any earlier choice in this branch, finished entities included,
            // with the new icon.
            if (entity.status == 2) {
                id = R.drawable.recording_status_new_icon;
            }

            return id;
        } else if (iconStyle == IconStyle.RECORDED) {
            // RECORDED style returns on the first rule that matches: error, ongoing with conflict,
            // ongoing, unviewed, protected, then status 4 as conflict; a finished Recording, or
            // one matching no rule, falls through to return null.
            if (entity instanceof Recording && !entity.isFinished()) {
                if (entity.hasError()) {
                    return R.drawable.recording_status_error_icon;
                } else if (entity.isOngoing() && entity.conflictState != 0 && entity.conflictState != 2) {
                    if (entity.conflictCount != null && entity.conflictCount > 0) {
                        if (((Recording)entity).alternatives != null) {
                            return R.drawable.recording_status_double_conflict_icon;
                        } else {
                            return R.drawable.recording_status_conflict_icon;
                        }
                    } else {
                        return R.drawable.recording_status_error_icon;
                    }
                } else if (entity.isOngoing()) {
                    if (((Recording)entity).alternatives != null) {
                        return R.drawable.recording_status_double_ongoing_icon;
                    } else {
                        return R.drawable.recording_status_ongoing_icon;
                    }
                } else if (!entity.viewed) {
                    return R.drawable.recording_status_new_icon;
                } else if (entity.isProtected
                        && !(((DeviceRepository) AndroidIrisInterface.deviceRepository).getActivePvr() instanceof NPVR)) {
                    return R.drawable.recording_status_protected_icon;
                } else if (entity.status == 4) {
                    if (((Recording)entity).alternatives != null) {
                        return R.drawable.recording_status_double_conflict_icon;
                    } else {
                        return R.drawable.recording_status_conflict_icon;
                    }
                }
            } else if (entity instanceof ScheduledRecording && !entity.isFinished()) {
                // An unfinished ScheduledRecording always gets an icon here: conflict, protected,
                // or future, doubled when alternatives exist.
                if (entity.hasConflict()) {
                    return R.drawable.recording_status_conflict_icon;
                } else if (entity.isProtected
                        && !(((DeviceRepository) AndroidIrisInterface.deviceRepository).getActivePvr() instanceof NPVR)) {
                    return R.drawable.recording_status_protected_icon;
                } else {
                    if (((ScheduledRecording)entity).alternatives != null) {
                        return R.drawable.recording_status_double_future_icon;
                    } else {
                        return R.drawable.recording_status_future_icon;
                    }
                }
            }
        }
        return id;
    }

    /**
     * Resets the dialog class's static defaultAction to EMPTY, then sets the entity, caller and
     * listener. The linked parent is the entity itself when it is a parent, otherwise the
     * repository's lookup of the entity's parent.
     */
    public static void showRecordingOptionsDialog(final Fragment fragment, final RecordingEntity recording,
                                                  RecordingOptionsDialogFragment.RecordingOptionsDialogFragmentListener listener) {
        RecordingOptionsDialogFragment.defaultAction = Action.EMPTY;

        final RecordingOptionsDialogFragment dialog = new RecordingOptionsDialogFragment();

        dialog.entity = recording;
        dialog.caller = fragment;
        dialog.linkedParent = recording instanceof LinkedRecordingParent ? (LinkedRecordingParent)recording :
                                                                           ((RecordingRepository) AndroidIrisInterface.recordingService).getLinkedParentOf(recording);
        dialog.listener = listener;
        dialog.show(fragment.getFragmentManager(), "edit-recording-dialog");
        // show only queues a fragment transaction; running it at once lets the fragment create its
        // Dialog, so getDialog returns it for the popup styling on the next line.
        fragment.getFragmentManager().executePendingTransactions();

        UIPopupHelperKt.applyPopupStyle(dialog.getDialog());
    }
}
