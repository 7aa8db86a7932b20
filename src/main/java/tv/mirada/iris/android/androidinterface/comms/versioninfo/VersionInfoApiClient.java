/*
 * Fetches module version information from the server and turns it into a ModuleMap. checkUpdates
 * adds a time-zone header and sends the sorted module names from joinModuleNames along with the
 * advertising ID and device serial. A successful response goes to toModuleMap. An HTTP error code
 * is translated by UnifiedPollingErrorMapper, and any exception becomes GENERIC_ERROR. The
 * Retrofit service is built from the factory in the constructor and rebuilt by setBaseUrl, which
 * first writes the new URL into that factory.
 */
package tv.mirada.iris.android.androidinterface.comms.versioninfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Response;

import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.comms.unifiedpolling.DataSourceUpdaterError;
import tv.mirada.iris.android.androidinterface.comms.unifiedpolling.UnifiedPollingErrorMapper;
import tv.mirada.iris.android.androidinterface.model.Module;
import tv.mirada.iris.android.androidinterface.model.ModuleMap;
import tv.mirada.iris.android.androidinterface.service.ApplicationStatus;
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory;
import tv.mirada.iris.android.androidinterface.service.VersionInfoService;

/**
 * Version info data source backed by the Iris API.
 */
public class VersionInfoApiClient implements VersionInfoService.VersionInfoDataSource {

    // When set, no module names are sent with the update check
    public final boolean ignoreLocalModules;
    /**
     * Not final because setBaseUrl replaces it; requests made after that go to the new base URL.
     */
    public VersionInfoRetrofitService retrofitService;

    public final RetrofitServiceFactory retrofitServiceFactory;

    /**
     * Casts what the factory produces to VersionInfoRetrofitService, so a factory that builds
     * another service type makes this throw ClassCastException.
     */
    public VersionInfoApiClient(RetrofitServiceFactory retrofitServiceFactory) {
        this.retrofitServiceFactory = retrofitServiceFactory;
        retrofitService = (VersionInfoRetrofitService) retrofitServiceFactory.createService();
        // Always false as constructed here, so checkUpdates sends the last known module names.
        ignoreLocalModules = false;
    }

    /**
     * Turns a successful response into a ModuleMap. A null body or a null version list gives an
     * empty map, with its revision (the refresh delay) left unset. A version of 42 is stored as "42".
     */
    public static ModuleMap toModuleMap(Response<VersionInfoResponse> response) {
        ModuleMap moduleMap = new ModuleMap();

        VersionInfoResponse serviceVersionInfoResponse = response.body();
        if (serviceVersionInfoResponse == null) return moduleMap;

        if (serviceVersionInfoResponse.serviceVersions == null) return moduleMap;

        // The revision holds the server's refresh delay in seconds, not a content version.
        moduleMap.revision = serviceVersionInfoResponse.refreshDelayInSeconds;

        // Map serviceVersionList data to the ModuleList exposed by method result
        for (ServiceVersion serviceVersion : serviceVersionInfoResponse.serviceVersions) {
            String serviceName = serviceVersion.name;
            Long version = serviceVersion.value;
            if (serviceName != null && version != null) {
                // The summary is stored as its toString form; a null summary stays null.
                moduleMap.modules.put(serviceName, new Module(serviceName, String.valueOf(version), serviceVersion.summary == null ? null : serviceVersion.summary.toString()));
            } else {
                // One entry missing its name or value aborts the whole mapping. In checkUpdates
                // this exception is caught and reported as GENERIC_ERROR.
                throw new IllegalStateException();
            }
        }
        // Per-status refresh delays are optional. Only the four exact upper-case status names are
        // copied, so a key such as "active" in lower case is silently dropped.
        Map<String, Integer> refreshDelaysByStatus = serviceVersionInfoResponse.refreshDelaysByStatus;
        if (refreshDelaysByStatus != null) {
            for (Map.Entry<String, Integer> entry : refreshDelaysByStatus.entrySet()) {
                switch (entry.getKey()) {
                    case "ACTIVE":
                        moduleMap.putStatus(ApplicationStatus.ACTIVE, entry.getValue());
                        break;
                    case "INACTIVE":
                        moduleMap.putStatus(ApplicationStatus.INACTIVE, entry.getValue());
                        break;
                    case "BACKGROUND":
                        moduleMap.putStatus(ApplicationStatus.BACKGROUND, entry.getValue());
                        break;
                    case "STANDBY":
                        moduleMap.putStatus(ApplicationStatus.STANDBY, entry.getValue());
                        break;
                    default:
                        //ignore
                }
            }
        }

        return moduleMap;
    }

    @Override
    public void setBaseUrl(String urlBase) {
        // The base URL must be set before createService so that the new service points at urlBase.
        retrofitServiceFactory.baseUrl = urlBase;
        retrofitService = (VersionInfoRetrofitService) retrofitServiceFactory.createService();
    }

    @Override
    public Result<DataSourceUpdaterError, ModuleMap> checkUpdates(ArrayList<Module> lastKnownModuleList, String advertisingId, String deviceSerialNr) {
        // With ignoreLocalModules set, joinModuleNames receives null and no module names are sent.
        ArrayList<Module> moduleList = ignoreLocalModules ? null : lastKnownModuleList;
        try {
            HashMap<String, String> headers = new HashMap<>();
            // The device's default time-zone ID, for example Europe/London, goes in a custom
            // header on every check.
            headers.put("IRIS-TIMEZONE", TimeZone.getDefault().getID());
            // An empty advertising ID or serial is passed as null, the same as a missing one.
            // execute() is synchronous, so the calling thread blocks until the server answers.
            Response<VersionInfoResponse> response = retrofitService.checkUpdates(headers, // headers
                    (advertisingId == null || advertisingId.isEmpty()) ? null : advertisingId,
                    (deviceSerialNr == null || deviceSerialNr.isEmpty()) ? null : deviceSerialNr,
                    joinModuleNames(moduleList)).execute();
            if (response.isSuccessful()) {
                return new Result<>(null, toModuleMap(response));
            }
            // A non-2xx response carries no module map; the status code alone decides the error.
            return new Result<>(UnifiedPollingErrorMapper.map(response.code()), null);
        } catch (Exception e) {
            return new Result<>(DataSourceUpdaterError.GENERIC_ERROR, null);
        }
    }

    /**
     * Joins service versions names into a sorted comma-separated string
     */
    public static String joinModuleNames(Collection<Module> serviceVersions) {
        // Null or empty input gives null, not an empty string, so the request carries no module
        // list.
        if (serviceVersions == null || serviceVersions.isEmpty()) {
            return null;
        }

        ArrayList<String> serviceVersionNames = new ArrayList<>(serviceVersions.size());
        for (Module module : serviceVersions) {
            serviceVersionNames.add(module.name);
        }

        // Sorting makes the result independent of input order: modules b, a, c give "a,b,c". A
        // module with a null name makes this sort throw NullPointerException.
        Collections.sort(serviceVersionNames);

        StringBuilder sb = new StringBuilder();
        Iterator<String> it = serviceVersionNames.iterator();
        if (it.hasNext()) {
            sb.append(it.next());
            while (it.hasNext()) {
                sb.append(',').append(it.next());
            }
        }

        return sb.toString();
    }

}
