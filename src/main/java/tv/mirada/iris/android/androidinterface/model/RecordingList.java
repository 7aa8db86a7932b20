package tv.mirada.iris.android.androidinterface.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The recordings known for the user, of every kind. Callers lock on recordings while they scan it.
 */
public class RecordingList {

    public final ArrayList<RecordingEntity> recordings;

    public RecordingList() {
        this.recordings = new ArrayList<>();
    }

    /**
     * Copies the given entries into a new list.
     */
    public RecordingList(List<? extends RecordingEntity> recordings) {
        this.recordings = new ArrayList<>(recordings);
    }

    /**
     * The first entry with the given id, or null.
     */
    public RecordingEntity findById(Long id) {
        if (id == null) {
            return null;
        }
        synchronized (recordings) {
            for (RecordingEntity recording : recordings) {
                if (id.equals(recording.id)) {
                    return recording;
                }
            }
        }
        return null;
    }
}
