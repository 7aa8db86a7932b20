/*
 * Builds an InfoEvent for an event. It sets the event's content and fills in the channel, the
 * subscription flag and a time state. It then attaches the first recording found for the event id.
 * Only when that lookup finds nothing does it look up a scheduled recording by content id.
 */
package tv.mirada.iris.uiframework;

import java.util.Date;
import java.util.List;

import tv.mirada.iris.android.androidinterface.comms.EventUtil;
import tv.mirada.iris.android.androidinterface.model.Content;
import tv.mirada.iris.android.androidinterface.model.Event;
import tv.mirada.iris.android.androidinterface.model.Recording;
import tv.mirada.iris.android.androidinterface.model.RecordingEntity;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.RecordingRepository;
import tv.mirada.iris.uiframework.domain.InfoEvent;

public class GetEventUseCase {
    public static InfoEvent createInfoEvent(final Content content, final Event reference) {
        InfoEvent infoEvent = new InfoEvent();

        // A null reference gives back an empty InfoEvent, with none of the fields below filled in.
        if (reference == null) {
            return infoEvent;
        }

        // Changes the caller's event object as well as filling the result.
        reference.content = content;

        infoEvent.event = reference;

        infoEvent.channel = infoEvent.event.getChannel();

        infoEvent.channelAvailable = AndroidIrisInterface.subscriptionsService().isChannelSubscribed2(infoEvent.event.channelId);

        Date start = reference.start;
        // The order of checks decides the state: an event that is live wins over about-to-start
        // and future, and anything that matches none of them counts as past.
        if (EventUtil.isLive(start, reference.end)) {
            infoEvent.state = InfoEvent.State.LIVE;
        } else if (EventUtil.isAboutToStart(start))  {
            infoEvent.state = InfoEvent.State.ABOUT_TO_START;
        } else if (EventUtil.isFuture(start)) {
            infoEvent.state = InfoEvent.State.FUTURE;
        } else {
            infoEvent.state = InfoEvent.State.PAST;
        }

        // Get a recording if available
        List<RecordingEntity> list =
                ((RecordingRepository) AndroidIrisInterface.recordingService).queryRecordings(reference.id, null);
        // Only the first match is used.
        infoEvent.recordingEntity = (list.isEmpty() ? null : list.get(0));
        // Links the recording back to this event so it carries the reference used here.
        if (infoEvent.recordingEntity != null && infoEvent.recordingEntity instanceof Recording) {
            // The event should be non null always
            ((Recording) infoEvent.recordingEntity).event = reference;
        }

        // No recording found - Get a capturing if available
        if (infoEvent.recordingEntity == null) {
            List<Recording> capturing =
                    ((RecordingRepository) AndroidIrisInterface.recordingService).getRecordingsById(content.id);

            // Stays unset whenever a recording entity was found above.
            infoEvent.scheduledRecording = (capturing.isEmpty() ? null : capturing.get(0));
        }

        return infoEvent;
    }
}
