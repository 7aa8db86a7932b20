/*
 * Holds the profile list and the active profile in one state flow and keeps it in step with three
 * stores: the platform client, the serializer cache of the list, and the profiles database for the
 * active id. Calls that change profiles on the platform write the resulting list to the cache and
 * then hand it to applyList, which chooses the active profile and notifies listeners.
 * selectProfile and clearSession act only locally. Work started from outside callbacks runs in a
 * private coroutine scope on the IO dispatcher.
 */
package tv.mirada.iris.android.androidinterface.service

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.profile.ProfileApiClient
import tv.mirada.iris.android.androidinterface.comms.profile.ProfileError
import tv.mirada.iris.android.androidinterface.model.Module
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.model.profiles.ProfileList
import tv.mirada.iris.database.profiles.ProfilesDatabase

/**
 * The household's profiles and the active one. The list comes from [dataSource] and is kept in
 * [state]; the active profile's id is kept in the profiles database. Every change posts 100.
 */
class ProfileService(
    private val profileSwitch: Boolean,
    val dataSource: ProfileApiClient,
    private val serializer: ProfilesSerializer,
    private val userPreferencesProvider: UserPreferencesProvider,
    private val profilesDatabase: ProfilesDatabase,
    private val externalAppsService: ExternalAppsService?
) : Service("ProfileService"), ProfileRepository, DataSourceObserver, RetrofitService,
    UserSessionRemovedListener {

    /**
     * The user's language preferences; null when the user has none.
     */
    interface UserPreferencesProvider {
        fun getAudioLanguage(): String?

        fun getSubtitleLanguage(): String?
    }

    /**
     * The language and region that profile creation depends on: the user's audio language and
     * region, null when unknown.
     */
    inner class Preferences {
        fun language(): String? = userPreferencesProvider.getAudioLanguage()

        /**
         * Null when there is no user service or no current user.
         */
        fun region(): String? = AndroidIrisInterface.userService?.currentUser?.region
    }

    val preferences = Preferences()

    /**
     * setPollingService replaces this; until then, update requests go to NullDataSourceUpdater.
     */
    var dataSourceUpdater: DataSourceUpdater<*> = NullDataSourceUpdater<Any>()

    /**
     * The one place where the list and the active profile live. Every getter reads its current
     * value, and every change replaces the whole State.
     */
    private val mutableState = MutableStateFlow(ProfileRepository.State())
    val state: StateFlow<ProfileRepository.State> = mutableState.asStateFlow()

    /**
     * The supervisor job keeps one failed background launch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Only a successful result that carries a list touches the cache and the state. On failure
     * both keep their old values, and the result is passed back unchanged.
     */
    override suspend fun fetchProfileList(): Result<ProfileError, ProfileList> {
        val result = dataSource.fetchProfiles()
        val list = result.data
        if (result.isSuccess() && list != null) {
            serializer.save(list, PROFILES_KEY)
            applyList(list)
        }
        return result
    }

    /**
     * The active profile is read from state after the refetch. So a failed fetch still yields a
     * success, with errorCode 0 and the failed call's httpCode, when an earlier active profile is
     * held. Only when none is held does the error, or NOT_FOUND, come back.
     */
    override suspend fun fetchActiveProfile(): Result<ProfileError, Profile> {
        val result = fetchProfileList()
        val active = getActiveProfile()
        return if (active != null) {
            Result(result.httpCode, 0, null, active, null)
        } else {
            Result(result.httpCode, result.errorCode, result.error ?: ProfileError.NOT_FOUND, null, result.throwable)
        }
    }

    /**
     * replaceProfile runs before the list is cached, so the saved list already holds the returned
     * profile.
     */
    override suspend fun saveProfile(profile: Profile): Result<ProfileError, Profile?> {
        val result = pushUpdatedProfile(profile)
        val saved = result.data
        if (result.isSuccess() && saved != null) {
            replaceProfile(saved)
            getProfileList()?.let { serializer.save(it, PROFILES_KEY) }
        }
        return Result(result.httpCode, result.errorCode, result.error, saved, result.throwable)
    }

    /**
     * Only a profile of the current list can be chosen, and the platform is not called. The id is
     * written to the database first, so later applyList calls keep this profile active.
     */
    override suspend fun selectProfile(profileId: String): Result<ProfileError, Profile?> {
        val profile = getProfileById(profileId) ?: return Result(ProfileError.NOT_FOUND, null)
        profilesDatabase.setConfig(ACTIVE_PROFILE_KEY, profile.id)
        mutableState.value = mutableState.value.copy(activeProfile = profile)
        postNotification(ServiceNotification(this, 100))
        return Result(null, profile)
    }

    /**
     * The list is trimmed locally rather than refetched. If the removed profile was active, its
     * stored id no longer matches, and applyList falls back to the list's selected profile.
     */
    override suspend fun deleteProfile(profileId: String): Result<ProfileError, Boolean> {
        val result = dataSource.deleteProfile(profileId)
        if (result.isSuccess()) {
            val list = getProfileList()
            if (list != null) {
                val updated = list.copy(profiles = list.profiles.filter { it.id != profileId })
                serializer.save(updated, PROFILES_KEY)
                applyList(updated)
            }
        }
        return result
    }

    override suspend fun renameProfile(profileId: String, newName: String): Result<ProfileError, Boolean> {
        val profile = getProfileById(profileId) ?: return Result(ProfileError.NOT_FOUND, null)
        val result = saveProfile(profile.copy(name = newName))
        // The data becomes true only when the save succeeded.
        return Result(result.httpCode, result.errorCode, result.error, result.isSuccess(), result.throwable)
    }

    /**
     * The stored list when there is one, otherwise the platform's.
     */
    override suspend fun loadProfileList(): Result<ProfileError, ProfileList> {
        val stored = serializer.load(PROFILES_KEY)
        // An empty stored list counts as none, so the platform is asked instead.
        if (stored != null && stored.profiles.isNotEmpty()) {
            applyList(stored)
            return Result(null, stored)
        }
        return fetchProfileList()
    }

    override suspend fun createProfile(name: String, avatar: String, type: Int): Result<ProfileError, Profile> {
        val result = dataSource.createProfile(name, avatar, type)
        // The refetch's own result is ignored; the caller gets the creation result.
        if (result.isSuccess()) {
            fetchProfileList()
        }
        return result
    }

    override suspend fun refreshProfiles(): Result<ProfileError, ProfileList> = fetchProfileList()

    /**
     * A null name keeps the current one; isActive true also selects the profile.
     */
    override suspend fun updateProfile(
        profileId: String,
        newName: String?,
        isActive: Boolean?
    ): Result<ProfileError, Profile?> {
        val profile = getProfileById(profileId) ?: return Result(ProfileError.NOT_FOUND, null)
        // A null name skips the save, so no platform call is made. isActive false deselects
        // nothing.
        val result: Result<ProfileError, Profile?> =
            if (newName != null) saveProfile(profile.copy(name = newName)) else Result(null, profile)
        if (result.isSuccess() && isActive == true) {
            return selectProfile(profileId)
        }
        return result
    }

    override fun getProfileById(profileId: String): Profile? =
        getProfileList()?.profiles?.firstOrNull { it.id == profileId }

    override fun getProfileList(): ProfileList? = mutableState.value.profileList

    override fun getActiveProfile(): Profile? = mutableState.value.activeProfile

    override fun clearProfiles() {
        // The active id in the database survives this; clearSession clears it as well.
        mutableState.value = ProfileRepository.State()
        serializer.delete(PROFILES_KEY)
        postNotification(ServiceNotification(this, 100))
    }

    /**
     * Forgets the profiles and which one was active.
     */
    fun clearSession() {
        profilesDatabase.setConfig(ACTIVE_PROFILE_KEY, null)
        profilesDatabase.clearProfiles()
        clearProfiles()
    }

    /**
     * Loads the profile list in the background.
     */
    fun syncDataPreloadAsync() {
        // The result is dropped. Listeners learn of the list through the notification that
        // applyList posts.
        scope.launch { loadProfileList() }
    }

    override fun onUserSessionRemoved() {
        scope.launch { onSessionRemoved() }
    }

    override fun setBaseUrl(baseUrl: String) {
        dataSource.setBaseUrl(baseUrl)
    }

    /**
     * Only the PROFILES entry is used. Its refresh runs in the background scope, so update returns
     * at once.
     */
    override fun update(updatedModules: Map<*, *>) {
        (updatedModules[PROFILES_MODULE] as Module?)?.let { module ->
            scope.launch { refreshModule(module) }
        }
    }

    override fun getSubscribedKeys(): Set<String> = setOf(PROFILES_MODULE)

    override fun setPollingService(updater: UnifiedPollingService) {
        this.dataSourceUpdater = updater
    }

    /**
     * Keeps the list; the active profile is the stored one, else the list's selected one.
     */
    private fun applyList(list: ProfileList) {
        // The database id wins over the serializer's key, and a key matching no profile falls back
        // to list.selected. With database p2 and a list of p1 and p2 where p1 is selected, p2 is
        // active; with database null and key p9, p1 is active.
        val activeId = profilesDatabase.getConfig(ACTIVE_PROFILE_KEY) ?: serializer.getActiveProfileKey()
        val active = list.profiles.firstOrNull { it.id == activeId } ?: list.selected
        mutableState.value = ProfileRepository.State(list, active)
        postNotification(ServiceNotification(this, 100))
    }

    private fun replaceProfile(profile: Profile) {
        val list = getProfileList() ?: return
        // With no list, nothing happens. A profile whose id is not in the list leaves the list
        // unchanged, yet applyList still runs and notifies.
        applyList(list.copy(profiles = list.profiles.map { if (it.id == profile.id) profile else it }))
    }

    companion object {
        private const val PROFILES_KEY = "profiles"
        private const val ACTIVE_PROFILE_KEY = "activeProfile"
        private const val PROFILES_MODULE = "PROFILES"
    }
}
