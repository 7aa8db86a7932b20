package tv.mirada.iris.android.androidinterface.model;

import java.util.ArrayList;

/**
 * The scheduled recordings that clash with the one just created or edited.
 */
public class ConflictDetection {

    public final ArrayList<ScheduledRecording> conflicts;

    public ConflictDetection(ArrayList<ScheduledRecording> conflicts) {
        this.conflicts = conflicts;
    }
}
