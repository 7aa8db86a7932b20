package tv.mirada.iris.android.androidinterface.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Playback settings kept with a bookmark: aspect ratio code, audio and subtitle languages and
 * whether subtitles are on. The short names (arc, audLang, subLang, subEnabled) are the stored and
 * transferred keys; getAudLang/setAudLang and the like give Kotlin code those names over the same
 * fields.
 */
public class SessionSettings implements Serializable {
    @SerializedName("arc")
    public Integer arc;
    @SerializedName("audLang")
    public String audioLanguage;
    @SerializedName("subLang")
    public String subtitleLanguage;
    @SerializedName("subEnabled")
    public boolean subtitlesEnabled;

    public String getAudLang() {
        return audioLanguage;
    }

    public void setAudLang(String audLang) {
        this.audioLanguage = audLang;
    }

    public String getSubLang() {
        return subtitleLanguage;
    }

    public void setSubLang(String subLang) {
        this.subtitleLanguage = subLang;
    }

    public boolean getSubEnabled() {
        return subtitlesEnabled;
    }

    public void setSubEnabled(boolean subEnabled) {
        this.subtitlesEnabled = subEnabled;
    }

    @Override
    public final String toString() {
        return "SessionSettings{arc=" + arc + ", audLang='" + audioLanguage + "', subLang='"
                + subtitleLanguage + "', subEnabled=" + subtitlesEnabled + "}";
    }
}
