/*
 * Keeps the logged-in User in memory, persists it through the serializer and the password through
 * secure storage, and keeps both in step with the server through the UserDataSource. login
 * authenticates or refreshes a session, builds the user with createUser, fetches its subscriber
 * with refreshSubscriber and saves the result. restoreUser reloads the saved user at start-up, and
 * refreshUser and refreshSubscriber re-read server data later. The polling updater delivers
 * USER_DATA and SUBSCRIBER_SETTINGS modules through update, and the service asks it to re-fetch
 * those keys when local data is missing or discarded. Changes are announced with numbered
 * ServiceNotifications and through the Delegate callbacks.
 */
package tv.mirada.iris.android.androidinterface.service

import java.net.ConnectException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

import tv.iris.logger.Logger
import tv.iris.logger.model.SondaStatus
import tv.mirada.iris.android.androidinterface.comms.LoginHelperAPI
import tv.mirada.iris.android.androidinterface.comms.LoginResponse
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.SubscriberResponse
import tv.mirada.iris.android.androidinterface.comms.UserResponse
import tv.mirada.iris.android.androidcomponents.utility.FavoritesHelper
import tv.mirada.iris.android.androidinterface.comms.user.UserApiClient
import tv.mirada.iris.android.androidinterface.comms.user.UserError
import tv.mirada.iris.android.androidinterface.comms.user.UserResult
import tv.mirada.iris.android.androidinterface.model.Endpoint
import tv.mirada.iris.android.androidinterface.model.Module
import tv.mirada.iris.android.androidinterface.model.Subscriber
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.utilities.PreferencesManager

import unnamed.LockedRunnable
import unnamed.ModuleUpdateRunnable

/**
 * Service that manages the user data.
 *
 * It contains methods for user authentication and logout.
 *
 */
class UserService(
    val serializer: UserSerializer,
    private val backgroundTasks: BackgroundTasksService,
    apiClient: UserApiClient,
    private val preferences: PreferencesManager,
    private val offlineMode: Boolean,

    val delegate: Delegate,
    ioDispatcher: CoroutineDispatcher,
) : Service("UserService"), DataSourceObserver, RetrofitService, PartitionProvider {

    /** The user currently logged in, if any. */
    @JvmField
    var currentUser: User? = null

    /**
     * Name of the user that is logged in or logging in.
     */
    var username: String? = null

    /**
     * Holds a NullDataSourceUpdater until setPollingService replaces it, so updateKey and
     * updateModule calls made before then reach that object rather than the polling service.
     */
    private var updater : DataSourceUpdater<*> = NullDataSourceUpdater<Any>()

    /**
     * Written by update() when a USER_DATA module arrives, just before userUpdateTask is queued.
     */
    @Volatile
    var userDataModule: Module? = null

    /**
     * Holds a SUBSCRIBER_SETTINGS module until refreshSubscriber saves the user successfully; it
     * is then passed to updater.updateModule and set back to null.
     */
    @Volatile
    var subscriberSettingsModule: Module? = null

    /**
     * The injected UserApiClient serves as the data source for every server call this service
     * makes.
     */
    val dataSource: UserDataSource = apiClient
    /**
     * Both tasks receive this service and are run by backgroundTasks from update(), one for each
     * subscribed key.
     */
    private val userUpdateTask = ModuleUpdateRunnable(this, 0)
    private val subscriberUpdateTask = ModuleUpdateRunnable(this, 1)
    /**
     * Fixed at false, so refreshUser and createUser take the adult flag from the server response.
     */
    private val forceAdult = false
    /**
     * updateSubscriber switches to this dispatcher for its blocking data-source calls.
     */
    private val dispatcher = ioDispatcher

    interface Delegate {
        /**
         * Receives null only when nothing was stored; a stored user that is discarded because no
         * password is kept does not trigger this call.
         */
        fun onUserRestored(user: User?)

        /**
         * Called after a new login, before persisting the user.
         */
        fun onUserLogin(user: User)

        /**
         * Called after currentUser and the saved copy have been cleared.
         */
        fun onUserLogout()

        /**
         * Called after using login data to update the user, but before
         * persisting it.
         */
        fun onUserUpdated(user: User)
    }

    /**
     * An extended user service data source interface, including additional
     * retrofit-specific methods.
     */
    interface UserDataSource : RetrofitService {
        /**
         * Called from this service's init().
         */
        fun init()
        fun authenticate(username: String?, password: String): Result<UserError, LoginResponse>
        /**
         * refreshUser passes the current session token as the argument here.
         */
        fun fetchUser(userId: String?): Result<UserError, UserResponse>
        fun refreshLogin(user: User): Result<UserError, LoginResponse>
        fun fetchSubscriber(user: User?): UserResult<*>
        fun fetchUserProfile(user: User): Result<UserError, String>
        fun isLogoutAllowed(): Boolean
        fun updateSubscriberDetails(user: User?, parentalControl: Int?, pin: String?, purchaseNeedsPIN: Boolean, createProfilePinRequired: Boolean, profile: String, lastModified: String?): UserResult<*>
        fun setParentalEnabled(user: User?, enabled: Boolean?): UserResult<*>
    }

    /**
     * Posting type 500 first makes the postNotification override ask the updater for
     * SUBSCRIBER_SETTINGS before the user is logged out.
     */
    fun onSubscriberInvalid() {
        postNotification(ServiceNotification(this, 500))
        logout()
    }

    override fun setBaseUrl(baseUrl: String) = dataSource.setBaseUrl(baseUrl)

    /**
     * Re-reads the user from the server and merges it field by field into currentUser, saving and
     * notifying only when a compared field changed.
     */
    fun refreshUser() {
        // With no current user the token is null; the merge below is skipped in that case anyway,
        // because it only runs on a non-null currentUser.
        val result = dataSource.fetchUser(currentUser?.sessionToken)

        if (result.error == null) {
            // A response without data ends the refresh silently.
            val userResponse = result.data ?: return
            currentUser?.let { user ->
                var anyUpdated = false

                // Each differing field is copied over and sets anyUpdated, which decides whether
                // the delegate is told, the user is saved and type 100 is posted.
                if (user.name != userResponse.name) {
                    anyUpdated = true
                    user.name = userResponse.name
                }

                if (user.email != userResponse.email) {
                    anyUpdated = true
                    user.email = userResponse.email
                }

                if (user.partnerId != userResponse.partnerId) {
                    anyUpdated = true
                    user.partnerId = userResponse.partnerId
                }

                if (user.partition != userResponse.partition) {
                    anyUpdated = true
                    user.partition = userResponse.partition
                }

                if (user.parentalEnabled != userResponse.parentalEnabled) {
                    anyUpdated = true
                    user.parentalEnabled = userResponse.parentalEnabled
                }

                if (forceAdult) {
                    user.adult = true
                } else if (user.adult != userResponse.adult) {
                    anyUpdated = true
                    user.adult = userResponse.adult
                }

                if (user.parentalPin != userResponse.parentalPin) {
                    anyUpdated = true
                    user.parentalPin = userResponse.parentalPin
                }

                if (user.features != userResponse.features) {
                    anyUpdated = true
                    user.features = userResponse.features
                }

                // The account's favourite channels are the device's until it keeps favourites of its own.
                userResponse.favourites?.let { FavoritesHelper.getInstance().takeAccountFavourites(it.channelIds) }

                // A missing status counts as a default SondaStatus, so a user holding a
                // non-default status is reset to the default and flagged as changed.
                val newSondaStatus = userResponse.sondaStatus ?: SondaStatus()

                var sondaStatusChanged = false
                if (user.sondaStatus != newSondaStatus) {
                    anyUpdated = true
                    user.sondaStatus = newSondaStatus
                    sondaStatusChanged = true
                }

                if (user.deviceLimit != userResponse.deviceLimit) {
                    anyUpdated = true
                    user.deviceLimit = userResponse.deviceLimit
                }

                // A missing subscriptionDate keeps the old value, and a new one is stored without
                // setting anyUpdated.
                userResponse.subscriptionDate?.let {
                    user.subscriptionDate = it
                }

                // Settings are compared as JSON text, with a null response counting as an empty
                // object; a change here is stored but does not set anyUpdated, so on its own it
                // triggers no save or notification.
                val newSettings = userResponse.settings ?: JSONObject()

                if (newSettings.toString() != user.parsedSettings().toString()) {
                    user.settings = newSettings.toString()
                }

                // The delegate sees the merged user before it is written, matching the order login
                // uses.
                if (anyUpdated) {
                    delegate.onUserUpdated(user)
                    serializer.save(user, USER_SERIALIZATION_KEY)

                    postNotification(ServiceNotification(this, 100))
                }

                // Posted in addition to type 100, which was already sent because a status change
                // also sets anyUpdated.
                if (sondaStatusChanged) {
                    postNotification(ServiceNotification(this, 610))
                }

                // Channel list ids are set after the save above, so they reach storage with the
                // next save.
                userResponse.channelList?.let {
                    user.channelListId = it.id
                }

                userResponse.secondaryChannelList?.let {
                    user.secondaryChannelListId = it.id
                }
            }
        } else if (!offlineMode && result.error == UserError.SUBSCRIBER_DEACTIVATED) {
            // Reached only for SUBSCRIBER_DEACTIVATED while not offline; any other error leaves
            // the user unchanged.
            postNotification(ServiceNotification(this, 500))
            logout()
        }
    }

    /**
     * Restores the user from persistent storage, if possible.
     *
     * If no password is stored, the restored user is discarded.
     */
    fun restoreUser() {
        restoring = true
        val initTime = System.currentTimeMillis()
        // The serializer returns an untyped value, so the cast assumes whatever is stored under
        // this key is a User or null.
        val user = serializer.load(USER_SERIALIZATION_KEY) as User?
        val finalTime = System.currentTimeMillis()

        Logger.info(LOGGER_TAG, "User $user deserialized in ${finalTime - initTime} ms")

        if (user != null) {
            // A saved user is kept only while a password is stored; if it is missing the user is
            // dropped from memory (its saved copy stays) and USER_DATA is requested again.
            if ((AndroidIrisInterface.secureStorage.retrieve(USER_API_KEY)) == null) {
                currentUser = null
                username = null
                updater.updateKey("USER_DATA")
            } else {
                currentUser = user
                username = user.username
                delegate.onUserRestored(user)
                postNotification(ServiceNotification(this, 920))
            }
        } else {
            // Nothing was stored, so the delegate gets null and fresh USER_DATA is requested.
            delegate.onUserRestored(null)
            updater.updateKey("USER_DATA")
        }

        // Covers every branch above: with no user, or a user without a subscriber,
        // SUBSCRIBER_SETTINGS is requested as well.
        if (currentUser?.subscriber == null) {
            updater.updateKey("SUBSCRIBER_SETTINGS")
        }
    }

    /**
     * Drops the user from memory and storage without notifying anyone or touching the stored
     * password.
     */
    fun clearUser() {
        currentUser = null
        serializer.delete(USER_SERIALIZATION_KEY)
    }

    fun isLoggedIn(): Boolean {
        return currentUser != null
    }

    /**
     * Logs in the user with the given login data, or refreshes the login
     * of the current user when [hasChanged] is true.
     *
     * In case of failure, a [ServiceException] is thrown.
     */
    fun login(username: String?, password: String, hasChanged: Boolean): LoginResponse {
        // Set before authenticating, and left in place if the login then fails.
        this.username = username // Assume login will be correct
        var httpResponse = 0
        try {
            // A fresh login first discards any current user and its saved copy, so a failed
            // attempt leaves nobody logged in.
            if (!hasChanged) {
                if (isLoggedIn()) {
                    if (currentUser != null) {
                        currentUser = null
                        this.username = null
                        serializer.delete(USER_SERIALIZATION_KEY)
                    }
                }
            }
            val result: Result<*, LoginResponse>

            // A refresh needs a current user; with hasChanged set but no user, the username and
            // password are authenticated instead.
            if (hasChanged && currentUser != null) {
                result = dataSource.refreshLogin(currentUser!!)
            } else {
                result = dataSource.authenticate(username, password)
            }

            val loginResponse: LoginResponse
            // When the call failed without data, a bare LoginResponse is built from the result's
            // code, so the code checks and error-message lookup below still have a value to use.
            if (result.error != null && result.data == null) {
                httpResponse = result.code
                loginResponse = LoginResponse(httpResponse)
            } else {
                httpResponse = result.data!!.code
                loginResponse = result.data!!
            }

            // The message is looked up with the code as text, for example code 401 looks up key
            // "401"; a missing key leaves errorMessage null.
            loginResponse.errorMessage = LoginHelperAPI().errorMessages[httpResponse.toString()]

            // checkResponse receives the response only when its code is 200 and receives null
            // otherwise.
            checkResponse(loginResponse.takeIf { it.code == 200 }, LOGGER_TAG, "Failed to login", 18)

            // A null username fails here and reaches the catch block, which wraps it in a
            // ServiceException with -1.
            createUser(username!!, password, loginResponse)

            if(!hasChanged) delegate.onUserLogin(currentUser!!)
            delegate.onUserUpdated(currentUser!!)

            // A refresh is saved directly; a fresh login is saved by refreshSubscriber, and saved
            // again here only if that returned false.
            if (hasChanged || !refreshSubscriber()) {
                serializer.save(currentUser!!, USER_SERIALIZATION_KEY)
            }

            // Runs after createUser, so it returns the endpoint just copied from loginResponse
            // when that has a non-empty baseUrl, and the stored preference values otherwise.
            val dataSourceEndpoint = resolveEndpoint()
            // With a stored endpoint, changed means it has a non-empty baseUrl and differs from
            // the response endpoint; with none, it means the response brings an endpoint with a
            // non-empty baseUrl.
            val changed =
                if (dataSourceEndpoint != null) {
                    dataSourceEndpoint.baseUrl.isNotEmpty() && loginResponse.endpoint != null && dataSourceEndpoint != loginResponse.endpoint
                } else {
                    loginResponse.endpoint != null && loginResponse.endpoint!!.baseUrl.isNotEmpty()
                }

            // On a change, type 800 is posted and the response endpoint is written to the
            // preferences that resolveEndpoint falls back on.
            if (changed) {
                postNotification(
                    ServiceNotification(
                        this,
                        800
                    )
                )
                loginResponse.endpoint?.apply {
                    preferences.putString(COMMS_PREFERENCES_CONTEXT_NAME, ENDPOINT_BASE_URL_PREFERENCES_NAME, this.baseUrl)
                    preferences.putString(COMMS_PREFERENCES_CONTEXT_NAME, ENDPOINT_URL_PREFERENCES_NAME, this.extraParams)
                }
            } else {
                // Type 700 is posted here only for a fresh login with an unchanged endpoint and a
                // non-empty partnerId.
                if (!hasChanged && !(currentUser?.partnerId.isNullOrEmpty())) {
                    postNotification(
                        ServiceNotification(
                            this,
                            700
                        )
                    )
                }
            }

            // Type 300 follows every successful fresh login, after any endpoint or partner
            // notification.
            if (!hasChanged) {
                postNotification(
                    ServiceNotification(
                        this,
                        300
                    )
                )
            }

            return loginResponse
        }catch(t: Throwable) {
            // Failures that are not ServiceExceptions get ERROR_KEY_NOT_FOUND as their error key.
            val errorKey = if (t is ServiceException) {
                t.errorKey
            } else {
                ERROR_KEY_NOT_FOUND
            }

            // Only the cause two levels down is examined: a ConnectException there becomes code -2
            // and a JSONException becomes -1, both thrown before the refresh handling below.
            val cause = t.cause?.cause
            if (cause is ConnectException) {
                throw ServiceException(-2, t, cause.message, errorKey)
            } else if (cause is JSONException) {
                throw ServiceException(-1, t, cause.message, errorKey)
            }
            // On a failed refresh, response codes 13 and 4 post types 500 and 600 and log out; a
            // failure before httpResponse is set leaves it at 0, which posts nothing.
            if (hasChanged) {
                val serviceNotification: ServiceNotification? = when (httpResponse) {
                        13 -> ServiceNotification(this, 500)
                        4 -> ServiceNotification(this, 600)
                        else -> null
                    }
                if (serviceNotification != null) {
                    postNotification(serviceNotification)
                    logout()
                }
            }
            // ServiceExceptions pass through unchanged; anything else is wrapped with code -1.
            throw if (t is ServiceException) t else ServiceException(-1, t)
        }
    }

    /**
     * Logs out only when a user is present and the data source allows it; otherwise it does
     * nothing.
     */
    fun logout() {
        // runCatching swallows any exception from the steps inside, so callers never see a logout
        // failure.
        runCatching {
            if (isLoggedIn() && this.dataSource.isLogoutAllowed()) {
                // The user is captured before it is cleared so that the partnerId check and the
                // background task below still have it.
                val user = currentUser!!

                if (currentUser != null) {
                    currentUser = null
                    username = null
                    serializer.delete(USER_SERIALIZATION_KEY)
                }

                delegate.onUserLogout()
                postNotification(
                    ServiceNotification(
                        this,
                        400
                    )
                )

                if (!user.partnerId.isNullOrEmpty()) {
                    postNotification(
                        ServiceNotification(
                            this,
                            700
                        )
                    )
                }
                // The cleared user is handed to a LockedRunnable that runs on the background task
                // service after the notifications.
                val lockedAction = LockedRunnable(this, user, 9)
                this.backgroundTasks.execute(lockedAction)
            }
        }
    }

    /**
     * Fetches the current user's subscriber, stores it and saves the user, returning whether the
     * save succeeded; on every failure path it asks the updater for SUBSCRIBER_SETTINGS and
     * returns false unless success was already set.
     */
    fun refreshSubscriber(): Boolean {
        var success = false
        try {
            // The data source receives currentUser, which can be null.
            val result = dataSource.fetchSubscriber(currentUser)

            if (result.error == null && result.data != null) {
                // The cast and the non-null subscriber below are assumed; a failure in either goes
                // to the catch block.
                val response = result.data as SubscriberResponse

                checkResponse(response, LOGGER_TAG, "Failed to retrieve subscriber", 18)

                val oldSubscriber = currentUser?.subscriber
                val subscriber = response.subscriber!!
                // The subscriber and its date are replaced only when they differ from the held
                // copy.
                if (oldSubscriber != subscriber) {
                    currentUser?.subscriber = subscriber

                    // The 'Z' is matched as literal text and no time zone is set, so the date is
                    // read in the device's default zone.
                    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)

                    subscriber.subscriptionDate?.let {
                        currentUser?.subscriptionDate = formatter.parse(it)
                    }
                }

                // Posted on every successful fetch, even when the subscriber is unchanged.
                postNotification(ServiceNotification(this, 900))

                // Compares profiles as text, so a first subscriber (old is null, giving "null")
                // also posts type 910.
                if (oldSubscriber?.getProfile().toString() != subscriber.getProfile().toString()) {
                    postNotification(
                        ServiceNotification(
                            this,
                            910
                        )
                    )
                }

                // With no current user the non-null assertion throws, the catch asks the updater
                // for SUBSCRIBER_SETTINGS, and false is returned.
                success = serializer.save(currentUser!!, USER_SERIALIZATION_KEY)
                // A pending settings module is passed on and cleared only after a successful save;
                // otherwise it waits for the next successful save.
                subscriberSettingsModule?.let {
                    if (success) {
                        updater.updateModule("SUBSCRIBER_SETTINGS", it)
                        subscriberSettingsModule = null
                    }
                }

                return success
            }

            // A deactivated subscriber while online posts type 500 and logs out before the error
            // path is taken.
            if (!offlineMode && result.error == UserError.SUBSCRIBER_DEACTIVATED) {
                postNotification(ServiceNotification(this, 500))
                logout()
            }
            // Sends the unsuccessful fetch to the catch block, so every failure ends in the same
            // updater call.
            throw Throwable("Error retrieving subscriber.")
        } catch (e: Throwable) {
            updater.updateKey("SUBSCRIBER_SETTINGS")
        }
        return success
    }

    /**
     * Prefers the user's endpoint when its baseUrl is non-empty, then the base URL and extra
     * params saved by login, else null; for example a user endpoint with baseUrl "" and a stored
     * base URL "x" gives Endpoint("x", stored params).
     */
    fun resolveEndpoint(): Endpoint? {
        return currentUser?.endpoint?.takeUnless { it.baseUrl.isNullOrEmpty() } ?:
            preferences.getString(COMMS_PREFERENCES_CONTEXT_NAME, ENDPOINT_BASE_URL_PREFERENCES_NAME, null)?.let{
                Endpoint(it, preferences.getString(COMMS_PREFERENCES_CONTEXT_NAME, ENDPOINT_URL_PREFERENCES_NAME, null))
            }
    }

    /**
     * Clears the subscriber settings when the subscriber is invalidated.
     */
    override fun postNotification(notification: ServiceNotification) {
        // Every type 500 notification, from any caller in this service, first asks the updater for
        // SUBSCRIBER_SETTINGS.
        if (notification.type == 500) {
            Logger.info(tag, "Clear subscriber data UP version:\n- updater: $updater\n- key: SUBSCRIBER_SETTINGS")
            updater.updateKey("SUBSCRIBER_SETTINGS")
        }
        super.postNotification(notification)
    }

    /**
     * Saves a new time zone on the current user; null or empty ids, or the id already held, leave
     * the user and storage unchanged.
     */
    fun updateTimezone(newTimezoneID: String?) {
        val user = currentUser ?: return
        val timezoneID: String? = if (newTimezoneID.isNullOrEmpty()) null else newTimezoneID
        if ((timezoneID != null) && (user.timezoneId != timezoneID)) {
            val oldTimezoneID = user.timezoneId
            user.timezoneId = timezoneID
            val success = serializer.save(user, USER_SERIALIZATION_KEY)
            Logger.debug(LOGGER_TAG, "Updated timezone ID from $oldTimezoneID to $timezoneID. Persisted: $success")
        }
    }

    /**
     * Replaces currentUser with a User built from the login response and stores the password that
     * restoreUser later requires.
     */
    fun createUser(username: String, password: String, response: LoginResponse) {
        // Stored before the user exists, so a later restoreUser finds a password for this user.
        AndroidIrisInterface.secureStorage.store(password, USER_API_KEY)
        currentUser = User(username, response.userSessionToken)

        currentUser?.let {
            // The platform's calls take the login's session token as the user's identity token.
            it.id = response.userSessionToken
            // Falls back to the session token when the response has no userId.
            it.userId = response.userId ?: response.userSessionToken
            it.name = response.name
            it.email = response.email
            it.subscriberId = response.subscriberId
            it.region = response.region
            it.subscriptionDate = response.subscriptionDate
            it.channelListId = response.channelList?.id
            it.secondaryChannelListId = response.secondaryChannelList?.id
            it.householdId = response.householdId
            it.partnerId = response.partnerId
            it.partition = response.partition
            it.settings = response.settings?.toString()
            it.parentalPin = response.parentalPin
            it.features = response.features
            it.endpoint = response.endpoint
            it.adult = if( forceAdult) true else response.adult
            it.accountType = response.accountType
            it.deviceLimit = response.deviceLimit
            it.timezoneId = response.timezoneId
            Logger.debug(LOGGER_TAG, "createUser, timezones = [user = ${currentUser?.timezoneId}, system = ${TimeZone.getDefault().id}]")
            it.accountStatus = response.accountStatus
            // A missing parentalEnabled is stored as false.
            it.parentalEnabled = response.parentalEnabled ?: false
        }
    }

    /**
     * The polling updater calls this with changed modules; each subscribed key found queues its
     * own background task.
     */
    override fun update(updatedModules: Map<*, *>) {
        (updatedModules["USER_DATA"] as Module?)?.let {
                userDataModule = it
                backgroundTasks.execute(userUpdateTask)
            }

        (updatedModules["SUBSCRIBER_SETTINGS"] as Module?)?.let{
            // The SUBSCRIBER_SETTINGS module is kept until refreshSubscriber can forward it after
            // a successful save.
            backgroundTasks.execute(subscriberUpdateTask)
            subscriberSettingsModule = it
        }
    }

    override fun getPartitionName(): String? = currentUser?.partition

    /**
     * These are the same two keys that update() reads and the updater is asked to refresh.
     */
    override fun getSubscribedKeys(): Set<String> =
        setOf("USER_DATA", "SUBSCRIBER_SETTINGS")

    /**
     * Replaces the initial NullDataSourceUpdater; updater calls made earlier are not repeated.
     */
    override fun setPollingService(updater: UnifiedPollingService) {
        this.updater = updater
    }

    override fun init() {
        dataSource.init()
    }

    /**
     * Sends a subscriber change to the server on the injected dispatcher and then re-fetches it,
     * returning the server's copy on success.
     */
    suspend fun updateSubscriber(newSubscriber: Subscriber): Result<UserError, Subscriber?> = withContext(dispatcher) {
        var error = UserError.GENERIC_ERROR
        // Missing purchaseNeedsPIN and createProfilePinRequired values are sent as false, and the
        // profile is sent as JSON text.
        val profile = newSubscriber.profileJson().toString()
        var errorCode: UserError? = null
        try {
            val response = dataSource.updateSubscriberDetails(
                currentUser,
                newSubscriber.parentalControl,
                newSubscriber.pin,
                newSubscriber.purchaseNeedsPIN ?: false,
                newSubscriber.createProfilePinRequired ?: false,
                profile,
                newSubscriber.lastModified
            )

            // Captured before checkResponse so the catch block can see the data source's own error
            // code.
            errorCode = response.error as UserError?

            checkResponse(response, LOGGER_TAG, "Failed to update subscriber for $currentUser", 18)

            // A successful update whose re-fetch or save fails still returns GENERIC_ERROR with no
            // subscriber.
            val result = refreshSubscriber()
            if (result) {
                Result(null, currentUser?.subscriber)
            } else {
                Logger.debug(LOGGER_TAG, "Error retrieving subscriber after update!!. Returning subscriber update error")
                Result(error, null)
            }
        } catch (t: Throwable) {
            Logger.debug(LOGGER_TAG, "Error updating subscriber: $t")
            // On CONCURRENT_MODIFICATION the subscriber is re-read so currentUser holds the
            // server's current version.
            if (errorCode == UserError.CONCURRENT_MODIFICATION) {
                refreshSubscriber()
            }
            // The error reported to the caller is always GENERIC_ERROR, together with the caught
            // throwable.
            Result(-1, (-1).toShort(), error, null, t)
        }
    }

    companion object {
        private val LOGGER_TAG = "user-service"

        /**
         * Key of the password in secureStorage.
         */
        private val USER_API_KEY = "pass"

        /**
         * The serializer key under which the user is saved, loaded and deleted.
         */
        private val USER_SERIALIZATION_KEY = "user"

        /**
         * Preference context and names where login stores the endpoint and from which
         * resolveEndpoint reads it back.
         */
        private val COMMS_PREFERENCES_CONTEXT_NAME = "tv.mirada.iris.android.PREFERENCES_DEFAULT_CONTEXT"
        private val ENDPOINT_BASE_URL_PREFERENCES_NAME = "user.endpoint_baseUrl"
        private val ENDPOINT_URL_PREFERENCES_NAME = "user.endpoint_extra_params"

        /**
         * Error key given to login failures that are not ServiceExceptions.
         */
        private val ERROR_KEY_NOT_FOUND = "ERROR_KEY_NOT_FOUND"
    }

}
