/*
 * Part of the backend stand-in (see BackendServer): registers each family of endpoints.
 */
package backend;

final class Routes {

    private Routes() {
    }

    static void register(BackendServer server) {
        DownloadRoutes.register(server);
        StreamLocatorRoutes.register(server);
        ConcurrencyRoutes.register(server);
        SondaRoutes.register(server);
        SegmentationRoutes.register(server);
        NotificationRoutes.register(server);
        WishlistRoutes.register(server);
        UserRoutes.register(server);
        ProfileRoutes.register(server);
        DeviceRoutes.register(server);
        CommerceRoutes.register(server);
        PlatformRoutes.register(server);
        ChannelsRoutes.register(server);
        EpgRoutes.register(server);
        ContentRoutes.register(server);
        GenreRoutes.register(server);
        ElementsRoutes.register(server);
        ExternalAppsRoutes.register(server);
        RecordingRoutes.register(server);
        BookmarkRoutes.register(server);
        MetricsRoutes.register(server);
        ImageRoutes.register(server);
    }
}
