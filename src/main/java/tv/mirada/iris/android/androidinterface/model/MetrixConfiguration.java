/*
 * Holds the switches and stream credentials for the Metrix service; by default the service is off,
 * analytics is on and test mode is off.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;

import unnamed.TextJoiner;

/**
 * Configures the Metrix service.
 */
public class MetrixConfiguration implements Serializable {
    public boolean metrixServiceEnabled=false;
    public boolean analyticsEnabled=true;
    public boolean testMode=false;
    public String kinesisAccessKey;
    public String kinesisSecretKey;
    public String kinesisRegion;
    public String kinesisStreamName;

    @Override
    public final String toString() {
        // Both keys print as "****" when set and null otherwise; analyticsEnabled and testMode are
        // left out of the text.
        return TextJoiner.finish(new StringBuilder("MetrixConfiguration{metrixServiceEnabled=").append(metrixServiceEnabled).append(", kinesisAccessKey='").append(kinesisAccessKey == null ? null : "****").append("', kinesisSecretKey='").append(kinesisSecretKey == null ? null : "****").append("', kinesisRegion='").append(kinesisRegion).append("', kinesisStreamName='"), kinesisStreamName, "'}");
    }
}
