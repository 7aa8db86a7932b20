/*
 * Holds the messaging topic subscriptions, persists them under "messaging.topics", and drives
 * topic resyncs and connection start on a messaging data source. init registers this service with
 * the unified polling service and schedules resyncTask on the background task service. After that,
 * resyncs come from that schedule, from polling notifications of type 1, and from unsubscribeAll.
 * topicSubscriptions is guarded by locking on the map itself and lastResyncTime by resyncLock,
 * because the scheduled task and other callers can reach them from different threads. connect
 * starts the data source only when the settings are complete and the network is connected.
 */
package tv.mirada.iris.android.androidinterface.service;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import tv.iris.logger.Logger;
import tv.mirada.iris.android.androidinterface.comms.messaging.commands.CommandFactory;
import tv.mirada.iris.android.androidinterface.comms.messaging.commands.CommandFactoryJson;
import tv.mirada.iris.android.androidinterface.model.MessagingSettings;
import tv.mirada.iris.android.androidinterface.service.serialization.MessagingTopicsSerializer;
import tv.mirada.iris.android.androidinterface.util.IrisLogger;
import tv.mirada.iris.android.androidinterface.util.MessagingDataSource;
import tv.mirada.iris.domain.network.NetworkMonitor;

public class MessagingService extends Service
        implements ServiceListener {
    public final MessagingDataSource messagingDataSource;
    public final CommandFactory commandFactory;
    public final Serializer topicsSerializer;

    public final BackgroundTasksService backgroundTasksService;
    public final UnifiedPollingService unifiedPollingService;

    public final NetworkMonitor networkMonitor;

    public MessagingSettings settings;
    /**
     * Keys are topic names: buildTopicsMap joins these keys, and loadFromDisk merges saved entries
     * into this map.
     */
    public final HashMap topicSubscriptions = new HashMap();

    /**
     * Stays null until the first resync is sent, which lets that first resync through regardless
     * of timing.
     */
    public Long lastResyncTime = null;
    public final Object resyncLock = new Object();

    public final BackgroundTask resyncTask;

    public MessagingService(CommandFactoryJson commandFactory,
                            MessagingTopicsSerializer topicsSerializer,
                            BackgroundTasksService backgroundTasksService,
                            UnifiedPollingService unifiedPollingService,
                            NetworkMonitor networkMonitor) {
        super("MessagingService", 0);
        // These instances are created but not kept
        new HashMap();
        new BackgroundTask() {
            @Override
            public final void run() {
                final HashMap topics;
                synchronized(topicSubscriptions) {
                    topics = new HashMap(topicSubscriptions);
                }
                MessagingService.this.topicsSerializer.save(topics, "messaging.topics");
            }
        };

        resyncTask = new BackgroundTask() {
            @Override
            public final void run() {
                // The topic map is built before resyncLock is taken, so this task never holds
                // topicSubscriptions and resyncLock at the same time.
                final HashMap resync = buildTopicsMap();
                synchronized (resyncLock) {
                    long currentTime = System.currentTimeMillis();
                    // Sends at most one resync per 300000 ms of wall-clock time. Example: with the
                    // last resync at 1,000,000 and now at 1,200,000, the test 1,200,000 >
                    // 1,300,000 fails and nothing is sent; at 1,300,001 the resync goes out.
                    if (lastResyncTime == null || currentTime > lastResyncTime + 300000L) {
                        // With no subscribed topics nothing is sent and lastResyncTime is not
                        // advanced, so the next run tries again without waiting out the interval.
                        if (resync != null) {
                            Logger.debug("MessagingService", "send TOPICS_RESYNC");
                            messagingDataSource.resyncTopics();
                            lastResyncTime = currentTime;
                        } else {
                            Logger.error("MessagingService", "no topics to resync");
                        }
                    }

                }
            }
        };


        messagingDataSource = null;
        this.commandFactory = commandFactory;
        this.topicsSerializer = topicsSerializer;
        this.backgroundTasksService = backgroundTasksService;
        this.unifiedPollingService = unifiedPollingService;
        this.networkMonitor = networkMonitor;
    }

    @Override
    public final void init() {
        // Registering as a listener here is what lets onNotification receive polling
        // notifications.
        unifiedPollingService.addListener(this);

        // The initial delay comes from RandomUtil.nextInt(900) and is logged as seconds; the task
        // then repeats with the 28800 period passed to addTask.
        int random = RandomUtil.nextInt(900);
        backgroundTasksService.addTask(resyncTask, random, 28800);
        Logger.debug("MessagingService", "Scheduled initial resync in " + random + " seconds");
    }

    @Override
    public final void clearData() {
        IrisLogger.debug("MessagingService", "clearData");
        unsubscribeAll();
        topicsSerializer.delete("messaging.topics");
    }

    @Override
    public final void loadFromDisk() {
        // Saved entries are put over the current ones, so a key present in both takes the saved
        // value; onTopicsLoaded is called even when nothing was saved.
        Map topics = (Map)topicsSerializer.load("messaging.topics");
        if (topics != null) {
            synchronized (topicSubscriptions) {
                topicSubscriptions.putAll(topics);
                IrisLogger.debug("MessagingService", "loadTopicsFromDisk " + topicSubscriptions);
            }
        }

        messagingDataSource.onTopicsLoaded();
    }

    public final void connect() {
        // All six settings fields must be non-null. For example, settings with a null password
        // give hasSettings false, so the attempt is only logged.
        boolean hasSettings = settings != null
                && settings.uri != null
                && settings.clientId != null
                && settings.user != null
                && settings.password != null
                && settings.environment != null;

        boolean isNetworkStateAvailable = networkMonitor.isConnected();
        IrisLogger.debug("MessagingService", "MQTT connect attempt. Settings available and ready:"
                + hasSettings
                + " Network available:"
                + isNetworkStateAvailable);

        if (hasSettings && isNetworkStateAvailable) {
            messagingDataSource.start();
        }
    }

    public final void unsubscribeAll() {
        IrisLogger.debug("MessagingService", "messagingUnsubscribe all");
        buildTopicsMap();
        messagingDataSource.resyncTopics();

        synchronized(topicSubscriptions) {
            topicSubscriptions.clear();
        }
    }

    /**
     * Returns null when there are no subscriptions. Otherwise it returns a single-entry map whose
     * value is every topic key joined with "|"; for example, topics "a" and "b" give "a|b" or
     * "b|a", depending on the HashMap's iteration order.
     */
    public final HashMap buildTopicsMap() {
        Map topics = null;
        synchronized (topicSubscriptions) {
            if (!topicSubscriptions.isEmpty()) {
                String topicString = StringUtils.join(topicSubscriptions.keySet(), "|");
                topics = new HashMap();
                topics.put("tv.mirada.iris.android.mqttservice.TOPIC", topicString);
            }
        }
        return (HashMap)topics;
    }

    @Override
    public final void onNotification(ServiceNotification notification) {
        // Only type 1 notifications trigger a resync, and these calls go straight to the data
        // source without the time limit that resyncTask applies.
        if (notification.type == 1) {
            IrisLogger.debug("MessagingService", "receiveNotification");
            messagingDataSource.resyncTopics();
        }
    }
}
