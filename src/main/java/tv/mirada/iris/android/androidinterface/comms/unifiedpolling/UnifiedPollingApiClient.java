/*
 * Polls a backend for module updates and turns the reply into a ModuleMap wrapped in a Result.
 * Callers set the auth token and profile id through setUserId and setProfileId, which write into
 * the shared headers map. fetchModules then copies that map, adds per-request headers, sends the
 * module names and versions synchronously and hands the HTTP response to toResult. setBaseUrl can
 * replace the Retrofit service between polls, so each request uses whichever service instance was
 * created last.
 */
package tv.mirada.iris.android.androidinterface.comms.unifiedpolling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.model.Module;
import tv.mirada.iris.android.androidinterface.model.ModuleMap;
import tv.mirada.iris.android.androidinterface.service.ApplicationStatus;
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory;
import tv.mirada.iris.android.androidinterface.service.UnifiedPollingService;

/**
 * Coordinates {@link UnifiedPollingRetrofitService} with {@link Result} for {@link UnifiedPollingService}.
 */
public class UnifiedPollingApiClient implements UnifiedPollingService.UnifiedPollingDataSource
{
    public final RetrofitServiceFactory retrofitServiceFactory;
    public final String authHeaderName;
    /**
     * Long-lived request headers written by setUserId and setProfileId; a concurrent map, so those
     * setters may run while a poll is copying it.
     */
    public final ConcurrentHashMap headers;
    public final String appId;

    /**
     * Volatile so that a service rebuilt by setBaseUrl on one thread is seen by the next
     * fetchModules on another.
     */
    public volatile UnifiedPollingRetrofitService retrofitService;

    /**
     *
     * @param appId App id that will be used in the requests.
     */
    public UnifiedPollingApiClient(final RetrofitServiceFactory retrofitServiceFactory, String appId)
    {
        this.headers = new ConcurrentHashMap();
        this.authHeaderName = "Authorization";
        this.retrofitServiceFactory = retrofitServiceFactory;
        this.appId = appId;
        retrofitService = (UnifiedPollingRetrofitService) retrofitServiceFactory.createService();
    }

    @Override
    public final Result fetchModules(final ArrayList modules)
    {
        // Each module becomes an endpoint carrying only its name and version; inline stays false
        // and summary stays null in the request.
        final ArrayList<EndpointDto> endpoints = new ArrayList<>();
        for (final Module module : (ArrayList<Module>) modules)
        {
            final EndpointDto endpointDto = new EndpointDto();
            endpointDto.name = module.name;
            endpointDto.version = module.version;
            endpoints.add(endpointDto);
        }

        try
        {
            // Work on a copy so that the empty Authorization default and the time zone header
            // added below never enter the shared map.
            final HashMap<String, String> headersCopy = new HashMap<>(headers);
            // The Authorization header is always sent, even when empty.
            if (StringUtils.isEmpty(headersCopy.get(authHeaderName)))
            {
                headersCopy.put(authHeaderName, "");
            }
            // The device time zone is sent with each request.
            headersCopy.put("IRIS-TIMEZONE", TimeZone.getDefault().getID());

            // Blocks the calling thread until the HTTP call completes.
            final Response<UnifiedPollingResponseDto> response = retrofitService
                    .checkUpdates(headersCopy, endpoints, appId).execute();
            return toResult(response);
        }
        catch (final Throwable error)
        {
            // Network, serialization and mapping failures all become one generic error with no
            // module map.
            return new Result(DataSourceUpdaterError.GENERIC_ERROR, null);
        }
    }

    @Override
    public final void setUserId(final String jwtToken)
    {
        headers.put(authHeaderName, jwtToken);
    }

    public final Result<DataSourceUpdaterError, ModuleMap> toResult(final Response<UnifiedPollingResponseDto> response)
    {
        // A 2xx reply yields a Result with no error and a ModuleMap, even when the body is
        // missing.
        if (response.isSuccessful())
        {
            final ModuleMap moduleMap = new ModuleMap();
            final Result<DataSourceUpdaterError, ModuleMap> result = new Result<>(null, moduleMap);
            final UnifiedPollingResponseDto responseDto;
            if (response.body() != null)
            {
                responseDto = response.body();
            }
            else
            {
                // A missing body is treated as an empty reply: revision becomes 0 and no statuses
                // or modules are added.
                responseDto = new UnifiedPollingResponseDto();
            }

            // The overall polling interval in seconds is stored as the map's revision.
            moduleMap.revision = responseDto.refreshDelayInSeconds;
            final Map<String, Integer> refreshDelays = responseDto.refreshDelaysByStatus;
            // Only the four known status names are copied, and a null map adds nothing. For
            // example, {"ACTIVE": 30, "FOO": 5} stores 30 for ACTIVE and drops FOO.
            final Iterator refreshDelaysIterator = (refreshDelays == null
                    ? Collections.<String, Integer>emptyMap()
                    : refreshDelays).entrySet().iterator();
            while (refreshDelaysIterator.hasNext())
            {
                final Map.Entry entry = (Map.Entry) refreshDelaysIterator.next();
                switch ((String) entry.getKey())
                {
                    case "STANDBY":
                        moduleMap.putStatus(ApplicationStatus.STANDBY, (Integer) entry.getValue());
                        break;
                    case "BACKGROUND":
                        moduleMap.putStatus(ApplicationStatus.BACKGROUND, (Integer) entry.getValue());
                        break;
                    case "INACTIVE":
                        moduleMap.putStatus(ApplicationStatus.INACTIVE, (Integer) entry.getValue());
                        break;
                    case "ACTIVE":
                        moduleMap.putStatus(ApplicationStatus.ACTIVE, (Integer) entry.getValue());
                        break;
                    default:
                        break;
                }
            }

            // Each updated endpoint becomes a Module under its name, with the raw summary JSON
            // kept as text.
            if (responseDto.updatedEndpoints != null)
            for (final EndpointDto dto : responseDto.updatedEndpoints)
            {
                String summary = null;
                if (dto.summary != null)
                {
                    summary = dto.summary.toString();
                }
                final Module module = new Module(dto.name, dto.version, summary);
                moduleMap.modules.put(dto.name, module);
            }

            return result;
        }
        else
        {
            // Non-2xx codes are mapped to an error by UnifiedPollingErrorMapper and carry no
            // module map.
            final DataSourceUpdaterError error = UnifiedPollingErrorMapper.fromHttpCode(response.code());
            final Result<DataSourceUpdaterError, ModuleMap> result = new Result<>(error, null);
            if (error == DataSourceUpdaterError.UNAUTHORIZED)
            {
                // Unauthorised state
                result.state = 4;
            }

            return result;
        }
    }

    @Override
    public final void setProfileId(final String profileId)
    {
        // A null profile id removes the header, so later polls stop sending it.
        if (profileId != null)
        {
            headers.put("IRIS-PROFILE-ID", profileId);
        }
        else
        {
            headers.remove("IRIS-PROFILE-ID");
        }
    }

    @Override
    public final void setBaseUrl(String baseUrl)
    {
        // The URL is stored on the factory first; the service is then rebuilt and replaces the
        // instance used by later polls.
        retrofitServiceFactory.baseUrl = baseUrl;
        retrofitService = (UnifiedPollingRetrofitService) retrofitServiceFactory.createService();
    }
}
