package tv.mirada.iris.screens.home

import android.content.Context
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.screens.elements.ElementsDefaultHomeProviderBase

class ElementsDefaultHomeProviderImpl(context: Context) : ElementsDefaultHomeProviderBase(context) {
    override fun initComponents() {
    }

    /**
     * Returns the five custom menu sections in this fixed order.
     */
    override fun getCustomSections() = listOf(
            buildMenuItem(guideSection),
            buildMenuItem(liveSection),
            buildMenuItem(rentalsSection),
            buildMenuItem(myStuffSection),
            buildMenuItem(subscriptionSection))


    /**
     * Rebuilds the inherited Netflix section value by value in the same order. The only change is
     * the select action's third argument, which becomes the sandbox URL.
     */
    override fun getNetflixSection(): ElementsSection {
        val netflixSection = netflixSection

        val netflixSectionAction = netflixSection.j
        return ElementsSection(
                netflixSection.a,
                netflixSection.c,
                netflixSection.d,
                netflixSection.e,
                netflixSection.f,
                netflixSection.g,
                netflixSection.h,
                netflixSection.i,
                netflixSectionAction?.run {
                    // A section with no select action keeps a null action, so the sandbox URL is
                    // only set where an action already exists.
                    ElementsSelectAction(
                            netflixSectionAction.a,
                            netflixSectionAction.b,
                            NetflixSandboxUrl,
                            netflixSectionAction.d,
                            netflixSectionAction.e,
                            netflixSectionAction.f,
                            netflixSectionAction.g,
                            netflixSectionAction.h,
                            netflixSectionAction.i,
                            netflixSectionAction.j,
                            netflixSectionAction.k,
                            netflixSectionAction.l)
                },
                netflixSection.k,
                netflixSection.l,
                netflixSection.m,
                netflixSection.n,
                netflixSection.o)
    }

    companion object {
        private const val NetflixSandboxUrl = "https://www.sandbox.netflix.com/partner/home"
    }
}
