/*
 * Runs one player slot through a two-step start. playItem first reserves a stream with the
 * playback concurrency service on the background executor and receives the result back on the main
 * looper. It then either starts the asset on the player it holds or asks the resource manager for
 * one; onAcquired attaches that player to the stored container and starts whatever currentPlayable
 * holds. Fields such as currentPlayable, reservation, paused, muted and player are shared between
 * the view-facing calls and the player callbacks, and many operations do nothing while player is
 * null. init adds the presenter to the resource request's listeners; destroy stops playback,
 * releases the slot and reservation, and clears all listeners.
 */
package tv.mirada.iris.android.androidcomponents.player;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.JvmClassMappingKt;

import tv.mirada.iris.android.UIPublisherImpl;
import tv.mirada.iris.android.androidinterface.comms.concurrency.EmptyReservation;
import tv.mirada.iris.android.androidinterface.comms.concurrency.PlaybackConcurrencyError;
import tv.mirada.iris.android.androidinterface.comms.concurrency.Reservation;
import tv.mirada.iris.android.androidinterface.model.Channel;
import tv.mirada.iris.android.androidinterface.model.Content;
import tv.mirada.iris.android.androidinterface.model.ContentDelivery;
import tv.mirada.iris.android.androidinterface.model.Event;
import tv.mirada.iris.android.androidinterface.model.ParentalControlBlockable;
import tv.mirada.iris.android.androidinterface.model.Playable;
import tv.mirada.iris.android.androidinterface.model.Recording;
import tv.mirada.iris.android.androidinterface.model.StreamingPlayable;
import tv.mirada.iris.android.androidinterface.service.BackgroundTasksService;
import tv.mirada.iris.android.androidinterface.service.DefaultConfigurationService;
import tv.mirada.iris.android.androidinterface.service.DynamicConfigurationService;
import tv.mirada.iris.android.player.ITracksManager;
import tv.mirada.iris.android.player.LicenseURLProviderDelegate;
import tv.mirada.iris.android.player.Player;
import tv.mirada.iris.android.player.PlayerResource;
import tv.mirada.iris.android.player.PlayerResourceRequest;
import tv.mirada.iris.android.player.ThumbnailsControl;
import tv.mirada.iris.android.player.TracksManager;
import tv.mirada.iris.android.player.model.StreamingPlayerAsset;
import tv.mirada.iris.android.player.model.Thumbnail;
import tv.mirada.iris.android.shared.brireria.helper.DummyMetrixHelper;
import tv.mirada.iris.android.shared.brireria.helper.MetrixHelperInterface;
import tv.mirada.iris.android.utilities.resourcemanager.IResourceRequest;
import tv.mirada.iris.android.utilities.resourcemanager.ResourceManager;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.domain.PlaybackConcurrencyUseCase;
import tv.mirada.iris.domain.network.NetworkMonitor;
import tv.mirada.iris.domain.parental.ParentalControl;
import tv.mirada.iris.domain.playback.CheckChannelSubscribedUseCase;
import tv.mirada.iris.domain.playback.CheckProvisioningOnDrmErrorUseCase;
import tv.mirada.iris.domain.playback.CheckVipUserUseCase;
import tv.mirada.iris.domain.playback.CreatePlaybackConcurrencyReservationUseCase;
import tv.mirada.iris.domain.playback.ProvisioningUseCase;
import tv.mirada.iris.domain.playback.StreamingPlayableUseCase;

/**
 * Drives one player for a BasicPlayerUIContract.View: it asks the resource manager for a player,
 * attaches it to the view's container, plays the playables it is given and reports to its
 * listeners.
 */
public class BasicPlayerUIPresenter implements BasicPlayerUIContract.Presenter, Player.Listener,
        IResourceRequest.Listener, ThumbnailsControl.Listener {

    public final BasicPlayerUIContract.View view;
    public final ResourceManager resourceManager;
    public final int playerIndex;
    public final TracksManager tracksManager;
    public final ProvisioningUseCase provisioningUseCase;
    public final StreamingPlayableUseCase streamingPlayableUseCase;
    public final CheckVipUserUseCase checkVipUserUseCase;
    public final CheckProvisioningOnDrmErrorUseCase checkProvisioningOnDrmErrorUseCase;
    public final BackgroundTasksService secondaryTasksService;
    public final UIPublisherImpl playbackControlManager;
    public final PlaybackConcurrencyUseCase playbackConcurrencyUseCase;
    public final ParentalControl parentalControl;
    public final Object antiMirroringGuard;
    public final DynamicConfigurationService configService;
    public final DefaultConfigurationService defaultConfigurationService;
    public final LicenseURLProviderDelegate licenseURLProvider;
    public final NetworkMonitor networkMonitor;
    public CheckChannelSubscribedUseCase checkChannelSubscribedUseCase;

    public final PlayerResourceRequest resourceRequest;
    /**
     * Created here rather than injected; reportError and getMetrixHelper both use this one
     * instance.
     */
    public final MetrixHelperInterface metrixHelper = new DummyMetrixHelper();
    /**
     * Filled by addListener, which keeps out nulls and duplicates, and emptied by destroy. Every
     * notifying loop walks a copy, so a listener that adds or removes listeners from its callback
     * does not break the iteration.
     */
    public final List<BasicPlayerUIContract.Listener> listeners = new ArrayList<>();

    /**
     * Set only in onAcquired and cleared by detachPlayer. While it is null, most playback and
     * state methods take their no-player branch.
     */
    public Player player;
    public FrameLayout playerContainer;
    public FrameLayout.LayoutParams playerLayoutParams;
    /**
     * The playable last asked for through playItem. onAcquired starts it, and onReservation
     * compares against it to drop results for older requests.
     */
    public Playable currentPlayable;
    /**
     * Candidate for playNext. It counts as next only when it is a different object from
     * currentPlayable.
     */
    public Playable preloadedPlayable;
    public Content content;
    public ContentDelivery contentDelivery;
    public Event currentEvent;
    public Channel currentChannel;
    /**
     * Defaults to VOD, so content is seekable until the type is set to LIVE.
     */
    public BasicPlayerUIContract.PlayerContentType contentType = BasicPlayerUIContract.PlayerContentType.VOD;
    public LivePlayerUIPresenter livePresenter;
    public BasicPlayerUIContract.ThumbnailsControlListener thumbnailsListener;
    /**
     * Kept so it can be applied to each player as that player is acquired.
     */
    public Player.MediaResizeMode resizeMode = Player.MediaResizeMode.RESIZE_MODE_PILLARBOX;
    /**
     * startTime is the seek position applied on each startAsset. delayOffset, when positive,
     * overrides it for one start and is then reset to 0.
     */
    public long startTime = 0;
    public long delayOffset = 0;
    public boolean muted = false;
    public boolean fullscreen = false;
    /**
     * Pausing only sets the playing level to 0, so isPlaying, isPaused and getPlaybackSpeed read
     * this flag rather than relying on the player state alone.
     */
    public boolean paused = false;
    public boolean controlsVisible = false;
    public String audioLanguage;
    /** The stream the platform reserved for what plays now, and the content it is for. */
    public Reservation reservation;
    /**
     * The content id that reservation was made for; playItem reuses the reservation only while a
     * new playable's id equals it. releaseReservation clears this field and reservation together.
     */
    public String reservedContentId;
    /**
     * Reservation callbacks arrive on the executor's thread. Posting through this handler moves
     * onReservation onto the main looper, where the view and player are used.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The playable whose reservation is still awaited, if any. */
    private Playable pendingReservation;

    /**
     * Only stores its collaborators and builds the resource request. No player is asked for until
     * startOrAcquire runs.
     */
    public BasicPlayerUIPresenter(
            BasicPlayerUIContract.View view,
            ResourceManager resourceManager,
            int playerIndex,
            TracksManager tracksManager,
            ProvisioningUseCase provisioningUseCase,
            StreamingPlayableUseCase streamingPlayableUseCase,
            CheckVipUserUseCase checkVipUserUseCase,
            CheckProvisioningOnDrmErrorUseCase checkProvisioningOnDrmErrorUseCase,
            BackgroundTasksService secondaryTasksService,
            UIPublisherImpl playbackControlManager,
            PlaybackConcurrencyUseCase playbackConcurrencyUseCase,
            ParentalControl parentalControl,
            Object antiMirroringGuard,
            DynamicConfigurationService configService,
            DefaultConfigurationService defaultConfigurationService,
            LicenseURLProviderDelegate licenseURLProvider,
            NetworkMonitor networkMonitor) {
        this.view = view;
        this.resourceManager = resourceManager;
        this.playerIndex = playerIndex;
        this.tracksManager = tracksManager;
        this.provisioningUseCase = provisioningUseCase;
        this.streamingPlayableUseCase = streamingPlayableUseCase;
        this.checkVipUserUseCase = checkVipUserUseCase;
        this.checkProvisioningOnDrmErrorUseCase = checkProvisioningOnDrmErrorUseCase;
        this.secondaryTasksService = secondaryTasksService;
        this.playbackControlManager = playbackControlManager;
        this.playbackConcurrencyUseCase = playbackConcurrencyUseCase;
        this.parentalControl = parentalControl;
        this.antiMirroringGuard = antiMirroringGuard;
        this.configService = configService;
        this.defaultConfigurationService = defaultConfigurationService;
        this.licenseURLProvider = licenseURLProvider;
        this.networkMonitor = networkMonitor;
        // The main player (1) and the mini player (2) ask for players of their own kind.
        this.resourceRequest = new PlayerResourceRequest(playerIndex, playerIndex);
    }

    // ---- player resource ----

    @Override
    public void init() {
        // Puts the presenter on the request's listener list; destroy takes it off again after
        // stopping playback.
        resourceRequest.getListeners().add(this);
    }

    @Override
    public void destroy() {
        // Stopping comes before the listener list is cleared, so registered listeners still
        // receive onStopped.
        stopPlayback();
        resourceRequest.getListeners().remove(this);
        listeners.clear();
    }

    @Override
    public void onAcquired() {
        // The granted resource may be missing or may hold no player; in that case nothing is
        // attached and player stays null.
        PlayerResource resource = (PlayerResource) resourceRequest.getResource();
        player = resource != null ? resource.getPlayer() : null;
        if (player == null) {
            return;
        }
        // The presenter starts listening before the view is attached and the asset started, so the
        // new player's state changes reach onStateChanged. The stored resize mode is reapplied
        // because it may have been set while no player was held.
        player.addListener(this);
        attachPlayerView();
        player.setResizeMode(resizeMode);
        ThumbnailsControl thumbnails = thumbnailsControl();
        if (thumbnails != null) {
            thumbnails.setPresenter(this);
        }
        // A playable requested while no player was held (startOrAcquire took the acquire branch)
        // is started here.
        if (currentPlayable != null) {
            startAsset(currentPlayable);
        }
    }

    @Override
    public void onReleased() {
        // Besides detaching, a release also hides the error layout, which a close does not.
        detachPlayer();
        view.hideErrorLayout();
    }

    @Override
    public void onClosed() {
        detachPlayer();
    }

    /**
     * Can be called repeatedly: once player is null, a second call does nothing.
     */
    private void detachPlayer() {
        if (player != null) {
            player.removeListener(this);
            player.detachView();
            player = null;
        }
    }

    private void attachPlayerView() {
        // Needs both a player and a container. Whichever arrives last, through onAcquired,
        // setPlayerContainer or onResume, performs the attach. Without explicit layout params the
        // player fills the container.
        if (player != null && playerContainer != null) {
            player.attachView(playerContainer, playerLayoutParams != null ? playerLayoutParams
                    : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Looks the control up by its Kotlin class each time it is needed. Returns null while no
     * player is held or when getControl returns null.
     */
    private ThumbnailsControl thumbnailsControl() {
        return player == null ? null
                : (ThumbnailsControl) player.getControl(JvmClassMappingKt.getKotlinClass(ThumbnailsControl.class));
    }

    private void startAsset(Playable playable) {
        // Only a StreamingPlayable can be converted. Any other kind, or a conversion that yields
        // null, shows the player URL error and starts nothing.
        StreamingPlayerAsset asset = playable instanceof StreamingPlayable
                ? PlayerModelAdapter.toStreamingPlayerAsset((StreamingPlayable) playable) : null;
        if (asset == null) {
            view.showError(null, view.getStrings().getString(tv.mirada.iris.android.inspire.izzigo.R.string.iris_error_player_url));
            notifyError();
            return;
        }
        paused = false;
        player.setAsset(asset);
        player.start();
        // A positive delayOffset wins over startTime. With startTime 5000 and delayOffset 2000,
        // the seek goes to 2000; delayOffset is then zeroed, so the next start seeks to 5000.
        long offset = delayOffset > 0 ? delayOffset : startTime;
        if (offset > 0) {
            player.seek(offset);
        }
        delayOffset = 0;
        // Muting is expressed as a playing level of 0, the same level pausePlayback uses.
        if (muted) {
            player.setPlaying(0f);
        }
    }

    // ---- playback ----

    @Override
    public void preloadPlayable(Playable playable) {
        preloadedPlayable = playable;
    }

    @Override
    public void playItem(Playable playable) {
        // A null request is ignored, and the current playable keeps its state.
        if (playable == null) {
            return;
        }
        // currentPlayable is updated before any background work, so a late reservation result for
        // an earlier request can be recognised and released.
        currentPlayable = playable;
        view.showLoading();
        String contentId = contentId(playable);
        // For the same content as the held reservation, the stream already reserved is reused and
        // no new request is made. Example: replaying content whose id equals reservedContentId
        // skips the service.
        if (reservation != null && contentId != null && contentId.equals(reservedContentId)) {
            startOrAcquire(playable);
            return;
        }
        // Any other request first hands back the previous reservation.
        releaseReservation();
        if (contentId == null) {
            // A stream that names no content (a banner's own clip) has nothing to reserve.
            startOrAcquire(playable);
            return;
        }
        // The platform first reserves one of the user's streams for it (a request, so off the
        // main thread); a refused stream doesn't play and the view says why.
        CreatePlaybackConcurrencyReservationUseCase reservationUseCase =
                new CreatePlaybackConcurrencyReservationUseCase(playbackConcurrencyUseCase.getPlaybackConcurrencyService());
        // Records which request the callback must match. stopPlayback clears it, so a result
        // arriving after a stop is released instead of played.
        pendingReservation = playable;
        secondaryTasksService.getExecutor().execute(() -> reservationUseCase.execute(contentId,
                new CreatePlaybackConcurrencyReservationUseCase.ReservationListener() {
                    @Override
                    public void onReservationError(PlaybackConcurrencyError error) {
                        mainHandler.post(() -> onReservation(playable, contentId, null, error));
                    }

                    @Override
                    public void onReservationCreated(Reservation created) {
                        mainHandler.post(() -> onReservation(playable, contentId, created, null));
                    }
                }));
    }

    /**
     * Plays [playable] when it is still the one asked for: a stream refused by the user's limit of
     * streams shows the concurrency message instead; other failures of the reservation service
     * don't hold playback back.
     */
    private void onReservation(Playable playable, String contentId, Reservation created, PlaybackConcurrencyError error) {
        // A stale result is one where another playable has been asked for since, or stopPlayback
        // cleared the pending mark. Any reservation created for it is handed straight back.
        if (playable != currentPlayable || playable != pendingReservation) {
            release(created);
            return;
        }
        pendingReservation = null;
        if (error instanceof PlaybackConcurrencyError.ConcurrencyError) {
            view.hideLoading();
            BasicPlayerUIViewStrings strings = view.getStrings();
            view.showMessage(strings.getString(R.string.iris_error_player_concurrency_code),
                    strings.getString(R.string.iris_error_player_concurrency));
            notifyError();
            return;
        }
        // For errors other than the concurrency limit, created is null, so reservation stays null
        // and playback still goes ahead.
        reservation = created;
        reservedContentId = contentId;
        startOrAcquire(playable);
    }

    /**
     * Starts immediately on a held player; otherwise it asks the resource manager, and the start
     * happens later in onAcquired. When acquire returns false, the error layout is hidden.
     */
    private void startOrAcquire(Playable playable) {
        if (player != null) {
            startAsset(playable);
        } else if (!resourceManager.acquire(resourceRequest)) {
            view.hideErrorLayout();
        }
    }

    /** What the reservation is for: the content, else the channel, else the stream's own id. */
    private String contentId(Playable playable) {
        // Content set by loadContent wins over the channel. Example: with no content loaded and a
        // current channel, the channel id is used, so replaying that channel reuses its
        // reservation.
        if (content != null && content.id != null) {
            return content.id;
        }
        if (currentChannel != null && currentChannel.id != null) {
            return currentChannel.id;
        }
        return playable.id;
    }

    /** Gives the platform back the stream reserved for what played. */
    private void releaseReservation() {
        // The fields are cleared before the delete is queued, so playItem cannot reuse a
        // reservation that is being released.
        Reservation held = reservation;
        reservation = null;
        reservedContentId = null;
        release(held);
    }

    private void release(Reservation held) {
        // Nothing is deleted for null, the empty placeholder, or a reservation with an empty id.
        // Like the create, the delete runs on the background executor.
        if (held != null && held != EmptyReservation.INSTANCE && !held.id.isEmpty()) {
            secondaryTasksService.getExecutor().execute(
                    () -> playbackConcurrencyUseCase.getPlaybackConcurrencyService().getDataSource().delete(held.id));
        }
    }

    @Override
    public void startPlayback(Playable playable, Integer offset) {
        // A null offset means start from 0. startAsset reads this value when the asset actually
        // starts, which may happen later in onAcquired.
        startTime = offset != null ? offset : 0;
        playItem(playable);
    }

    @Override
    public void playRecording(Recording recording) {
        // Only the recording's first playable is played, and only when one exists. The content
        // type switches to RECORDING, which isSeekable treats as seekable.
        if (recording != null && recording.playableList != null && !recording.playableList.isEmpty()) {
            setContentType(BasicPlayerUIContract.PlayerContentType.RECORDING);
            playItem(recording.playableList.get(0));
        }
    }

    @Override
    public void loadContent(Content content) {
        this.content = content;
        if (content != null) {
            view.setTitleText(content.title);
        }
    }

    @Override
    public void playNext() {
        // The comparison is by identity. When there is no distinct preloaded playable, reaching
        // the end pauses instead of starting anything.
        if (preloadedPlayable != null && preloadedPlayable != currentPlayable) {
            playItem(preloadedPlayable);
        } else {
            pausePlayback();
        }
    }

    @Override
    public boolean hasNextContent() {
        return preloadedPlayable != null && preloadedPlayable != currentPlayable;
    }

    @Override
    public void resumePlayback() {
        if (player != null) {
            paused = false;
            // A muted resume stays at level 0, matching the level that startAsset and setMuted
            // use.
            player.setPlaying(muted ? 0f : 1f);
            notifyPlay();
        }
    }

    @Override
    public void pausePlayback() {
        if (player != null) {
            paused = true;
            player.setPlaying(0f);
            for (BasicPlayerUIContract.Listener listener : new ArrayList<>(listeners)) {
                listener.onPausePressed();
            }
        }
    }

    @Override
    public void restartPlayback() {
        if (player != null) {
            player.seek(0);
            resumePlayback();
        }
    }

    @Override
    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.clearAsset();
        }
        // Releasing the slot, clearing the pending mark, releasing the reservation and sending
        // onStopped all happen even when no player is held. Because the pending mark is cleared, a
        // reservation still in flight is released when its result arrives.
        resourceManager.release(resourceRequest);
        pendingReservation = null;
        releaseReservation();
        for (BasicPlayerUIContract.Listener listener : new ArrayList<>(listeners)) {
            listener.onStopped();
        }
    }

    @Override
    public void seek(long position) {
        // Live content is seekable only when the attached live presenter reports startover;
        // otherwise the seek is dropped.
        if (player != null && isSeekable()) {
            player.seek(position);
        }
    }

    @Override
    public void skipForward() {
        // Steps 30000 forward, capped at the duration: at position 100000 of 110000 it seeks to
        // 110000.
        seek(Math.min(getPosition() + 30000L, getDuration()));
    }

    @Override
    public void skipBackward() {
        // Steps 10000 back, floored at 0: from 4000 it seeks to 0.
        seek(Math.max(getPosition() - 10000L, 0L));
    }

    @Override
    public void clearState() {
        // Resets pause and any one-off offset but keeps startTime.
        paused = false;
        delayOffset = 0;
    }

    @Override
    public void onResume() {
        // Reattaches the player to the stored container when the screen resumes. Without a player
        // or a container, nothing happens.
        attachPlayerView();
    }

    @Override
    public void onPause() {
        // Only the controls flag is reset here; playback is left untouched.
        controlsVisible = false;
    }

    // ---- state ----

    @Override
    public Playable getCurrentPlayable() {
        return currentPlayable;
    }

    @Override
    public long getBufferedPosition() {
        return player != null ? player.getBufferedPosition() : 0;
    }

    @Override
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public long getPosition() {
        return player != null ? player.getPosition() : 0;
    }

    @Override
    public boolean isReady() {
        // Ready means a player is held, whether or not an asset is loaded.
        return player != null;
    }

    @Override
    public boolean isEnded() {
        return player != null && player.getState() == Player.State.ENDED;
    }

    @Override
    public boolean isMediaLoaded() {
        return player != null && player.getAsset() != null;
    }

    @Override
    public boolean isSeekable() {
        return contentType != BasicPlayerUIContract.PlayerContentType.LIVE
                || (livePresenter != null && livePresenter.isStartoverAvailable());
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.getState() == Player.State.STARTED && !paused;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isStopped() {
        // With no player held, the presenter reports itself as stopped.
        return player == null || player.getState() == Player.State.STOPPED;
    }

    @Override
    public boolean isBuffering() {
        // REALIZING and REALIZED both count as buffering.
        return player != null && (player.getState() == Player.State.REALIZING || player.getState() == Player.State.REALIZED);
    }

    @Override
    public boolean isCasting() {
        return false;
    }

    @Override
    public boolean isInPictureInPicture() {
        return view.isInPictureInPicture();
    }

    @Override
    public float getPlaybackSpeed() {
        // Reports 0 while paused, because pausing does not change the player's rate.
        return player != null && !paused ? player.getPlaybackRate() : 0f;
    }

    @Override
    public Pair<Integer, Integer> getMediaSizeInfo() {
        return player != null ? player.getVideoSize() : new Pair<>(0, 0);
    }

    @Override
    public String getStreamUrl() {
        return currentPlayable instanceof StreamingPlayable ? ((StreamingPlayable) currentPlayable).url : null;
    }

    @Override
    public int getPlaylistIndex() {
        return playerIndex;
    }

    /**
     * Player 1 is the full-size player of a player screen; player 2 the mini player.
     */
    @Override
    public boolean isSingle() {
        return playerIndex == 1;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setDelayOffset(long delay) {
        this.delayOffset = delay;
    }

    @Override
    public ContentDelivery getContentDelivery() {
        return contentDelivery;
    }

    @Override
    public void setContentDelivery(ContentDelivery contentDelivery) {
        this.contentDelivery = contentDelivery;
    }

    @Override
    public void setCurrentEvent(Event event) {
        this.currentEvent = event;
    }

    @Override
    public Event getCurrentEvent() {
        return currentEvent;
    }

    @Override
    public boolean isPlaybackBlocked() {
        // Without a parental control, nothing is blocked. Otherwise the current event and channel,
        // whichever are set, are checked in one call; with neither set, an empty array is passed.
        if (parentalControl == null) {
            return false;
        }
        List<ParentalControlBlockable> assets = new ArrayList<>();
        if (currentEvent != null) {
            assets.add(currentEvent);
        }
        if (currentChannel != null) {
            assets.add(currentChannel);
        }
        return !parentalControl.getStatus(assets.toArray(new ParentalControlBlockable[0])).isAllowed();
    }

    @Override
    public void setCurrentChannel(Channel channel) {
        this.currentChannel = channel;
    }

    @Override
    public Channel getCurrentChannel() {
        return currentChannel;
    }

    @Override
    public void setContentType(BasicPlayerUIContract.PlayerContentType contentType) {
        this.contentType = contentType;
    }

    @Override
    public BasicPlayerUIContract.PlayerContentType getContentType() {
        return contentType;
    }

    @Override
    public void attachLivePresenter(LivePlayerUIPresenter livePresenter) {
        this.livePresenter = livePresenter;
    }

    @Override
    public void addListener(BasicPlayerUIContract.Listener listener) {
        // Nulls and duplicates are skipped, so each listener receives each notification once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public MetrixHelperInterface getMetrixHelper() {
        return metrixHelper;
    }

    @Override
    public void reportError(String errorCategory, String message) {
        // A null message is tracked as an empty string.
        metrixHelper.trackError(errorCategory, message != null ? message : "");
    }

    // ---- view ----

    @Override
    public void attachToView(ViewGroup container) {
        // Only a FrameLayout can host the player. Other containers are ignored, and the previous
        // container stays in use.
        if (container instanceof FrameLayout) {
            setPlayerContainer((FrameLayout) container);
        }
    }

    @Override
    public void setPlayerLayout(FrameLayout layout, FrameLayout.LayoutParams layoutParams) {
        // The params are stored before the container is set, so the attach that follows uses them.
        this.playerLayoutParams = layoutParams;
        setPlayerContainer(layout);
    }

    @Override
    public void setPlayerContainer(FrameLayout container) {
        this.playerContainer = container;
        attachPlayerView();
    }

    @Override
    public void setResizeMode(Player.MediaResizeMode mode) {
        // Stored for onAcquired to reapply, and applied right away when a player is held.
        this.resizeMode = mode;
        if (player != null) {
            player.setResizeMode(mode);
        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (fullscreen) {
            view.hideNotProvisionedError();
        } else {
            view.showNotProvisionedError();
        }
    }

    @Override
    public void toggleFullscreen() {
        // Listeners receive onFullscreenToggled only through this toggle, never from setFullscreen
        // alone.
        setFullscreen(!fullscreen);
        for (BasicPlayerUIContract.Listener listener : new ArrayList<>(listeners)) {
            listener.onFullscreenToggled();
        }
    }

    @Override
    public void showControls() {
        controlsVisible = true;
        view.moveToBackIfInPictureInPicture();
    }

    @Override
    public void hideControls() {
        controlsVisible = false;
        view.hideNotSubscribedError();
    }

    @Override
    public void hidePlayerControls() {
        hideControls();
    }

    @Override
    public void showLoadingIndicator() {
        view.showLoading();
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (player != null) {
            // Mute and pause share the playing level, which is 1 only when neither is set.
            // Example: unmuting while paused keeps the level at 0.
            player.setPlaying(muted || paused ? 0f : 1f);
        }
    }

    @Override
    public void setAudioLanguage(String language) {
        this.audioLanguage = language;
        if (language != null) {
            // A null language is stored but selects no track.
            tracksManager.selectTrackByLanguage(Player.TrackType.AUDIO, language);
        }
    }

    // ---- tracks ----

    @Override
    public ITracksManager getTracksManager() {
        return tracksManager;
    }

    @Override
    public void selectTrack(Playable playable, Player.TrackType trackType, String id) {
        // The choice is recorded in the tracks manager even with no player held, and is applied to
        // the player only when one exists.
        tracksManager.setSelectedTrack(trackType, id);
        if (player != null) {
            player.selectTrack(trackType, id);
        }
    }

    @Override
    public HashMap getTrackInfo(Player.TrackType trackType) {
        // Maps each track id to its language. When tracks share an id, the language of the last
        // one wins.
        HashMap<String, String> info = new HashMap<>();
        for (Player.Track track : tracksManager.getTracksOfType(trackType)) {
            info.put(track.id, track.language);
        }
        return info;
    }

    @Override
    public ArrayList getTrackList(Player.TrackType trackType) {
        return tracksManager.getTracksOfType(trackType);
    }

    @Override
    public boolean hasTrack(Player.TrackType trackType) {
        return !tracksManager.getTracksOfType(trackType).isEmpty();
    }

    @Override
    public void setTrackEnabled(Player.TrackType trackType, boolean enabled) {
        if (player != null) {
            player.enableTrack(trackType, enabled);
        }
    }

    @Override
    public void hideSubtitles() {
        setTrackEnabled(Player.TrackType.SUBTITLE, false);
    }

    // ---- thumbnails ----

    @Override
    public Thumbnail getThumbnail(int maxWidth, long position, int maxHeight) {
        ThumbnailsControl thumbnails = thumbnailsControl();
        return thumbnails != null ? thumbnails.getThumbnail(maxWidth, position, maxHeight) : null;
    }

    @Override
    public void setThumbnailsListener(BasicPlayerUIContract.ThumbnailsControlListener listener) {
        this.thumbnailsListener = listener;
    }

    @Override
    public void onThumbnailsChanged() {
        if (thumbnailsListener != null) {
            thumbnailsListener.onThumbnailsRequested();
        }
    }

    // ---- player events ----

    @Override
    public void onStateChanged(Player.State oldState, Player.State newState) {
        // STARTED clears the loading and not-ready layers and tells listeners that playback runs.
        // REALIZING reports a buffering change. ENDED shows the end-of-content view and reports a
        // stop. Other states are ignored.
        switch (newState) {
            case STARTED:
                view.hideLoading();
                view.hideNotReadyBackground();
                view.showFingerprint();
                notifyPlay();
                break;
            case REALIZING:
                for (BasicPlayerUIContract.Listener listener : new ArrayList<>(listeners)) {
                    listener.onBufferingChanged();
                }
                break;
            case ENDED:
                view.showEndOfContent();
                for (BasicPlayerUIContract.Listener listener : new ArrayList<>(listeners)) {
                    listener.onStopped();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSignalStatusChanged(Player.SignalStatus oldStatus, Player.SignalStatus newStatus) {
        // Any signal status other than OK is reported as an error.
        if (newStatus.getStatus() != Player.SignalStatus.Status.OK) {
            notifyError();
        }
    }

    @Override
    public void onTrackSelected(Player.TrackType type, String id) {
        // Keeps the manager's selection in step with selections the player reports.
        tracksManager.setSelectedTrack(type, id);
    }

    @Override
    public void onTracksChanged(List<Player.Track> tracks) {
        // The manager's tracks are updated from the player's list before the subtitle tracks are
        // checked.
        tracksManager.updateTracks(tracks);
        if (!tracksManager.getTracksOfType(Player.TrackType.SUBTITLE).isEmpty()) {
            view.hideCastingOverlay();
        }
    }

    @Override
    public void onPlayWhenReadyChanged() {
    }

    @Override
    public void onControlsChanged() {
    }

    @Override
    public void onPlaybackCompleted() {
        // A finished item moves on to the preloaded playable, or pauses when there is none.
        playNext();
    }

    @Override
    public void onSeekCompleted() {
    }

    /**
     * Each listener is told about the play and the current volume: 0 while muted, 1 otherwise.
     */
    private void notifyPlay() {
        for (BasicPlayerUIContract.Listener listener : new ArrayList<>(listeners)) {
            listener.onPlayPressed();
            listener.onVolumeChanged(muted ? 0f : 1f);
        }
    }

    /**
     * The loading and error layers are cleared before listeners hear about the error.
     */
    private void notifyError() {
        view.hideLoading();
        view.hideErrorLayout();
        for (BasicPlayerUIContract.Listener listener : new ArrayList<>(listeners)) {
            listener.onErrorOccurred();
        }
    }
}
