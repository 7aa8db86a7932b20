/*
 * Orders recording entities, with null entries last. Entities are compared by episode title and
 * description through EpisodesHelper.compareEpisodes. Ties fall back to sort keys, where a missing
 * key sorts after a present one. It implements the raw Comparator, so a non-RecordingEntity
 * argument throws ClassCastException at the casts.
 */
package tv.mirada.iris.android.androidcomponents.utility;

import java.util.Comparator;

import tv.mirada.iris.android.androidinterface.model.EventScheduledRecording;
import tv.mirada.iris.android.androidinterface.model.Recording;
import tv.mirada.iris.android.androidinterface.model.RecordingEntity;

class RecordingEntityComparator implements Comparator {

	@Override
	public final int compare (final Object o1, final Object o2) {
		final RecordingEntity rec1 = (RecordingEntity) o1;
		final RecordingEntity rec2 = (RecordingEntity) o2;
		if (rec1 == null && rec2 == null) {
			return 0;
		} else if (rec1 == null){
			return 1;
		}
		else if (rec2 == null)
		{
			return -1;
		}

		// Subtitle and description are read only when the entity has episode details and is a
		// Recording or EventScheduledRecording; otherwise they stay null.
		String title1 = null;
		String description1 = null;
		if (rec1.hasEpisodeDetails()) {
			if (rec1 instanceof Recording) {
				title1 = ((Recording) rec1).subtitle;
			} else if (rec1 instanceof EventScheduledRecording) {
				title1 = ((EventScheduledRecording) rec1).subtitle;
			}
		}

		if (rec1.hasEpisodeDetails()) {
			if (rec1 instanceof Recording) {
				description1 = ((Recording) rec1).description;
			} else if (rec1 instanceof EventScheduledRecording) {
				description1 = ((EventScheduledRecording) rec1).description;
			}
		}

		String title2 = null;

		if (rec2.hasEpisodeDetails()) {
			if (rec2 instanceof Recording) {
				title2 = ((Recording) rec2).subtitle;
			} else if (rec2 instanceof EventScheduledRecording) {
				title2 = ((EventScheduledRecording) rec2).subtitle;
			}
		}

		String description2 = null;
		if (rec2.hasEpisodeDetails()) {
			if (rec2 instanceof Recording) {
				description2 = ((Recording) rec2).description;
			} else if (rec2 instanceof EventScheduledRecording) {
				description2 = ((EventScheduledRecording) rec2).description;
			}
		}

		final int c = EpisodesHelper.compareEpisodes(title1, description1, title2, description2);

		if (c != 0) {
			return c;
		} else {
			// Two null keys are equal, and a null key sorts after a non-null one.
			if (rec1.getSortKey() == null && rec2.getSortKey() == null) {
				return 0;
			} else if (rec1.getSortKey() == null){
				return 1;
			}
			else if (rec2.getSortKey() != null)
			{
				return  rec1.getSortKey().compareTo(rec2.getSortKey());
			}
		}

		// Reached only when rec1 has a sort key and rec2 does not, so rec1 comes first.
		return -1;
	}
}
