/*
 * Builds the default home page and its menu data for the Elements screen. getPage() first calls
 * the subclass hook initComponents() and then returns a page that holds an ad banner slider and a
 * matrix menu, and that expires ten minutes after the call. getComponentData() returns nine
 * built-in sections in a fixed order followed by the subclass's custom menu items, with an expiry
 * of Date(Long.MAX_VALUE). Subclasses must implement initComponents() and getCustomSections() and
 * may replace the Netflix entry by overriding getNetflixSection().
 */
package tv.mirada.iris.screens.elements

import android.content.Context

import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import tv.mirada.iris.android.androidinterface.model.AdBannerComponent
import tv.mirada.iris.android.androidinterface.model.ElementsComponent
import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.model.ElementsMenuComponent
import tv.mirada.iris.android.androidinterface.model.ElementsMenuItem
import tv.mirada.iris.android.androidinterface.model.ElementsPage
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.domain.ElementsDefaultHomeProvider

abstract class ElementsDefaultHomeProviderBase(context: Context) : ElementsDefaultHomeProvider {

    companion object {
        fun getDrawableUri(context: Context, drawableId: Int): String {
            return "drawable://${context.resources.getResourceEntryName(drawableId)}"
        }

        /**
         * Takes its id from the provider's idCounter and then increments it, so ids rise 0, 1, 2
         * in call order for each provider instance. The child list comes from mapping an empty
         * list, so every returned item has no children.
         */
        fun buildMenuItem(dataProvider: ElementsDefaultHomeProviderBase, section: ElementsSection): ElementsMenuItem {
            return ElementsMenuItem(dataProvider.idCounter++, section.id, emptyList<ElementsSection>()
                    .map { buildMenuItem(dataProvider, it) })
        }
    }

    /**
     * Private, yet the companion can still increment it; these ids are counted separately from the
     * fixed section ids 0 to 8.
     */
    private var idCounter: Int = 0

    /**
     * Each section title is lowercased with Locale.ROOT and then has only its first character
     * capitalised, so "LIVE TV" becomes "Live tv".
     */
    private val homeSection: ElementsSection = ElementsSection(
        id = 0,
        imageUrl = getDrawableUri(context, R.drawable.menu_home),
        title = context.getString(R.string.title_section_highlights).lowercase(Locale.ROOT)
            .replaceFirstChar { it.uppercase() },
        action = ElementsSelectAction(type = ElementsSelectAction.Type.APP, value = "HOME")
    )
    /**
     * Protected so subclasses can reuse it, for example when building custom menu items.
     */
    protected val liveSection: ElementsSection = ElementsSection(
        id = 1,
        imageUrl = getDrawableUri(context, R.drawable.menu_live),
        title = context.getString(R.string.DEFAULT_MENU_SECTION_TITLE_LIVETV).lowercase(Locale.ROOT)
            .replaceFirstChar { it.uppercase() },
        action = ElementsSelectAction(type = ElementsSelectAction.Type.APP, value = "LIVE")
    )
    protected val guideSection: ElementsSection = ElementsSection(
        id = 2,
        imageUrl = getDrawableUri(context, R.drawable.menu_guide),
        title = context.getString(R.string.DEFAULT_MENU_SECTION_TITLE_GUIDE).lowercase(Locale.ROOT)
            .replaceFirstChar { it.uppercase() },
        action = ElementsSelectAction(type = ElementsSelectAction.Type.APP, value = "GUIDE")
    )

    protected val rentalsSection: ElementsSection = ElementsSection(
        id = 3,
        imageUrl = getDrawableUri(context, R.drawable.menu_my_rentals),
        title = context.getString(R.string.DEFAULT_MENU_SECTION_TITLE_RENTALS).lowercase(Locale.ROOT)
            .replaceFirstChar { it.uppercase() },
        action = ElementsSelectAction(type = ElementsSelectAction.Type.APP, value = "RENTALS")
    )
    protected val myStuffSection: ElementsSection = ElementsSection(
        id = 4,
        imageUrl = getDrawableUri(context, R.drawable.menu_my_stuff),
        title = context.getString(R.string.DEFAULT_MENU_SECTION_TITLE_MYSTUFF).lowercase(Locale.ROOT)
            .replaceFirstChar { it.uppercase() },
        action = ElementsSelectAction(type = ElementsSelectAction.Type.APP, value = "MYSTUFF")
    )
    private val downloadsSection: ElementsSection = ElementsSection(
        id = 5,
        imageUrl = getDrawableUri(context, R.drawable.menu_my_downloads),
        title = context.getString(R.string.DEFAULT_MENU_SECTION_TITLE_MYDOWNLOADS).lowercase(Locale.ROOT)
            .replaceFirstChar { it.uppercase() },
        action = ElementsSelectAction(type = ElementsSelectAction.Type.APP, value = "MYDOWNLOADS")
    )
    protected val subscriptionSection: ElementsSection = ElementsSection(
        id = 6,
        imageUrl = getDrawableUri(context, R.drawable.menu_subscriptions),
        title = context.getString(R.string.DEFAULT_MENU_SECTION_TITLE_UPGRADE).lowercase(Locale.ROOT)
            .replaceFirstChar { it.uppercase() },
        action = ElementsSelectAction(type = ElementsSelectAction.Type.APP, value = "SUBSCRIPTION")
    )
    /**
     * Unlike the other sections it has no image or title; it reaches the menu only through
     * getNetflixSection(), which subclasses may override.
     */
    private val NetflixSection: ElementsSection = ElementsSection(
        id = 7,
        action = ElementsSelectAction(type = ElementsSelectAction.Type.APP, value = "NETFLIX")
    )
    private val PaymentSection: ElementsSection = ElementsSection(
        id = 8,
        imageUrl = getDrawableUri(context, R.drawable.payment_unfocused),
        title = context.getString(R.string.DEFAULT_MENU_SECTION_TITLE_PAYMENT).lowercase(Locale.ROOT)
            .replaceFirstChar { it.uppercase() },
        action = ElementsSelectAction(type = ElementsSelectAction.Type.APP, value = "PAYMENT")
    )

    abstract fun initComponents()
    abstract fun getCustomSections(): List<ElementsMenuItem>

    override fun getPage(): ElementsPage {
        // The page is valid for ten minutes, counted from this call, e.g. called at 12:00 it
        // expires at 12:10.
        val expiryTime = Date(Date().time + TimeUnit.MINUTES.toMillis(10))
        val adBanner = AdBannerComponent("default_ad_banner", null, AdBannerComponent.AdType.SLIDER, null)
        // Called on every getPage(), before the menu component is created, so implementations run
        // once per page request.
        initComponents()
        val menu = ElementsMenuComponent(
            "default_menu",
            ElementsMenuComponent.Type.MATRIX,
            null,
            ElementsLink(null, "default_menu", null, false, null, null)
        )
        // The ad banner comes before the menu, and that order is the order of the page's component
        // list.
        return ElementsPage(null, "", "", listOf<ElementsComponent>(adBanner, menu), expiryTime)
    }

    override fun getComponentData(): ElementsComponentData {
        // The nine sections always appear in this order, home first and payment last, with the
        // subclass's custom items passed separately after them.
        return ElementsComponentData(
            "",
            "",
            null,
            emptyList(),
            null,
            null,
            listOf(
                homeSection,
                liveSection,
                guideSection,
                rentalsSection,
                myStuffSection,
                downloadsSection,
                subscriptionSection,
                getNetflixSection(),
                PaymentSection
            ),
            getCustomSections(),
            null,
            null,
            null,
            Date(Long.MAX_VALUE)
        )
    }

    /**
     * Default returns the bare Netflix section; an override swaps the entry in getComponentData()
     * while keeping its eighth position.
     */
    open fun getNetflixSection(): ElementsSection {
        return NetflixSection
    }
}
