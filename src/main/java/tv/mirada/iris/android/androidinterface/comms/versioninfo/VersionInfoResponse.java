package tv.mirada.iris.android.androidinterface.comms.versioninfo;

import java.util.List;
import java.util.Map;

/**
 * The reply to a version info check: the version of each service module and how long to wait
 * before the next check, in general and per application status.
 */
public class VersionInfoResponse {
    public List<ServiceVersion> serviceVersions;
    public int refreshDelayInSeconds;
    public Map<String, Integer> refreshDelaysByStatus;
}
