/*
 * Carries out what a selected node leads to, for both wireframe contracts, by passing each request
 * to the navigation manager. That manager is looked up again on every call. Web pages and links go
 * to openWebPage. Sections and the guide go to openSection, and the remaining requests go to the
 * matching navigation call. Where a method checks its key argument for null (link, url, channel
 * id, page id, content id), a null does nothing at all.
 */
package tv.mirada.iris.android.androidcomponents.utility;

import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationOrigin;
import tv.mirada.iris.android.androidinterface.model.DeepLinkData;
import tv.mirada.iris.android.androidinterface.model.ElementsContext;
import tv.mirada.iris.android.androidinterface.model.ElementsSection;
import tv.mirada.iris.android.androidinterface.model.Event;
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent;
import tv.mirada.iris.android.televisa.navigation.ApplicationNavigationManager;
import tv.mirada.iris.assembler.Assemblers;
import tv.mirada.iris.presenters.LaunchContentContract;
import tv.mirada.iris.presenters.SelectActionContract;

/**
 * Opens what a selected node leads to, through the app's navigation manager: web pages and links
 * in the app that shows them, sections, pages, details, the guide, playback and deep links.
 */
public class SelectActionWireframe implements SelectActionContract.Wireframe, LaunchContentContract.Wireframe {


    private static ApplicationNavigationManager navigation() {
        // Looked up on each call rather than stored, so every request uses whatever manager
        // Assemblers holds at that moment.
        return Assemblers.getNavigationManager();
    }

    @Override
    public void openNetflix(String deepLink) {
        // The link is opened like any other web page; a null link does nothing.
        if (deepLink != null) {
            navigation().openWebPage(deepLink);
        }
    }

    /**
     * The page opens in the app that shows web pages; there is no in-app browser.
     */
    @Override
    public void openWebPage(String title, String url, NotificationOrigin origin, boolean openInApp,
                            boolean clearHistory, boolean fullScreen) {
        if (url != null) {
            // Only the url reaches navigation; a null url does nothing.
            navigation().openWebPage(url);
        }
    }

    @Override
    public void playChannel(String channelId, Event event, NotificationOrigin origin) {
        // channelId only decides whether anything happens; navigation is given the event.
        if (channelId != null) {
            navigation().openLiveTv(event);
        }
    }

    @Override
    public void openTvGuide() {
        // The guide opens as a section with no section id, no origin and no collection bar.
        navigation().openSection(ElementsSection.Type.GUIDE, null, null, false);
    }

    @Override
    public void openSection(ElementsSection.Type sectionType, Integer sectionId, NotificationOrigin origin,
                            boolean showCollectionBar) {
        // Passed on as given, with sectionId possibly null.
        navigation().openSection(sectionType, sectionId, origin, showCollectionBar);
    }

    @Override
    public void openDeepLink(DeepLinkData deepLinkData, NotificationOrigin origin) {
        // Passed on without any check.
        navigation().openDeepLink(deepLinkData, origin);
    }

    @Override
    public void openPage(String pageId, NotificationOrigin origin) {
        if (pageId != null) {
            // Only a non-null pageId is opened.
            navigation().openPage(pageId, origin);
        }
    }

    /**
     * False when there is no url to open.
     */
    @Override
    public boolean openUrl(String url, NotificationOrigin origin) {
        // An empty string counts as no url, so "" returns false without navigating.
        if (url == null || url.isEmpty()) {
            return false;
        }
        navigation().openWebPage(url);
        return true;
    }

    @Override
    public void openLinkedRecordings(LinkedRecordingParent linkedRecordingParent) {
        // Passed on without any check.
        navigation().openLinkedRecordings(linkedRecordingParent);
    }

    @Override
    public void openDetails(String contentId, String title, String eventId, ElementsContext context,
                            NotificationOrigin origin) {
        if (contentId != null) {
            // Only contentId is checked; title, eventId, context and origin are passed on as
            // given.
            navigation().openDetails(contentId, title, eventId, context, origin);
        }
    }
}
