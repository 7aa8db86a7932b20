/*
 * Talks to the device back end through Retrofit. Each public call builds headers and parameters,
 * runs the request synchronously with execute(), and maps the HTTP status and the errorCode in the
 * body into a Result. A thrown Throwable becomes a generic error Result instead of propagating.
 * The static service comes from init() or setBaseUrl(), and the fetch, register and provisioning
 * calls dereference it with !!, so it must exist first. Remote commands can instead use a second
 * service aimed at the device's own address, with its own TLS client. The last device-list body is
 * kept so isSettingsStale can persist it as JSON, and loadDeviceList reads it back under the same
 * storage key.
 */
package tv.mirada.iris.android.androidinterface.comms.device

import com.google.gson.Gson

import java.nio.charset.Charset
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Collections
import java.util.TimeZone
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import org.apache.commons.lang3.StringUtils

import retrofit2.Response

import tv.mirada.iris.android.androidinterface.comms.CustomHostnameVerifier
import tv.mirada.iris.android.androidinterface.comms.DeviceOttProvisionResponse
import tv.mirada.iris.android.androidinterface.comms.DeviceOttResponse
import tv.mirada.iris.android.androidinterface.comms.GenericResponse
import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto
import tv.mirada.iris.android.androidinterface.comms.NowPlayingCommandResponse
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.register.DeviceRetrofitService
import tv.mirada.iris.android.androidinterface.model.Device
import tv.mirada.iris.android.androidinterface.model.DeviceList
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.model.ProvisioningDevice
import tv.mirada.iris.android.androidinterface.model.ProvisioningDeviceList
import tv.mirada.iris.android.androidinterface.model.RemoteCommand
import tv.mirada.iris.android.androidinterface.model.provisioning.DeviceProvisionError
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DataStorageService
import tv.mirada.iris.android.androidinterface.service.DeviceService
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory

import unnamed.FallbackHostnameVerifier

/**
 * Implements the device service via Retrofit.
 */
class DeviceApiClient(retrofitServiceFactory: RetrofitServiceFactory, platformConnectionSettings: PlatformConnectionSettings) : DeviceService.DeviceDataSource {

    /**
     * Service bound to the factory's base URL; it stays null until init(), setBaseUrl() or the
     * fallback in getRemoteCommandService creates it.
     */
    private var retrofitService: DeviceRetrofitService? = null
    /**
     * Service aimed at a remote device address; it is built lazily on the first overriding command
     * and rebuilt only when that address differs from the factory's base URL.
     */
    private var dynamicRetrofitService: DeviceRetrofitService? = null
    /**
     * Client that carries the TLS setup for the dynamic service; it is kept so a rebuilt dynamic
     * service reuses it.
     */
    private var httpClient: OkHttpClient? = null
    private val retrofitServiceFactory: RetrofitServiceFactory
    /**
     * Base headers shared by all calls; methods that add per-call headers copy this map first, so
     * their additions never reach later requests.
     */
    private val headers = ConcurrentHashMap<String, String>()
    /**
     * Body of the latest successful device-list response, set in toDevicesResult (even to null
     * when the body is empty) and read by isSettingsStale.
     */
    private var mDevicesResponse: DeviceResponseDto? = null
    private val platformConnectionSettings: PlatformConnectionSettings

    init {
        this.retrofitServiceFactory = retrofitServiceFactory
        this.platformConnectionSettings = platformConnectionSettings
    }

    override fun init() {
        // Must run before any call that uses retrofitService directly; the cast throws
        // ClassCastException if the factory builds another type.
        retrofitService = retrofitServiceFactory.createService() as DeviceRetrofitService
    }

    override fun setBaseUrl(baseUrl: String) {
        // The factory is shared, and getRemoteCommandService also writes device addresses into its
        // baseUrl, so the URL set here holds only until the next such write.
        retrofitServiceFactory.baseUrl = baseUrl
        retrofitService = retrofitServiceFactory.createService() as DeviceRetrofitService
    }

    /**
     * Works on a copy so the shared headers map stays unchanged; StringUtils.isEmpty treats both
     * null and "" as empty, so the !! after each check cannot fail.
     */
    private fun headersWithNonEmptyRemoteHwid(remoteHwid:String?, deviceGroupType: String?) : ConcurrentHashMap<String, String> {
        //Only adds the optional headers when they have a value
        val newHeader: ConcurrentHashMap<String, String> = ConcurrentHashMap<String, String>(headers)
        if(!StringUtils.isEmpty(remoteHwid)){
            newHeader.put("IRIS-REMOTE-HWID", remoteHwid!!)
        }
        if(!StringUtils.isEmpty(deviceGroupType)){
            newHeader.put("IRIS-DEVICE-GROUPTYPE", deviceGroupType!!)
        }
        return newHeader
    }

    /**
     * Adds the default time zone ID, for example IRIS-TIMEZONE: UTC, to a copy of the headers. Any
     * exception, including a null retrofitService before init(), yields Result(-1, -1,
     * GENERIC_ERROR) with the Throwable attached.
     */
    override fun fetchDeviceList(accessToken: String?): Result<*, List<Device>> {
        return try {
            val newHeader: MutableMap<String, String> = HashMap<String, String>(headers)
            newHeader["IRIS-TIMEZONE"] = TimeZone.getDefault().id
            // execute() blocks the calling thread until the server answers or the call fails.
            val response = retrofitService!!.getDevices(newHeader, accessToken).execute()
            // toDevicesResult also stores the body in mDevicesResponse for later persistence.
            return toDevicesResult(response)
        } catch (t: Throwable) {
            t.printStackTrace()
            Result(-1, -1, DeviceError.GENERIC_ERROR, null, t)
        }
    }

    override fun registerDevice(device: Device, accessToken: String?, bootstrapVersion: String?): Result<*, GenericResponse> {
        return try {
            // A TreeMap keeps the form fields sorted by key.
            val bodyMap = TreeMap<String, String?>()

            bodyMap["identityToken"] = accessToken
            bodyMap["label"] = device!!.label
            bodyMap["ipAddress"] = device.ipAddress
            bodyMap["did"] = device.deviceId
            // Requires AndroidIrisInterface.irisPlatform to be set; if it is null, the !! throws
            // and the catch returns a generic error.
            val appVersion = AndroidIrisInterface.irisPlatform!!.appInfo.version
            // Whitespace becomes underscores and a null version becomes an empty string, so "2.1
            // beta" is sent as "2.1_beta".
            bodyMap["miradaAppVersion"] = (appVersion ?: "").replace("\\s".toRegex(), "_")
            bodyMap["bootstrapVersion"] = bootstrapVersion
            // Sent as the same fixed string on every registration.
            bodyMap["activityRegister"] = "0"

            var newHeader: MutableMap<String, String> = HashMap<String, String>(headers)
            newHeader["IRIS-TIMEZONE"] = TimeZone.getDefault().id

            var response = retrofitService!!.updateDevice(newHeader, bodyMap).execute()

            // Maps both an HTTP failure and a non-zero body error code into a DeviceError.
            toGenericResult(response!!)

        } catch (t: Throwable) {
            t.printStackTrace()
            Result(-1, -1, DeviceError.GENERIC_ERROR, null, t)
        }
    }

    /**
     * Unlike registerDevice, this uses the positional updateDevice overload with the device ID,
     * label, IP address, configuration version and bootstrapVersion. A null configuration sends a
     * null version.
     */
    override fun updateDeviceSettings(device: Device, label: String?, bootstrapVersion: String?): Result<*, GenericResponse> {
        return try {
            val newHeader: MutableMap<String, String> = HashMap<String, String>(headers)
            newHeader["IRIS-TIMEZONE"] = TimeZone.getDefault().id

            // When label is empty, the device's current label is sent
            // instead.
            var response = retrofitService!!.updateDevice(newHeader, device!!.deviceId,
                    if(StringUtils.isEmpty(label)) device.label else label,
                    device.ipAddress, device.configuration?.version, bootstrapVersion).execute()

            toGenericResult(response!!)

        } catch (t: Throwable) {
            t.printStackTrace()
            Result(-1, -1, DeviceError.GENERIC_ERROR, null, t)
        }
    }

    /**
     * Passes the shared headers map itself, with no time zone header, and parses the OTT device
     * list through toOttResult.
     */
    override fun fetchProvisioningDevices(accessToken: String?): Result<*, DeviceOttResponse> {
        return try {
            val response = retrofitService!!.getDeviceOtt(headers, accessToken).execute()
            toOttResult(response!!)
        } catch (t:Throwable) {
            t.printStackTrace()
            Result(-1, -1, DeviceProvisionError.GENERIC_ERROR, null, t)
        }
    }

    override fun provisionOttDevice(accessToken: String?, vendorId: String?, provisionRef: String?): Result<*, DeviceOttProvisionResponse> {

        try {
            // vendorId goes in the slot where provisionSwappableDevice passes deviceId, and the
            // last argument is null. The literal "WV" is sent in both calls.
            var response = retrofitService!!.deviceOttProvision(headers, provisionRef, accessToken, vendorId, "WV", null)!!.execute()
            return toProvisionResult(response!!)
        } catch (th: Throwable) {
            th.printStackTrace()
            return Result(-1, -1, DeviceProvisionError.GENERIC_ERROR, null, th)
        }

    }

    /**
     * Same request as provisionOttDevice, but deviceId goes in the fourth argument and vendorId
     * moves to the last one.
     */
    override fun provisionSwappableDevice(accessToken: String?, vendorId: String?, deviceId:String?, provisionRef: String?): Result<*, DeviceOttProvisionResponse> {

        try {
            val response = retrofitService!!.deviceOttProvision(headers, provisionRef, accessToken, deviceId, "WV", vendorId)!!.execute()
            return toProvisionResult(response!!)
        } catch (th: Throwable) {
            th.printStackTrace()
            return Result(-1, -1, DeviceProvisionError.GENERIC_ERROR, null, th)
        }

    }

    /**
     * Builds the command image, picks either the static service or the device-address service, and
     * turns a successful body into a NowPlayingCommandResponse. Any exception becomes a generic
     * DeviceError result.
     */
    override fun sendNowPlaying(rc: RemoteCommand, overrideDeviceAddress: Boolean, remoteHwid:String?, deviceGroupType: String?): Result<*, NowPlayingCommandResponse> {

        return try {
            val _headers = headersWithNonEmptyRemoteHwid(remoteHwid, deviceGroupType)
            val riImage = DeviceRemoteCommandRequestBuilder.build(rc)
            // When overrideDeviceAddress is true and the address is non-empty, the request goes
            // straight to that address instead of the platform URL.
            val rs = getRemoteCommandService(rc!!.deviceAddress, overrideDeviceAddress)
            val response = rs!!.sendRemoteCommandNowPlaying(_headers, rc.command, rc.deviceAddress, rc.parameter, rc.value, riImage, rc.payload).execute()

            return toNowPlayingResult(response)
        } catch (th: Throwable) {
            th.printStackTrace()

            Result(-1, -1, DeviceError.GENERIC_ERROR, null, th)
        }
    }

    /**
     * Same flow as sendNowPlaying, but the result is a GenericResponse, so only the status and
     * error code matter, not the body's content.
     */
    override fun sendRemoteCommand(rc: RemoteCommand, overrideDeviceAddress: Boolean, remoteHwid:String?, deviceGroupType: String?): Result<*, GenericResponse> {

        try {
            val _headers = headersWithNonEmptyRemoteHwid(remoteHwid, deviceGroupType)
            var riImage = DeviceRemoteCommandRequestBuilder.build(rc)

            val rs = getRemoteCommandService(rc!!.deviceAddress, overrideDeviceAddress)
            val response = rs!!.sendRemoteCommand(_headers, rc.command, rc.deviceAddress,
                    rc.parameter, rc.value, riImage, rc.payload)!!.execute()

            return toGenericResult(response)
        } catch (th: Throwable) {
            th.printStackTrace()

            return Result(-1, -1, DeviceError.GENERIC_ERROR, null, th)
        }
    }

    /**
     * Calls deviceOttUnprovision with the MAC address and maps the reply like the provisioning
     * list. A failure here is returned without printing a stack trace.
     */
    override fun fetchDeviceStatus(deviceMac: String?, accessToken: String?): Result<*, DeviceOttResponse> {

        return try {
            var response = retrofitService!!.deviceOttUnprovision(headers, deviceMac, accessToken)!!.execute()
            return toOttResult(response!!)
        } catch (th: Throwable) {
            Result(-1, -1, DeviceProvisionError.GENERIC_ERROR, null, th)
        }
    }

    /**
     * Calls deviceOttUnprovisionAll for the token's user and maps the reply through toOttResult.
     */
    override fun fetchUserDevices(accessToken: String?): Result<*, DeviceOttResponse> {

        return try {
            var response = retrofitService!!.deviceOttUnprovisionAll(headers, accessToken)!!.execute()
            return toOttResult(response!!)
        } catch (th: Throwable) {
            Result(-1, -1, DeviceProvisionError.GENERIC_ERROR, null, th)
        }
    }

    /**
     * Three outcomes: a non-2xx status goes to toGenericErrorResult; a 2xx reply with an errorCode
     * other than 0 maps through DeviceProvisionError.fromCode; errorCode 0 yields a
     * DeviceOttResponse whose deviceList is filled only when the body lists devices.
     */
    private fun toOttResult(response: Response<DeviceResponseDto>): Result<*, DeviceOttResponse> {

        return if (response!!.isSuccessful) {

            val devResp = response!!.body()

            // A null body gives -1, so an empty 200 reply is treated as an error, not as an empty
            // list.
            val code = devResp?.errorCode ?: (-1).toShort()
            if (code.toInt() == 0) {

                val devOtt = DeviceOttResponse()

                //The value is parsed but not stored
                if(devResp?.deviceLimit != null) {
                    devResp?.deviceLimit?.toInt()
                }

                //The value is parsed but not stored
                if(devResp?.registeredDevices != null) {
                    devResp?.registeredDevices?.toInt()
                }

                if (devResp?.availableDevices != null) {
                    // availableDevices is copied onto the response here and again onto the list
                    // below.
                    devOtt.availableDevices = devResp?.availableDevices!!.toInt()
                }

                if (devResp?.devices != null) {

                    // The parser is used only to turn each raw deviceGroup value into the model's
                    // group.
                    val ds = DeviceResponseParser(platformConnectionSettings)
                    var dl: ProvisioningDeviceList? = null

                    try {

                        val pdl = devResp!!.devices
                        val dil = ArrayList<ProvisioningDevice>(pdl!!.size)

                        for (dt in devResp.devices!!) {
                            val type = dt.type
                            val regDate = dt.registrationDate
                            val ipAddress = dt.ipAddress
                            val active = dt.active
                            val macAddress = dt.macAddress
                            val deviceGroup = dt.deviceGroup
                            val deviceId = dt.deviceId
                            val label = dt.label

                            val pd = ProvisioningDevice()
                            pd.registrationDate = regDate
                            pd.type = type
                            pd.label = label
                            pd.ipAddress = ipAddress
                            pd.deviceGroup = ds.parseDeviceGroup(deviceGroup)
                            // A null active throws here. The catch below then reports the whole
                            // response as an error.
                            pd.active = active!!
                            pd.macAddress = macAddress
                            pd.deviceId = deviceId
                            dil?.add(pd!!)
                        }
                        dl = ProvisioningDeviceList()
                        dl?.availableDevices = devResp!!.availableDevices
                        // A missing canProvision flag counts as false.
                        dl?.canProvision = devResp!!.canProvision ?: false
                        dl?.deviceLimit = (devResp!!.deviceLimit)
                        // The list is wrapped read-only, so holders of the result cannot change
                        // the parsed devices.
                        dl?.devices = Collections.unmodifiableList(dil)

                    } catch (e: Exception) {
                        print("device-response-parser Error parsing extractDevicesOtt");
                        // A failure on any device returns an error that keeps the HTTP and body
                        // codes and carries no partial list.
                        return Result(response.code(), code, DeviceProvisionError.GENERIC_ERROR, null, e)
                    }

                    devOtt.deviceList = (dl)
                }

                Result(response.code(), code, null, devOtt, null)

            } else { //Code not 0, will be an error
                Result(response.code(), code, DeviceProvisionError.fromCode(code.toInt()), null, null)
            }

        } else { //Response not successful
            // The body code is parsed from errorBody(), since Retrofit's body() is null for
            // non-2xx replies.
            toGenericErrorResult(response)
        }
    }

    /**
     * Reads the bytes that isSettingsStale cached under "DeviceService.devices", decodes them as
     * UTF-8 JSON and extracts the devices. It returns null when nothing is stored or when decoding
     * or extraction throws, because the outer catch swallows the error before devicesList is
     * assigned.
     */
    override fun loadDeviceList(dataStorage: DataStorageService): DeviceList? {
        val cachedDeviceResponse = dataStorage!!.readBytes("DeviceService.devices")
        var devicesList: DeviceList? = null
        if (cachedDeviceResponse != null) {
            try {
                //Gets the device response json object from storage and parses it into a device list.
                val cachedDeviceResponses: DeviceResponseDto = Gson().fromJson(String(cachedDeviceResponse, Charsets.UTF_8), DeviceResponseDto::class.java)
                var ds = DeviceResponseParser(platformConnectionSettings!!)
                var lds = ds.extractDevices(cachedDeviceResponses)
                devicesList = DeviceList()
                try {
                    devicesList.devices = lds
                } catch (t: Throwable) {
                    //Nothing to do here.
                }
            } catch (e: Throwable) {
                //Nothing to do here.
            }
        }
        return devicesList
    }

    /**
     * Persists the last device-list body under "DeviceService.devices" and returns whether
     * writeBytes succeeded. It returns false when no list has been fetched yet or when
     * serialization or the write throws.
     */
    override fun isSettingsStale(dataStorage: DataStorageService): Boolean {
        if (mDevicesResponse != null) {
            try {
                val persistDevicesResponses: String = Gson().toJson(mDevicesResponse!!)
                // loadDeviceList decodes these bytes as UTF-8, which is the default charset on
                // Android.
                val byteArray = persistDevicesResponses.toByteArray(Charset.defaultCharset())

                return dataStorage!!.writeBytes("DeviceService.devices", byteArray)

            } catch (t: Throwable) {
                //Nothing to do here.
            }
        }
        return false
    }

    /**
     * On a 2xx status the body is cached, even when null, and devices are extracted only when it
     * has a device list. An empty body therefore returns an empty list with code -1 and no error
     * object. Non-2xx replies go to toErrorResult.
     */
    private fun toDevicesResult(response: Response<DeviceResponseDto>): Result<*, List<Device>> {

        if (response!!.isSuccessful) {

            mDevicesResponse = response!!.body()
            val code: Short = if (mDevicesResponse != null) mDevicesResponse!!.errorCode else (-1).toShort()
            var deviceList = ArrayList<Device>()

            if (mDevicesResponse != null && mDevicesResponse!!.devices != null) {
                val ds = DeviceResponseParser(platformConnectionSettings)
                // The !! means a null from extractDevices throws, and the caller's catch then
                // reports a generic error.
                deviceList = ds.extractDevices(mDevicesResponse!!)!!
            }
            return Result(response!!.code(), code, null, deviceList, null)
        } else {
            return toErrorResult(response!!)
        }
    }

    /**
     * Returns an error when the status is not 2xx, or when the body is a GenericResponse with a
     * non-zero error. Because && binds tighter than ||, a 2xx reply whose body is not a
     * GenericResponse counts as success whatever its code, for example 200 with an empty body
     * gives success with code -1.
     */
    private fun toGenericResult(response: Response<GenericResponseDto>): Result<*, GenericResponse> {

        val resp = response!!.body()

        // A null body or a null error field gives -1.
        var resCode = resp?.error ?: (-1).toShort()

        return if ((resp is GenericResponse) && resCode.toInt() != 0 || !response!!.isSuccessful) {
            //Server response an error or invalid code

            val devErr = DeviceError.fromResponse(response.code(), resCode)
            Result(response.code(), resCode, devErr, null, null)
        } else {
            //Server response with no error then success
            Result(response.code(), resCode, null, GenericResponse(), null)
        }
    }

    /**
     * Maps the HTTP status to a DeviceProvisionError, for example 503 to SERVER_THROTTLING and any
     * unlisted status to GENERIC_ERROR. The body code is taken from the error JSON, or -1 if it
     * cannot be read.
     */
    private fun toGenericErrorResult(response: Response<DeviceResponseDto>): Result<*, DeviceOttResponse> {

        var devErr: DeviceProvisionError? = null

        devErr = when (response.code()) {
            403 -> DeviceProvisionError.FORBIDDEN
            500 -> DeviceProvisionError.INTERNAL_SERVER_ERROR
            503 -> DeviceProvisionError.SERVER_THROTTLING
            401 -> DeviceProvisionError.UNAUTHORIZED
            400 -> DeviceProvisionError.BAD_REQUEST
            404 -> DeviceProvisionError.NOT_FOUND
            200 -> null //Not in this branch!
            else -> DeviceProvisionError.GENERIC_ERROR
        }

        // An OkHttp response body can be read only once, and parseStatusCode consumes it here.
        return Result(response.code(), parseStatusCode(response.errorBody()), devErr, null, null)
    }

    /**
     * Generic so that both the device-list and now-playing paths can reuse it; the DeviceError is
     * chosen from the HTTP status together with the code parsed from the error body.
     */
    private fun <T> toErrorResult(response: Response<*>): Result<*, T> {
        val code = parseStatusCode(response.errorBody())
        return Result(response.code(), code, DeviceError.fromResponse(response.code(), code), null, null)
    }

    /**
     * A 2xx reply with errorCode 0 is parsed by parseNowPlaying, and a parse failure becomes an
     * error result that carries the exception. A non-zero or missing code (-1) becomes an error
     * from DeviceError.fromResponse.
     */
    private fun toNowPlayingResult(response: Response<DeviceRemoteCommandDto>): Result<*, NowPlayingCommandResponse> {

        return if (response!!.isSuccessful) {

            val resp = response!!.body()

            val code = resp?.errorCode ?: (-1).toShort()
            if (code.toInt() == 0) { //Check if the response was successful
                val parser = DeviceResponseParser(platformConnectionSettings)
                try {
                    Result(response.code(), code, null, parser.parseNowPlaying(resp!!), null)
                } catch (th: Throwable) {
                    th.printStackTrace()
                    Result(response.code(), code, DeviceError.fromResponse(response.code(), code), null, th)
                }
            } else { //Response not successful
                Result(response.code(), code, DeviceError.fromResponse(response.code(), code), null, null)
            }
        } else { //Response not successful
            toErrorResult(response);
        }
    }

    /**
     * Only provisionId is taken from a successful body. When it is absent it stays unset, so a
     * success result can carry no ID.
     */
    private fun toProvisionResult(response: Response<DeviceResponseDto>): Result<*, DeviceOttProvisionResponse> {

        return if (response!!.isSuccessful) {
            val resp = response!!.body()
            val code = resp?.errorCode ?: (-1).toShort()
            if (code.toInt() == 0) {
                val devOtt = DeviceOttProvisionResponse()

                if (resp?.provisionId != null) {
                    devOtt.provisionId = resp?.provisionId
                }

                Result(response.code(), code, null, devOtt, null)
            } else { //Code not 0, will be an error
                Result(response.code(), code, DeviceProvisionError.fromCode(code.toInt()), null, null)
            }

        } else { //Response not successful
            toProvisionErrorResult(response)
        }
    }

    /**
     * Same status mapping as toGenericErrorResult, but typed for provisioning results.
     */
    private fun toProvisionErrorResult(response: Response<DeviceResponseDto>): Result<*, DeviceOttProvisionResponse> {

        var devErr: DeviceProvisionError? = null

        devErr = when (response.code()) {
            403 -> DeviceProvisionError.FORBIDDEN
            500 -> DeviceProvisionError.INTERNAL_SERVER_ERROR
            503 -> DeviceProvisionError.SERVER_THROTTLING
            401 -> DeviceProvisionError.UNAUTHORIZED
            400 -> DeviceProvisionError.BAD_REQUEST
            404 -> DeviceProvisionError.NOT_FOUND
            200 -> null //Not in this branch!
            else -> DeviceProvisionError.GENERIC_ERROR
        }

        return Result(response.code(), parseStatusCode(response.errorBody()), devErr, null, null)
    }

    /**
     * Reads the error body as DeviceResponseDto JSON and returns its errorCode. A null body, an
     * unreadable stream or invalid JSON all throw inside the try, so -1 is returned.
     */
    private fun parseStatusCode(errorBody: ResponseBody?) : Short {
        var code: Short = -1
        try {
            val gson = Gson()
            val deviceResponseDto =
                gson.fromJson(errorBody!!.string() ?: "", DeviceResponseDto::class.java)
            code = deviceResponseDto.errorCode
        } catch (th:Throwable) {
            //do nothing
        }
        return code
    }


    /**
     * Returns the dynamic service when overriding with a non-empty address; otherwise it returns
     * the static service, creating it if needed. Both dynamic paths point the shared factory's
     * base URL at the device address before creating the service.
     */
    private fun getRemoteCommandService(remoteDeviceAddress: String?, overrideDeviceAddress: Boolean) : DeviceRetrofitService? {

        return if(overrideDeviceAddress && remoteDeviceAddress != null && remoteDeviceAddress!!.length != 0) {
            if(dynamicRetrofitService == null) { //Create new
                val mHttpClientBuilder = retrofitServiceFactory.newClientBuilder()

                //Support https
                try {
                    // Loads the key store from the factory's security config. Any failure in this
                    // TLS block is only printed, and the client is then built without the custom
                    // socket factory and hostname verifier.
                    val keyStore : KeyStore = retrofitServiceFactory!!.securityConfig.keyStoreProvider.loadKeyStore()

                    val trustManagerFactory : TrustManagerFactory

                    val certPin = "stb"
                    val HOSTNAME_VERIFIER : HostnameVerifier
                    // With this non-empty literal key, the verifier is looked up in the shared
                    // CustomHostnameVerifier.instances map and added there on first use, so every
                    // dynamic client reuses one instance per key.
                    if(!StringUtils.isEmpty(certPin)) {
                        var verifier = CustomHostnameVerifier.instances[certPin]
                        if (verifier == null) {
                            verifier = CustomHostnameVerifier()
                            CustomHostnameVerifier.instances[certPin] = verifier
                        }
                        HOSTNAME_VERIFIER = verifier
            } else {
                HOSTNAME_VERIFIER = FallbackHostnameVerifier()
            }

                    val sslContext = SSLContext.getInstance("TLS")
                    // Trust is built only from the loaded key store, so server certificates must
                    // chain to entries in it.
                    trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                    trustManagerFactory.init(keyStore)
                    sslContext.init(null, trustManagerFactory.trustManagers, SecureRandom())

                    // The cast requires the first trust manager to be an X509TrustManager; if it
                    // is not, the cast throws and control goes to the catch.
                    mHttpClientBuilder.sslSocketFactory(sslContext.socketFactory, trustManagerFactory.trustManagers[0] as X509TrustManager)
                    mHttpClientBuilder.hostnameVerifier(HOSTNAME_VERIFIER)

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                httpClient = mHttpClientBuilder.build()

                // This writes the device address into the shared factory, so any later
                // createService() call uses it until the base URL is set again.
                retrofitServiceFactory.baseUrl = remoteDeviceAddress
                dynamicRetrofitService = retrofitServiceFactory!!.createService(httpClient) as DeviceRetrofitService
            } else if(remoteDeviceAddress != retrofitServiceFactory.baseUrl) { //We have a device, but need to recreate the service in case the URL has changed
                // Rebuilt on the existing httpClient, so the TLS setup from the first build
                // carries over; an unchanged address reuses the current service as it is.
                retrofitServiceFactory.baseUrl = remoteDeviceAddress
                dynamicRetrofitService = retrofitServiceFactory!!.createService(httpClient) as DeviceRetrofitService
            }
            dynamicRetrofitService!!
        } else {
            // Fallback for calls made before init() or without an override address.
            if(retrofitService == null) {
                retrofitService = retrofitServiceFactory!!.createService() as DeviceRetrofitService
            }
            retrofitService!!
        }
    }

}
