/*
 * Carries player operational data and vst counters, which playbackEvent turns into its operational
 * section.
 */
package tv.mirada.iris.android.shared.brireria.wrapper;

import java.util.HashMap;

import tv.mirada.iris.android.player.model.PlayerOperationalInfo;

public class OperationalInfo
{
    public PlayerOperationalInfo playerOperationalInfo;
    public HashMap vstValues;
}
