package tv.mirada.iris.android.androidinterface.comms.versioninfo;

import com.google.gson.JsonElement;

/**
 * The current version of one service module, with the summary of its data (e.g. its md5) when the
 * server gives one.
 */
public class ServiceVersion {
    public String name;
    public Long value;
    public JsonElement summary;
}
