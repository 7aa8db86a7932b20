/*
 * Keeps the home page and its menu data current, and holds other pages, search results and link
 * data in caches where each entry gets an expiry. homeLoadingTask fetches the home once
 * segmentation is loaded, resolves the menu link, downloads menu images, saves the home and menu
 * files, and reschedules itself. fetchPage and getPage call shouldRefreshHome, which sets
 * homeRefreshPending. fetchHome clears that flag and sets homeRefreshed, which FetchPageCondition
 * consumes while emptying pageCache; both flags are only touched under lock. homeLoadingTask does
 * nothing until homeReady and menuReady are both true.
 */
package tv.mirada.iris.android.androidinterface.service

import java.util.Date
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.elements.ElementsError
import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.model.ElementsMenuComponent
import tv.mirada.iris.android.androidinterface.model.ElementsPage
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.PowerSearchQuery
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.serialization.ElementsMenuComponentDataSerializer
import tv.mirada.iris.android.androidinterface.service.serialization.ElementsPageSerializer
import tv.mirada.iris.android.androidinterface.util.BackoffPolicyDelayCalculatorImpl
import tv.mirada.iris.android.androidinterface.util.ElementsRefreshCalculatorImpl
import tv.mirada.iris.android.androidinterface.util.TlruCache
import tv.mirada.iris.android.utilities.Clock
import tv.mirada.iris.domain.ElementsDefaultHomeProvider
import tv.mirada.iris.domain.ElementsOtherAppsProvider

import unnamed.ImageDownloadTask
import unnamed.LockedRunnable
import unnamed.PresenterIndexedRunnable

class ElementsService(
    private val dataSource: ElementsDataSource,
    private val clock: Clock,
    private val defaultHomeProvider: ElementsDefaultHomeProvider,
    private val dataStorageService: DataStorageService,
    private val backgroundTasksService: BackgroundTasksService,
    private val pageSerializer: ElementsPageSerializer,
    private val menuSerializer: ElementsMenuComponentDataSerializer,
    private val segmentationProvider: SegmentationProvider,
    private val backoffCalculator: BackoffPolicyDelayCalculatorImpl,
    private val refreshCalculator: ElementsRefreshCalculatorImpl,
) : RetrofitService, ElementsRepository, Service("ElementsService", 0) {

    /**
     * Polled by waitForCondition in fetchPage. It returns true at most once per finished home
     * pass, because it resets homeRefreshed, and when it does it drops every pageCache entry, so
     * getPage returns nothing for other pages until fetchPage stores them again.
     */
    private class FetchPageCondition(private val service: ElementsService) {
        operator fun invoke(): Boolean {
            synchronized(service.lock) {
                if (service.homeRefreshed) {
                    service.pageCache.removeIf(ResetPagesInMemoryCacheFilter)
                    service.homeRefreshed = false
                    return true
                }
            }
            return false
        }
    }

    /**
     * Network operations the service delegates to; each Result carries a success flag, data and
     * error.
     */
    interface ElementsDataSource : RetrofitService, UserSessionBasedService {
        fun clearDataSource()

        fun selectIndex(index: Int, action: String?): Result<*, Unit>

        fun isRestricted(): Boolean

        fun fetchPageFromNetwork(name: String?, segment: String?, extra: String?, forceRefresh: Boolean): Result<*, ElementsPage?>

        fun fetchLinkData(link: ElementsLink): Result<*, ElementsComponentData?>

        fun searchElements(query: PowerSearchQuery): Result<*, ElementsPage?>

        fun selectAction(data: ElementsSelectAction): Result<*, Unit>

        fun invalidateCache()

        fun fetchPageByName(name: String): Result<*, ElementsPage?>
    }

    /**
     * Segment string the current home was fetched for; shouldRefreshHome compares it with the
     * current home segment to detect a segment change. The volatile fields are written by the
     * background task and read by callers without the lock.
     */
    private @Volatile var currentHomeKey: String? = null
    private @Volatile var menuComponent: ElementsMenuComponent? = null
    private @Volatile var menuData: ElementsComponentData? = null
    /**
     * homeLoadingTask.run returns at once, without fetching or rescheduling, unless both are true.
     */
    internal var homeReady = false
    internal var menuReady = false
    /**
     * Set by shouldRefreshHome and cleared by fetchHome; homeRefreshed is set after each pass of
     * the task and cleared by FetchPageCondition.
     */
    private var homeRefreshPending = false
    private var homeRefreshed = false
    private @Volatile var homePage: ElementsPage? = null
    /**
     * Each put supplies its own expiry Date; capacity is 20 for search and page entries and 1000
     * for link data.
     */
    private val searchPageCache = TlruCache<PowerSearchQuery, ElementsPage>(clock, DEFAULT_CACHE_SIZE)
    private val pageCache = TlruCache<String, ElementsPage>(clock, DEFAULT_CACHE_SIZE)
    private val menuDataCache = TlruCache<ElementsLink, ElementsComponentData>(clock, DEFAULT_MENU_CACHE_SIZE)
    private val lock = Any()

    /**
     * Polls every 100 ms until the condition holds or ms is reached; elapsed counts only sleep
     * steps, so time spent inside the condition is not counted. With ms 0 the condition runs once
     * and nothing sleeps; with 20000 it polls up to 200 times. Interruptions are swallowed and the
     * loop goes on.
     */
    private val waitForCondition: (() -> Boolean, ms: Long) -> Unit = { condition, ms ->
        var elapsed = 0L
        while (condition().not() && elapsed < ms) {
            try {
                Thread.sleep(100)
            } catch (ignore: Throwable) {
            }
            elapsed += 100
        }
    }

    /**
     * One menu section with its image storage keys mapped to their urls, and whether any of its
     * downloads failed.
     */
    data class SectionPaths(
        val section: ElementsSection,
        var isError: Boolean = false,
        val imagePaths: MutableMap<String, String> = HashMap(3),
    )

    internal val homeLoadingTask = object : BackgroundTask() {
        /**
         * Returns the delay in ms before the next run. It waits up to 10 s for segmentation but
         * proceeds even if that never loads.
         */
        private fun fetchHome(): Long {
            waitForCondition( { segmentationProvider.isLoaded }, 10000)
            val segment = segmentationProvider.getSegmentsForPage("home")

            var fetchedHomeResult =
                dataSource.fetchPageFromNetwork(null, segment, null, true)

            var fetchedPage = if (fetchedHomeResult.isSuccess) fetchedHomeResult.data else null

            // A fetched home is accepted only when it has a menu component whose link data is
            // found or fetched and saved; otherwise the result is replaced by GenericError and the
            // old home stays.
            if (fetchedPage is ElementsPage) {
                val fetchedMenuComponent =
                    fetchedPage.components.firstOrNull { component -> component is ElementsMenuComponent } as? ElementsMenuComponent

                // Cached or default data is tried first; followLink goes to the network and also
                // caches what it gets.
                val fetchedMenu = fetchedMenuComponent?.run {
                    (getLinkComponentData(link!!) ?: followLink(link!!).data)?.run menu@{
                        downloadMenuImages(this)
                        menuSerializer.save(this, "elements_menu.dat").also { success ->
                            if (success) {
                                menuDataCache.put(fetchedMenuComponent.link!!, this, Date(Long.MAX_VALUE))

                                // Before the first home, the menu shown is the default home's: the
                                // fetched one replaces it whatever its type.
                                if (menuComponent == null || homePage == null) {
                                    menuComponent = fetchedMenuComponent
                                    menuData = this
                                } else {
                                    // With a home already shown, the fetched menu replaces the
                                    // current one only if both types share an id; otherwise the
                                    // shown menu stays even though the new home is stored.
                                    menuComponent?.type?.run type@{
                                        val newType =
                                            fetchedMenuComponent.type

                                        if (newType?.id == this@type.id) {
                                            menuComponent = fetchedMenuComponent
                                            menuData = this@menu
                                        }
                                    }
                                }
                            }
                        }
                    }
                } ?: false

                // false when no menu component exists, no link data was obtained, or saving the
                // menu failed.
                if (fetchedMenu.not()) {
                    log("Error fetching menu!!")
                    fetchedHomeResult = Result(ElementsError.GenericError, null)
                } else {
                    homePage = fetchedPage
                    currentHomeKey = segment
                    pageSerializer.save(fetchedPage, "elements_home.dat")
                    postNotification(ServiceNotification(this@ElementsService, 2))
                }
            } else {
                // The fetch failed, so the menu already held gets its images downloaded again and
                // is saved again.
                menuData?.apply {
                    downloadMenuImages(this)
                    menuSerializer.save(this, "elements_menu.dat")
                }
            }

            // Re-read from the result, so after the GenericError replacement this is null and the
            // error branch below is taken.
            fetchedPage = fetchedHomeResult.data

            // Updated on every pass, success or failure, so a fetchPage waiting on
            // FetchPageCondition is released.
            synchronized(lock) {
                homeRefreshPending = false
                homeRefreshed = true
            }

            // On success the delay is the page's refresh time minus now, e.g. a refresh time
            // 300000 ms ahead gives 300000; the backoff count is reset.
            return if (fetchedHomeResult.isSuccess && fetchedPage != null) {
                log("Home refreshed successfully")
                backoffCalculator.reset()
                refreshCalculator.refreshTime(fetchedPage).time - clock.nowMillis()
            } else {
                // A server retryAfter, in seconds, wins: 30 gives 30000 ms. Without one, the
                // backoff calculator supplies the delay.
                val retryInterval =
                    (fetchedHomeResult.error as? ElementsError)?.retryAfter()
                log("Error refreshing home, retryAfter=$retryInterval")

                retryInterval?.let { TimeUnit.SECONDS.toMillis(it.toLong()) }
                    ?: backoffCalculator.nextDelay().also {
                        log("Backoff retry count = ${backoffCalculator.retryCount()}")
                    }
            }
        }

        /**
         * Synchronized on the task itself, so a scheduled run and the direct call from fetchPage
         * never overlap.
         */
        override fun run() {
            synchronized(this) {
                synchronized(lock) {
                    if (!homeReady || !menuReady) {
                        return
                    }
                }

                // With unreliable time or a restricted data source nothing is fetched, and the
                // check repeats every second.
                if (clock.isTimeReliable() && !dataSource.isRestricted()) {
                    // With no usable cached home the delay is 0 minus now, which is negative, so a
                    // fetch follows.
                    var delay = getCachedHomePage().let {
                        (it?.let { refreshCalculator.refreshTime(it).time } ?: 0) - clock.nowMillis()
                    }

                    // homeRefreshPending is set by shouldRefreshHome when a caller asks for a refresh.
                    if (synchronized(lock) { homeRefreshPending } || delay <= 0) {
                        // Fetch a new home if a refresh was requested or the current one expired,
                        // otherwise schedule again

                        log("Home expired, fetching home")
                        delay = fetchHome()
                    } else {
                        // Marking the pass done without fetching still lets a waiting
                        // FetchPageCondition finish and clear pageCache.
                        synchronized(lock) {
                            homeRefreshed = true
                        }
                    }

                    log("Update home in ${"%.2f".format(delay / 1000.0f)} s")
                    backgroundTasksService
                        .scheduleTask(this, delay.toInt(), TimeUnit.MILLISECONDS)
                } else {
                    log("Incorrect hour or brick mode, checking update again in 1 s")
                    backgroundTasksService.scheduleInSeconds(1, this)
                }
            }
        }
    }

    private val otherApplicationsProvider: ElementsOtherAppsProvider? = null

    /**
     * The home is restored only when the page, its menu link and the menu data all load; then
     * updateMenuComponent picks the menu from that home, or from the default home, without
     * notifying.
     */
    override fun loadHomeFromStorage() {
        val loadedPage = pageSerializer.load("elements_home.dat")

        val loadedMenu =
            (loadedPage?.components?.firstOrNull { it is ElementsMenuComponent }) as? ElementsMenuComponent

        val menuData = menuSerializer.load("elements_menu.dat")

        val link = loadedMenu?.link

        if (loadedPage != null && link != null && menuData != null) {
            homePage = loadedPage
            // Taken from the current segment rather than stored with the page, so a restored home
            // does not by itself count as a segment change.
            currentHomeKey = segmentationProvider.getSegmentsForPage("home")
            menuDataCache.put(link, menuData, Date(Long.MAX_VALUE))
        }

        updateMenuComponent(notify = false)
    }

    /**
     * MENU_IMAGES_PREFIX starts with ELEMENTS_PREFIX, so the prefix delete also removes the
     * downloaded menu images. menuComponent and menuData are not reset here.
     */
    override fun clearData() {
        homePage = null
        currentHomeKey = null
        pageCache.removeIf { true }
        searchPageCache.removeIf { true }
        menuDataCache.removeIf { true }
        dataSource.clearDataSource()
        pageSerializer.delete("elements_home.dat")
        menuSerializer.delete("elements_menu.dat")
        dataStorageService.deleteFilesWithPrefix(ELEMENTS_PREFIX)
    }

    override fun onUserSessionRemoved() {
        backgroundTasksService.execute(
            ElementsTask(this, 0)
        )
    }

    /**
     * An empty pageId resolves to the default component data, the installed-app population goes to
     * the other-apps provider, and anything else is looked up in menuDataCache only.
     */
    override fun getLinkComponentData(link: ElementsLink): ElementsComponentData? {
        return when {
            link.pageId.isNullOrEmpty() -> {
                defaultHomeProvider.getDefaultComponentData()
            }

            link.population == POPULATION_INSTALLED_APP -> {
                otherApplicationsProvider?.run {
                    getComponentData()
                }
            }

            else -> {
                menuDataCache.get(link)
            }
        }
    }

    /**
     * Bookmark notifications of any type, wishlist type 1 and purchase type 0 get through; all
     * others return before the cache is invalidated.
     */
    override fun onNotification(notification: ServiceNotification) {
        when (notification.service) {
            is BookmarkService -> {
            }

            is WishlistService -> {
                if (notification.type != 1) return
            }

            is PurchaseService -> {
                if (notification.type != 0) return
            }

            else -> return
        }

        dataSource.invalidateCache()
        refreshMenuAsync()
    }

    /**
     * Returns true and sets homeRefreshPending if a refresh is already pending, the home has expired, or
     * the segment changed. Expiry is judged only when the time is reliable, and a missing home
     * counts as expiry 0. The flag stays set until fetchHome clears it.
     */
    private fun shouldRefreshHome(): Boolean = synchronized(lock) {
        if (!homeRefreshPending) {
            val expired = clock.isTimeReliable() &&
                (getCachedHomePage()?.expiry?.time ?: 0L) <= clock.nowMillis()

            if (!expired && currentHomeKey == segmentationProvider.getSegmentsForPage("home")) {
                return false
            }
        }
        homeRefreshPending = true
        true
    }

    // Home page, only when the data of its menu is still cached
    private fun getCachedHomePage(): ElementsPage? {
        val page = homePage ?: return null
        val menu = page.components.firstOrNull { it is ElementsMenuComponent } as? ElementsMenuComponent
        val link = menu?.link ?: return null

        // A home whose menu data has left the cache counts as absent, so run treats it as expired
        // and fetches.
        if (menuDataCache.get(link) == null) {
            return null
        }
        return page
    }

    /**
     * Only on success does it invalidate the data source, queue a menu refresh and post a
     * notification; performAction below does the same with type 0.
     */
    override fun performSelectAction(action: ElementsSelectAction): Result<*, Unit> {
        val result = dataSource.selectAction(action)

        return result.also {
            if (result.isSuccess) {
                dataSource.invalidateCache()
                refreshMenuAsync()
                postNotification(ServiceNotification(this, 1))
            }
        }
    }

    override fun performAction(index: Int, action: String?): Result<*, Unit> {
        val result = dataSource.selectIndex(index, action)

        return result.also {
            if (result.isSuccess) {
                dataSource.invalidateCache()
                refreshMenuAsync()
                postNotification(ServiceNotification(this, 0))
            }
        }
    }

    /**
     * Successful non-null link data is cached until its own expiry; the Result is then rebuilt
     * with its status as a Short.
     */
    override fun followLink(link: ElementsLink): Result<*, ElementsComponentData?> {
        return dataSource.fetchLinkData(link)
            .also {
                val componentData = it.data

                if (it.isSuccess && componentData != null) {
                    menuDataCache.put(link, componentData, componentData.expiry)
                }
            }
            .run {
                Result(origin, status.toShort(), error, data, extra)
            }
    }

    override fun getComponentData() = menuData

    override fun getMenuComponent() = menuComponent

    private fun refreshMenuAsync() {
        backgroundTasksService.execute(
            ElementsTask(this, 1)
        )
    }

    override fun onUserLoggedIn(user: User) {
        backgroundTasksService.execute(PresenterIndexedRunnable(this, user, 29))
    }

    /**
     * The menu comes from the current home, or from the default home when there is none; menuData
     * stays null unless getLinkComponentData can resolve the link. A notification is posted only
     * when notify is set and there was no earlier type or its id changed.
     */
    private fun updateMenuComponent(notify: Boolean) {
        val lastType = menuComponent?.type

        menuComponent = (homePage ?: defaultHomeProvider.getDefaultHomePage())
            .components
            .firstOrNull { it is ElementsMenuComponent } as? ElementsMenuComponent?

        menuData = menuComponent?.link?.let { getLinkComponentData(it) }

        if (notify) {
            if (lastType == null || lastType.id != menuComponent?.type?.id) {
                postNotification(ServiceNotification(this, 3))
            }
        }
    }

    private fun menuImageKey(url: String) = "$MENU_IMAGES_PREFIX${url.split("://").lastOrNull()
        ?.replace("/", "-")}"

    /**
     * Section paths point at local files before any download starts. Only keys not already stored
     * are downloaded; the method blocks until each submitted download ends, then clears the paths
     * of failed sections and deletes stored images no section uses.
     */
    private fun downloadMenuImages(data: ElementsComponentData) {

        val paths = data.sections
            .mapTo(mutableListOf()) { section ->
                SectionPaths(section).apply {
                    val imageUrl = section.imageUrl

                    if (imageUrl != null) {
                        val key = menuImageKey(imageUrl)
                        section.imagePath = dataStorageService.fileFor(key).absolutePath
                        imagePaths[key] = imageUrl
                    }

                    val backgroundUrl = section.backgroundUrl

                    if (backgroundUrl != null) {
                        val key = menuImageKey(backgroundUrl)
                        section.backgroundPath = dataStorageService.fileFor(key).absolutePath
                        imagePaths[key] = backgroundUrl
                    }

                    val logoUrl = section.logoUrl

                    if (logoUrl != null) {
                        val key = menuImageKey(logoUrl)
                        section.logoPath = dataStorageService.fileFor(key).absolutePath
                        imagePaths[key] = logoUrl
                    }
                }
            }

        val storedImages = dataStorageService.listFileNames(MENU_IMAGES_PREFIX)
        log("Downloading menu images...")

        paths.fold(mutableListOf<Pair<SectionPaths, Future<*>>>()) { list, sectionPaths ->
            sectionPaths.imagePaths
                .onEach { (name, path) ->
                    if (!storedImages.contains(name)) {
                        ImageDownloadTask(
                            sectionPaths,
                            this@ElementsService,
                            path,
                            name
                        ).run {
                            // A shut-down executor yields no future, so that image is not tracked
                            // and its section keeps its paths.
                            backgroundTasksService
                                .executor
                                .let { if (it.isShutdown) null else it }
                                ?.submit(this)
                        }?.let { list += sectionPaths to it }
                    }
                }

            list
        }
            .forEach { (section: SectionPaths, future: Future<*>) ->
                try {
                    // Blocks until the download ends; any exception from the task or the cast
                    // marks the whole section as failed.
                    future.get() as Boolean
                } catch (ignore: Throwable) {
                    section.isError = true
                }
            }

        log("Images download finished!!")

        for (index in paths.indices.reversed()) {
            val elementsSection =
                paths[index]

            // One failed image clears all three paths of its section.
            if (elementsSection.isError) {
                elementsSection.section.run {
                    imagePath = null
                    backgroundPath = null
                    logoPath = null
                }
            }
        }

        // Remove unused images
        storedImages.forEach { name ->
            if (paths.firstOrNull { it.imagePaths.containsKey(name) } == null) {
                dataStorageService.deleteFile(name as String)
            }
        }
    }

    override fun onProfileChanged(profile: Profile) {
        backgroundTasksService.execute(
            LockedRunnable(this, profile, 0)
        )
    }

    override fun getSearchPage(query: PowerSearchQuery) = searchPageCache.get(query)

    override fun getDefaultHomeProvider() = defaultHomeProvider

    /**
     * A refresh cancels the scheduled home task, removes it from the task list and runs it on the
     * caller's thread; that run schedules the next pass. If homeReady or menuReady is false, run
     * sets no flag and the wait below lasts the full 20 s.
     */
    override fun fetchPage(name: String?, extra: String?, skipOverride: Boolean): Result<*, ElementsPage?> {
        return if (isHomeRequest(name)) {
            val refreshRequested = shouldRefreshHome()
            if (refreshRequested) {
                synchronized(homeLoadingTask) {
                    backgroundTasksService.run {
                        homeLoadingTask.cancel(true)
                        synchronized(tasks) {
                            tasks.remove(homeLoadingTask)
                        }
                    }

                    homeLoadingTask.run()
                }
            }

            // When a refresh was requested, waits up to 20 s for a pass to finish, which also
            // empties pageCache; otherwise checks once. If no home arrives, the default home is
            // returned.
            waitForCondition(FetchPageCondition(this)::invoke, if (refreshRequested) 20000 else 0)

            Result(null, homePage ?: defaultHomeProvider.getDefaultHomePage())
        } else {
            // Non-home pages are keyed by name, segment and extra, e.g. name movies, segment s1
            // and extra null give movies|s1|null; getPage builds the same key.
            val segment = segmentationProvider.getSegmentsForPage(name!!)
            return dataSource.fetchPageFromNetwork(name, segment, extra, skipOverride)
                .also {
                    if (it.isSuccess) {
                        val fetchedPage = it.data!!
                        val key = "$name|$segment|$extra"
                        pageCache.put(key, fetchedPage, fetchedPage.expiry)
                    }
                }
        }
    }

    override fun refresh() {
        updateMenuComponent(notify = true)
    }

    override fun setBaseUrl(baseUrl: String) {
        dataSource.setBaseUrl(baseUrl)
    }

    /**
     * Only successful, non-null search pages are cached, until their own expiry.
     */
    override fun runPowerSearch(query: PowerSearchQuery) =
        dataSource.searchElements(query).also { result ->
            if (result.isSuccess) {
                result.data?.run {
                    searchPageCache.put(query, this, expiry)
                }
            }
        }


    /**
     * For the home, calling shouldRefreshHome can set homeRefreshPending, so the next run or
     * fetchPage fetches a new home while this returns null.
     */
    override fun getPage(name: String?, extra: String?): ElementsPage? {
        return if (isHomeRequest(name)) {
            if (shouldRefreshHome().not()) homePage else null
        }else if(name == "other_apps"){
            otherApplicationsProvider?.getPage()
        }
         else {
            pageCache.get("$name|${segmentationProvider.getSegmentsForPage(name!!)}|$extra")
        }
    }

    override fun scheduleMenuRefresh() {
        backgroundTasksService.execute(
            ElementsTask(this, 3)
        )
    }

    /**
     * A null or empty name, or the current home's own name, counts as the home.
     */
    private fun isHomeRequest(name: String?) =
        name.isNullOrEmpty() || name == homePage?.name

    companion object {
        private const val DEFAULT_CACHE_SIZE = 20
        private const val DEFAULT_MENU_CACHE_SIZE = 1000
        private const val POPULATION_INSTALLED_APP = "INSTALLED_APP"
        private const val ELEMENTS_PREFIX = "elements_"
        private const val MENU_IMAGES_PREFIX = "elements_menu_img_"
    }
}
