/*
 * Scheduled recording entered by hand: it keeps its own title and description, always reports
 * itself as not a series recording with no series id or status flag, and adds both manual fields
 * to the inherited equality and hash.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.Objects;

public class ManualScheduledRecording extends ScheduledRecording {

    public String manualDescription;

    public String manualTitle;


    @Override
    public final Integer getSeriesId() {
        return null;
    }

    @Override
    public final boolean isSeriesRecording() {
        return false;
    }

    @Override
    public final Boolean getStatusFlag() {
        return null;
    }

    @Override
    public final String getTitle() {
        // The title comes only from manualTitle, so it is null until that field is set.
        return manualTitle;
    }

    @Override
    public final boolean equals(final Object o) {
        if(this==o)return true;

        if(!(o instanceof ManualScheduledRecording))return false;
        if(!super.equals(o))return false;

        ManualScheduledRecording that=(ManualScheduledRecording) o;

        return Objects.equals(this.manualTitle,that.manualTitle) && Objects.equals(this.manualDescription,that.manualDescription);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(),this.manualTitle,this.manualDescription);
    }
}
