/*
 * Shows a scrolling list of live TV channels, one row per channel id in items, with each row's
 * current programme, times, progress, recording icon and parental dimming. onBindViewHolder looks
 * up the row's current event from epgTask and whether it is the selected row, then hands both to
 * CellViewHolder.bind. bind fetches the channel, its logo, the parental block decision and any
 * recording on the active PVR from the shared AndroidIrisInterface services. Selection lives in
 * selectedChannelId; setSelectedChannel updates it and refreshes the old and new rows so bind can
 * restyle both.
 */
package tv.mirada.iris.android.androidcomponents.live;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tv.mirada.iris.android.androidcomponents.common.ChannelCell;
import tv.mirada.iris.android.androidcomponents.utility.DeliveryHelper;
import tv.mirada.iris.android.androidcomponents.utility.RecordingHelper;
import tv.mirada.iris.android.androidinterface.model.Channel;
import tv.mirada.iris.android.androidinterface.model.Content;
import tv.mirada.iris.android.androidinterface.model.Device;
import tv.mirada.iris.android.androidinterface.model.Event;
import tv.mirada.iris.android.androidinterface.model.FakeEvent;
import tv.mirada.iris.android.androidinterface.model.Images;
import tv.mirada.iris.android.androidinterface.model.RecordingEntity;
import tv.mirada.iris.android.androidinterface.model.URLImageLocator;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.DeviceRepository;
import tv.mirada.iris.android.androidinterface.service.RecordingRepository;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.shared.util.TimeUtil;
import tv.mirada.iris.domain.live.GetLiveTvEpgTask;
import tv.mirada.iris.domain.parental.ParentalControl;
import tv.mirada.iris.uiframework.core.image.CoilRequestManager;
import tv.mirada.iris.uiframework.core.image.ImageDownloader;
import tv.mirada.iris.uiframework.core.image.ImageHelper;
import tv.mirada.iris.uiframework.view.IrisProgressBar;

public class ChannelCellListAdapter extends RecyclerView.Adapter {

    /**
     * Passed to every bind to decide whether the row's event is shown dimmed.
     */
    public final ParentalControl parentalControl;

    /**
     * Id of the highlighted row; null means no row is highlighted.
     */
    public String selectedChannelId;
    /**
     * While null, every row binds with no event, so it shows the not-available title with times
     * and progress hidden.
     */
    public GetLiveTvEpgTask epgTask;

    public long lastActionTime = 0;
    public final long debounceMillis = 2_000;

    public CellLiveTvChannelActionsListener actionsListener;

    public interface CellLiveTvChannelActionsListener {
        void onChannelEventClicked(Event event);

        void onChannelEventSelected(String channelId, Event event);
    }
    /**
     * Channel id strings in display order; onBindViewHolder casts each entry to String.
     */
    public List items = new ArrayList();

    public ChannelCellListAdapter(ParentalControl parentalControl) {
        this.epgTask = null;
        this.parentalControl = parentalControl;

    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the channel in it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only hands a holder back to the same
        // position, and its cached event and block state stay tied to one slot.
        return position;
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CellViewHolder) {
            String channelId = (String)items.get(position);
            Event event = null;

            if (epgTask != null) {
                event = epgTask.getCurrentEvent(channelId);
            }

            boolean isSelected = selectedChannelId != null && selectedChannelId.equals(channelId);

            ((CellViewHolder) holder).bind(position, channelId, event, isSelected, parentalControl);
        }
    }


    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_tv_channel_list_element, parent, false);

        return new CellViewHolder(view);
    }


    /**
     * channelId must not be null, since equals is called on it. Both rows are refreshed so the old
     * one loses its highlight: with items [a, b, c] and b selected, selecting c notifies index 2
     * and then index 1. An id not in items gives -1 and is skipped; for a repeated id only its
     * first index is refreshed.
     */
    public void setSelectedChannel(String channelId) {
        if (!channelId.equals(selectedChannelId)) {
            int previousIndex = items.indexOf(selectedChannelId);
            int newIndex = items.indexOf(channelId);

            selectedChannelId = channelId;

            if (newIndex >= 0) {
                notifyItemChanged(newIndex);
            }

            if (previousIndex >= 0) {
                notifyItemChanged(previousIndex);
            }
        }
    }

    /**
     * Caches the last bound event and block state so bind rebuilds the text, times and click
     * listener only when one of them changes.
     */
    public class CellViewHolder extends RecyclerView.ViewHolder {

        public View topSeparator;
        public View bottomSeparator;
        public View seekLayout;
        public TextView eventName;
        public TextView eventStart;
        public TextView eventEnd;
        public ImageView channelIcon;
        public TextView channelNumber;
        public IrisProgressBar progressBar;
        public ImageView infoButton;
        public ChannelCell channelCell;
        public ViewGroup rowView;
        public static final int NO_POSITION = 0;



        public Event currentEvent;
        public boolean currentBlocked;

        public CellViewHolder(final View rootView) {
            super(rootView);

            topSeparator = rootView.findViewById(R.id.live_tv_phone_channel_list_element_top_separator);
            bottomSeparator = rootView.findViewById(R.id.live_tv_phone_channel_list_element_bottom_separator);

            seekLayout = rootView.findViewById(R.id.live_tv_channel_list_element_channel_info_container_event_seek_layout);
            eventName = rootView.findViewById(R.id.live_tv_channel_list_element_channel_info_container_event_name);
            eventStart = rootView.findViewById(R.id.live_tv_channel_list_element_channel_info_container_event_start);
            eventEnd = rootView.findViewById(R.id.live_tv_channel_list_element_channel_info_container_event_end);
            channelIcon = rootView.findViewById(R.id.live_tv_channel_list_element_channel_icon);
            channelNumber = rootView.findViewById(R.id.live_tv_channel_list_element_channel_number);
            progressBar = rootView.findViewById(R.id.live_tv_channel_list_element_channel_info_container_event_progress);
            infoButton = rootView.findViewById(R.id.live_tv_phone_channel_list_element_channel_info_info_button);
            channelCell = rootView.findViewById(R.id.channel_cell);
            // Each cell listener gets this adapter instance.
            channelCell.setChannelCellListener(new ChannelCellListener(ChannelCellListAdapter.this));
            rowView = rootView.findViewById(R.id.live_tv_channel_list_element_row);
        }

        void bind(int position, String channelId, Event event, boolean isSelected, ParentalControl parentalControl) {
            Context context = itemView.getContext();

            channelCell.setPos(position);
            // If the id is not in the current channel list, the number and logo are left as they
            // were.
            Channel channel = AndroidIrisInterface.channelService.getCurrentChannelList().findChannelById(channelId);
            if (channel != null) {
                channelNumber.setText(channel.getFormattedNumber());
                URLImageLocator channelLogo = ImageHelper.getImageLocator(channel.images, Images.Type.LOGO, itemView.getContext());
                // The generic logo is shown while loading and if the load fails.
                CoilRequestManager downloader = ImageDownloader.with(itemView.getContext());
                downloader.locator = channelLogo;
                downloader.setPlaceholderRes(R.drawable.generic_channel_logo);
                downloader.errorRes = R.drawable.generic_channel_logo;
                downloader.display(channelIcon);
            }

            // Typography and visuals depend on selected state
            if (isSelected && !eventName.isSelected()) {
                eventName.setTextColor(context.getResources().getColor(R.color.live_tv_channel_list_selected_text_color));
                float fontSize = context.getResources().getDimension(R.dimen.live_tv_channel_list_selected_title_text_size);
                eventName.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

                setChannelIconSize(channelIcon, context.getResources().getDimensionPixelSize(R.dimen.live_tv_channel_selected_icon_size));
                setRowHeight(rowView, context.getResources().getDimensionPixelSize(R.dimen.live_tv_channel_list_selected_row_height));
                int visibility = isSelected ? View.VISIBLE : View.GONE;
                topSeparator.setVisibility(visibility);
                bottomSeparator.setVisibility(visibility);

            } else if (!isSelected && eventName.isSelected()) {
                eventName.setTextColor(context.getResources().getColor(R.color.live_tv_channel_list_text_color));
                float fontSize = context.getResources().getDimension(R.dimen.live_tv_channel_list_title_text_size);
                eventName.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

                setChannelIconSize(channelIcon, context.getResources().getDimensionPixelSize(R.dimen.live_tv_channel_icon_size));
                setRowHeight(rowView, context.getResources().getDimensionPixelSize(R.dimen.live_tv_channel_list_row_height));

                int visibility = isSelected ? View.VISIBLE : View.GONE;
                topSeparator.setVisibility(visibility);
                bottomSeparator.setVisibility(visibility);
            }
            // The title's selected flag remembers which style was applied last, so the branches
            // above restyle only on a change: a row bound selected and then unselected takes the
            // second branch and gets the normal colour, size and row height back, while repeat
            // binds with the same state change nothing.
            eventName.setSelected(isSelected);


            // Display of the items depends on whether the event is blocked or not
            Channel liveChannel = AndroidIrisInterface.channelService.getCurrentChannelList().findChannelById(channelId);
            // The decision uses both the channel and the event; event may be null when no EPG data
            // is loaded.
            boolean eventBlocked = parentalControl.getBlockDecision(liveChannel, event).isBlocked();

            // Comparing events by reference, the block below runs on the first bind (no listener
            // yet), when the EPG returns a different event object, or when the block decision
            // flips.
            if (!infoButton.hasOnClickListeners() || event != currentEvent || eventBlocked != currentBlocked) {
                currentEvent = event;
                currentBlocked = eventBlocked;
                Content content = event != null ? event.content : null;
                float transparency = 1f;
                if (eventBlocked) {
                    // Blocked events draw the seek area, title and info button at quarter opacity.
                    transparency = 0.25f;
                }
                seekLayout.setAlpha(transparency);
                eventName.setAlpha(transparency);
                infoButton.setAlpha(transparency);
                // No EPG available message
                String eventTitle = content != null ? DeliveryHelper.getContentTitle(content, context) : null;
                // A null content or an empty title both fall back to the not-available text.
                if (TextUtils.isEmpty(eventTitle)) {
                    eventTitle = context.getResources().getString(R.string.live_tv_phone_channel_list_element_event_not_available);
                }

                // Time, progress - details
                boolean hasEpg = event != null && !(event instanceof FakeEvent);
                // A FakeEvent counts as no EPG: its title may still show, but times and progress
                // are hidden.
                if (hasEpg) {
                    progressBar.setVisibility(View.VISIBLE);
                    eventStart.setVisibility(View.VISIBLE);

                    eventStart.setText(TimeUtil.formatTime(event.start));
                    eventEnd.setVisibility(View.VISIBLE);
                    eventEnd.setText(TimeUtil.formatTime(event.end));
                } else {
                    progressBar.setVisibility(View.GONE);
                    eventStart.setVisibility(View.GONE);
                    eventEnd.setVisibility(View.GONE);
                }


                eventName.setText(eventTitle);
                infoButton.setOnClickListener(new CellClickListener(this, event, isSelected));
            }

            // OTR icon
            if (event != null) {
                // Without an active PVR the list stays empty and the icon comes from the event's
                // own recording status.
                Device pvr = ((DeviceRepository) AndroidIrisInterface.deviceRepository).getActivePvr();
                List<RecordingEntity> recordings = new ArrayList();
                if (pvr != null) {
                    recordings = ((RecordingRepository) AndroidIrisInterface.recordingService).queryRecordings(event.id, pvr.id);
                }

                // When several recordings match, the first one decides the icon.
                RecordingEntity recording = !recordings.isEmpty() ? recordings.get(0) : null;
                Integer iconId = null;
                if (recording != null) {
                    iconId = RecordingHelper.getRecordingIcon(recording, RecordingHelper.IconStyle.RECORDED, Content.Type.EPISODE);
                } else {
                    iconId = RecordingHelper.getRecordingStatusIcon(event, event.content);
                }

                if (iconId != null) {
                    this.eventName.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);

                    // Index 2 is the drawable just set at the end of the title; an animated one
                    // has to be started to play.
                    Drawable drawable = eventName.getCompoundDrawables()[2];
                    if (drawable instanceof Animatable) {
                        ((Animatable) drawable).start();
                    }
                } else {
                    this.eventName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            // Progress bar
            if (event != null) {
                int newProgress = event.getProgress();
                // The progress is set only when it differs, even when the bar is hidden for a
                // FakeEvent.
                if (newProgress != progressBar.getProgress()) {
                    progressBar.setProgress(newProgress);
                }
            }
        }


        /**
         * Layout params are reassigned only when the size differs, so repeat binds do not request
         * a new layout.
         */
        private void setChannelIconSize(View iconView, int size) {
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            if (layoutParams.width != size || layoutParams.height != size) {
                layoutParams.width = size;
                layoutParams.height = size;
                iconView.setLayoutParams(layoutParams);
            }
        }

        /**
         * Same check as setChannelIconSize, but only the row height is managed.
         */
        private void setRowHeight(ViewGroup rowView, int rowHeight) {
            ViewGroup.LayoutParams layoutParams =  rowView.getLayoutParams();
            if (layoutParams.height != rowHeight) {
                layoutParams.height = rowHeight;
                rowView.setLayoutParams(layoutParams);
            }
        }
    }
}
