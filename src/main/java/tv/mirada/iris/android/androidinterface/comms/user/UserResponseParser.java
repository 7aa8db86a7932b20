/*
 * Converts parts of user API replies into domain values: a forwarding target into an Endpoint,
 * backend timestamps into a form with three millisecond digits, and channel list DTOs into
 * ChannelList objects. The static helpers need no instance. toChannelList uses the per-instance
 * date format built from the platform settings and calls normalizeTimestamp before parsing.
 */
package tv.mirada.iris.android.androidinterface.comms.user;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

import tv.iris.logger.utils.TextUtils;
import tv.mirada.iris.android.androidinterface.comms.ChannelListDto;
import tv.mirada.iris.android.androidinterface.model.ChannelList;
import tv.mirada.iris.android.androidinterface.model.Endpoint;
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings;

import unnamed.TextJoiner;

/**
 * Parses the user API calls DTOs into domain models.
 */
class UserResponseParser
{
    /**
     * Pattern and time zone come from the platform settings; SimpleDateFormat keeps parse state,
     * so parsing locks on this instance.
     */
    public final SimpleDateFormat dateFormat;

    public UserResponseParser(PlatformConnectionSettings platformSettings)
    {
        this.dateFormat = new SimpleDateFormat(platformSettings.dateFormatPattern, Locale.ENGLISH);
        this.dateFormat.setTimeZone(TimeZone.getTimeZone(platformSettings.timeZoneId));
    }

    public static Endpoint toEndpoint(final UserResponseDto.DoForwardTo doForwardTo)
    {
        // Missing or empty host, port and base url fields all become empty strings, so only the
        // host decides whether an endpoint exists.
        String host = "";
        if(!TextUtils.isEmpty(doForwardTo.host))
        {
            host = doForwardTo.host;
        }

        String port = "";
        if(!TextUtils.isEmpty(doForwardTo.port))
        {
            port = doForwardTo.port;
        }

        String burl = "";
        if(!TextUtils.isEmpty(doForwardTo.burl))
        {
            burl = doForwardTo.burl;
        }

        String par = null;

        // No endpoint without a host
        if(host == null || host.isEmpty())
        {
            return null;
        }

        if(port != null && !port.isEmpty())
        {
            // A port is added after a colon: host h with port 8080 gives h:8080.
            host = TextJoiner.concat(host, ":", port);
        }

        String url = host;
        if(burl != null && !burl.isEmpty())
        {
           // Leading '/' characters are dropped and the base url gets a trailing one
           burl = StringUtils.stripStart(burl, "/");
           if(!burl.startsWith("/"))
               burl = burl.concat("/");

           // For example, burl //api becomes api/, so host h:8080 yields h:8080/api/.
           url = TextJoiner.concat(host, "/", burl);
        }

        // par stays null unless the DTO holds a non-empty value.
        if(StringUtils.isNotEmpty(doForwardTo.par))
            par = doForwardTo.par;

        return new Endpoint(url, par);
    }

    /**
     * Pads the milliseconds of a backend timestamp to three digits, adding them when
     * missing. Timestamps with three or more millisecond digits are left unchanged.
     * @param timestamp Timestamp obtained from the backend data.
     * @return Normalized timestamp.
     */
    public static String normalizeTimestamp(final String timestamp)
    {
        // startIndex is the first digit after the dot, or 0 when there is no dot; endIndex is the
        // character before Z. Without a Z, endIndex is negative and the text is returned
        // unchanged.
        int startIndex = timestamp.indexOf('.') + 1;
        int endIndex = timestamp.indexOf('Z') - 1;
        // For x.5Z, startIndex 2 and endIndex 2 give digitsNeeded 2; a negative value, as when
        // there is no dot, is reset to 3.
        int digitsNeeded = 2 - (endIndex - startIndex);
        if (digitsNeeded < 0)
        {
            digitsNeeded = 3;
        }
        StringBuilder stringBuilder = new StringBuilder(timestamp);
        boolean addDecimalPoint = false;
        if (startIndex == 0)
        {
            // Without a dot, the digits are added after the seconds: for ab:cdZ, startIndex
            // becomes 3 and endIndex is 4, giving ab:cd.000Z.
            startIndex = endIndex - 1;
            addDecimalPoint = true;
        }
        // Only timestamps with fewer than three millisecond digits are changed.
        if (startIndex > 0 && endIndex > 0 && endIndex - startIndex < 2)
        {
            // Keeps the text up to the last fraction digit and drops Z; for example, x.12Z becomes
            // x.12 and then x.120Z.
            stringBuilder = new StringBuilder(stringBuilder.substring(0, endIndex + 1));
            if (addDecimalPoint)
            {
                stringBuilder.append(".");
            }

            for (int i = startIndex ; i < startIndex + digitsNeeded ; i++)
            {
                stringBuilder.append("0");
            }
            stringBuilder.append("Z");
        }

        return stringBuilder.toString();
    }

    public final ChannelList toChannelList(final ChannelListDto channelListDto)
            throws ParseException
    {
        // A null DTO yields an empty list rather than null.
        if (null == channelListDto)
        {
            return new ChannelList(new ArrayList<String>());
        }

        final ArrayList<String> channelIds = new ArrayList<>();
        if (null != channelListDto.channelIds && 0 < channelListDto.channelIds.size())
        {
            for (final String channelId : channelListDto.channelIds)
            {
                // Null or empty channel ids are skipped.
                if (!TextUtils.isEmpty(channelId))
                {
                    channelIds.add(channelId);
                }
            }
        }

        Date lastModified = null;
        if (channelListDto.lastModified != null)
        {
            final String normalizedTimestamp = normalizeTimestamp(channelListDto.lastModified);
            // Locked because every caller of this parser shares the one format instance.
            synchronized (this.dateFormat)
            {
                // Parsed with the platform pattern and time zone; text that does not match throws
                // ParseException to the caller.
                lastModified = this.dateFormat.parse(normalizedTimestamp);
            }
        }

        return new ChannelList(channelListDto.id, channelListDto.name,
                channelListDto.type, channelIds, lastModified);
    }
}
