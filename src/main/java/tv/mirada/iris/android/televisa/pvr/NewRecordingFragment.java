/*
 * Collects a manual recording's name, channel, start and duration, and schedules it. The choices
 * live in public fields that outlive the view: the channel comes back from a selector screen, and
 * the start and duration come from dialog panels in the child fragment manager, whose listeners
 * call showChoices to relabel the buttons. save reads the fields and the name box, schedules on a
 * background thread and posts the result dialog back to the view. The arguments must hold the
 * screen title and the recorder's id.
 */
package tv.mirada.iris.android.televisa.pvr;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.mirada.iris.android.androidcomponents.utility.RecordingErrorsHelper;
import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.model.Channel;
import tv.mirada.iris.android.androidinterface.model.ManualScheduledRecording;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.RecordingRepository;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.televisa.databinding.FragmentNewRecordingBinding;
import tv.mirada.iris.android.televisa.navigation.ScreenFactory;
import tv.mirada.iris.assembler.Assemblers;
import tv.mirada.iris.assembler.UseCaseAssembler;

/**
 * A new manual recording (NewRecFilterBarFragment's button, for a box recorder): its name, its
 * channel, its start (NewRecDatePanel) and its duration (NewRecDurationPanel). Save schedules it on
 * the recorder whose id the "pvr-device-id" argument holds, and the recording dialog tells what
 * came of it.
 */
public class NewRecordingFragment extends Fragment {

    /**
     * Filled in onCreateView; the selector's rows are built in this order, so a row's index is
     * also its channel's index here.
     */
    public List<Channel> channels = new ArrayList<>();
    public Channel channel;
    /**
     * The start is the moment the fragment was made; together with one hour and zero minutes
     * below, an unchanged recording lasts one hour from then.
     */
    public Date start = new Date();
    public int hours = 1;
    public int minutes = 0;

    public FragmentNewRecordingBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        channels = UseCaseAssembler.getAllChannelsUseCase().getChannels().channels;
        // An existing choice is kept, so a channel chosen earlier survives the view being made
        // again; with no channels it stays null, which showChoices and save allow for.
        if (channel == null && !channels.isEmpty()) {
            channel = channels.get(0);
        }
        binding = FragmentNewRecordingBinding.inflate(inflater, container, false);
        binding.newRecordingTitle.setText(getArguments().getString(ScreenFactory.SCREEN_TITLE));
        binding.newRecordingChannelButton.setOnClickListener(v -> {
            // The names are built in channel order each time, so indexOf maps the chosen name back
            // to its channel; if two channels share a name, the first is taken.
            ArrayList<String> names = new ArrayList<>();
            for (Channel each : channels) {
                names.add(each.name);
            }
            Assemblers.navigationManager.showScreen(ScreenFactory.createSelectorScreen(names,
                    channel != null ? channel.name : null, getString(R.string.new_recording_channel), option -> {
                        channel = channels.get(names.indexOf(option));
                    }));
        });
        binding.newRecordingStartButton.setOnClickListener(v -> {
            NewRecDatePanel panel = new NewRecDatePanel();
            panel.setArguments(panelArguments(R.string.new_recording_start));
            panel.listener = date -> {
                start = date;
                showChoices();
            };
            panel.show(getChildFragmentManager(), "start");
        });
        binding.newRecordingDurationButton.setOnClickListener(v -> {
            NewRecDurationPanel panel = new NewRecDurationPanel();
            panel.setArguments(panelArguments(R.string.new_recording_duration));
            panel.listener = (chosenHours, chosenMinutes) -> {
                hours = chosenHours;
                minutes = chosenMinutes;
                showChoices();
            };
            panel.show(getChildFragmentManager(), "duration");
        });
        binding.newRecordingSaveButton.setOnClickListener(v -> save());
        showChoices();
        return binding.getRoot();
    }

    /**
     * Both panels get this same bundle: the title under NewRecDatePanel's key, and the current
     * start in milliseconds, hours and minutes under NewRecDurationPanel's keys.
     */
    private Bundle panelArguments(int titleRes) {
        Bundle arguments = new Bundle();
        arguments.putInt(NewRecDatePanel.EXTRA_TITLE, titleRes);
        arguments.putLong(NewRecDurationPanel.EXTRA_START, start.getTime());
        arguments.putInt(NewRecDurationPanel.EXTRA_HOURS, hours);
        arguments.putInt(NewRecDurationPanel.EXTRA_MINUTES, minutes);
        return arguments;
    }

    /** The buttons show the channel, the start and the duration chosen. */
    public final void showChoices() {
        // With no channel the label shows an empty name.
        binding.newRecordingChannelButton.setText(getString(R.string.new_recording_channel_label, channel != null ? channel.name : ""));
        // The start is shown in the device's medium date format followed by its time format.
        binding.newRecordingStartButton.setText(getString(R.string.new_recording_start_label,
                DateFormat.getMediumDateFormat(getContext()).format(start) + " " + DateFormat.getTimeFormat(getContext()).format(start)));
        binding.newRecordingDurationButton.setText(getString(R.string.new_recording_duration_label, hours, minutes));
    }

    /** Schedules the recording away from the main thread; the result dialog shows over this screen. */
    public final void save() {
        final ManualScheduledRecording recording = new ManualScheduledRecording();
        // With no channel, scheduling still goes ahead with a null channel id.
        recording.channelId = channel != null ? channel.id : null;
        recording.startTime = start;
        // The duration is in seconds: 1 hour 30 minutes gives 3600 + 1800 = 5400.
        recording.duration = hours * 3600 + minutes * 60;
        recording.manualTitle = binding.newRecordingName.getText().toString();
        final String deviceId = getArguments().getString("pvr-device-id");
        // Taken on the main thread, because after the background call only this view is used to
        // get back to it.
        final View view = getView();
        Assemblers.getBackgroundExecutor().execute(() -> {
            final Result result = ((RecordingRepository) AndroidIrisInterface.recordingService).scheduleManualRecording(recording, deviceId);
            view.post(() -> {
                // The screen may have been left while scheduling ran; a detached fragment has no
                // child fragment manager to show the dialog in.
                if (isAdded()) {
                    RecordingErrorsHelper.createScheduleRecordingErrorDialog(this, result).show(getChildFragmentManager(), "result");
                }
            });
        });
    }
}
