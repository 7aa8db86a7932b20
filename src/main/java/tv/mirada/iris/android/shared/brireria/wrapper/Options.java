/*
 * Playback option strings, which playbackDetails copies into the event's options map.
 */
package tv.mirada.iris.android.shared.brireria.wrapper;

public class Options
{

    public String audioLanguage;
    public String audioFormat;
    public String audioMode;
    public String subtitleLanguage;
    public String videoFormat;

}
