/*
 * Shows the set-top box filter bar, box selector and new-recording button, and keeps them in step
 * with the device repository. onCreateView inflates the layout, sets the filter bar to open a
 * selector screen of box names, shows the bar only for an active PVR that is not an NPVR, and
 * starts an STBListSelectorPresenter. Its onStbListLoaded callback fills devicesById and deviceIds
 * and sets up the selector and the subtitle. Picking a box in the selector stores it as the
 * repository's box and active PVR, then refreshes the new-recording button, which opens
 * NewRecordingFragment for the active PVR.
 */
package tv.mirada.iris.android.televisa.pvr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.mirada.iris.android.androidcomponents.common.FilterBar;
import tv.mirada.iris.android.androidcomponents.common.SelectorView;
import tv.mirada.iris.android.androidcomponents.navigation.NavigationAction;
import tv.mirada.iris.android.androidcomponents.navigation.NavigationEvent;
import tv.mirada.iris.android.androidcomponents.navigation.NavigationEventBuilder;
import tv.mirada.iris.android.androidcomponents.navigation.NavigationScreen;
import tv.mirada.iris.android.androidcomponents.navigation.NavigationSection;
import tv.mirada.iris.android.androidcomponents.navigation.NavigationStack;
import tv.mirada.iris.android.androidcomponents.stbselector.presenter.STBListSelectorPresenter;
import tv.mirada.iris.android.androidinterface.model.Device;
import tv.mirada.iris.android.androidinterface.model.NPVR;
import tv.mirada.iris.android.androidinterface.model.PVR;
import tv.mirada.iris.android.androidinterface.model.STB;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.DeviceRepository;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity;
import tv.mirada.iris.android.televisa.navigation.ScreenFactory;
import tv.mirada.iris.assembler.Assemblers;

public class NewRecFilterBarFragment extends Fragment implements SelectorView.OnOptionSelectedListener, STBListSelectorPresenter.STBSelectorPresenterDelegate {

    /**
     * The box most recently loaded or picked; its name is the filter bar subtitle and the
     * preselected entry on the selector screen.
     */
    public STB selectedStb;
    public SelectorView stbSelector;
    public FilterBar filterBar;
    public View rootView;
    /**
     * Keyed by box name; deviceIds holds the same names in list order for the selector screen.
     */
    public HashMap<String, Device> devicesById;
    public ArrayList<String> deviceIds;

    @Override
    public final void onOptionSelected(SelectorView selectorView, Object o) {
        if (stbSelector != null && selectorView == stbSelector) {
            // The option is read back from the selector view rather than taken from the callback's
            // second argument.
            final STB selectedOption = (STB) selectorView.getCurrentOption();

            DeviceRepository deviceRepo = (DeviceRepository) AndroidIrisInterface.deviceRepository;
            deviceRepo.updateStb(selectedOption);

            selectedStb = selectedOption;

            // The selected device is also set as the active PVR.
            if (selectedStb instanceof STB) {
                deviceRepo.updateStb(selectedOption);
                selectedStb = selectedOption;
                deviceRepo.updatePvr((PVR) selectedOption);
            }

            // The active PVR may have changed, so the button's visibility is worked out again;
            // this relies on rootView set in onCreateView.
            updateNewRecordingButton();
        }
    }

    @Override
    public final void onStbListLoaded(List<STB> devices, STB stb) {
        // A null current box leaves the earlier lists, selector and subtitle as they were.
        if (stb != null) {
            devicesById = new HashMap<>();
            deviceIds = new ArrayList<>();

            for (Device device : devices) {
                if (device instanceof STB) {
                    devicesById.put(((STB) device).name, device);
                    deviceIds.add(((STB) device).name);
                }
            }

            selectedStb = stb;

            if (stbSelector != null) {
                // With a single device the selector is hidden; the filter bar subtitle still names
                // it.
                if (devices.size() > 1) { //Only if theres more than 1 Device.
                    stbSelector.setOptions(devices.toArray());

                    stbSelector.setOption(stb);
                    stbSelector.setVisibility(View.VISIBLE);
                } else {
                    stbSelector.setVisibility(View.GONE);
                }
            }

            if (filterBar != null) {
                filterBar.setSubtitle(selectedStb.name);
            }
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Kept in a field so updateNewRecordingButton can find the button later.
        rootView = inflater.inflate(R.layout.scheduled_filter_layout, container, false);

        View filterBarFromLayout = rootView.findViewById(R.id.filterBar);
        if (filterBarFromLayout instanceof FilterBar) {
            filterBar = (FilterBar) filterBarFromLayout;

            filterBar.setTitle(R.string.selector_title_stb);

            filterBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final FragmentActivity fragmentActivity = getActivity();

                    if (fragmentActivity != null) {
                        if ((fragmentActivity instanceof ApplicationActivity) ) {

                            // Defaults to the first listed name and switches to the selected box's
                            // name when it has one; the same name preselects the selector screen
                            // and labels the navigation event.
                            String deviceForPanel = deviceIds.get(0);
                            if (selectedStb.name != null) {
                                deviceForPanel = selectedStb.name;
                            }

                            Assemblers.navigationManager.showScreen(ScreenFactory.createSelectorScreen(deviceIds,
                                    deviceForPanel, getResources().getString(R.string.selector_title_stb),
                                    new CallbackFactory(this, 4)));

                            // A non-persistent navigation event is pushed after the selector
                            // screen is shown.
                            NavigationEvent event =
                                    (new NavigationEventBuilder())
                                            .setAction(NavigationAction.TYPE)
                                            .setCategory("Recordings")
                                            .setLabel(deviceForPanel)
                                            .setScreen(NavigationScreen.GENERIC)
                                            .setPersistent(false)
                                            .build();

                            NavigationStack.getInstance().push(event);
                        }
                    }
                }
            });
        }

        PVR activePvr = ((DeviceRepository) AndroidIrisInterface.deviceRepository).getActivePvr();


        // The filter bar is hidden when there is no active PVR or when it is an NPVR.
        if ((activePvr != null) && !(activePvr instanceof NPVR) ) {
            filterBarFromLayout.setVisibility(View.VISIBLE);
        } else {
            filterBarFromLayout.setVisibility(View.GONE);
        }

        //Links the STB selector and sets itself as a listener
        stbSelector = rootView.findViewById(R.id.stbSelector);
        if (stbSelector != null) {
            // Picks in the selector arrive at onOptionSelected.
            stbSelector.optionListener = NewRecFilterBarFragment.this;
        }

        updateNewRecordingButton();

        // Empty collections until the presenter's onStbListLoaded replaces them.
        devicesById = new HashMap<>();
        deviceIds = new ArrayList<>();
        STBListSelectorPresenter stbPresenter = new STBListSelectorPresenter(this);
        stbPresenter.enabled = true;
        stbPresenter.initialize();//Link the Presenter and force the first population.

        return rootView;
    }

    public final void updateNewRecordingButton() {
        // Display the button only when the active device is a plain PVR.
        DeviceRepository deviceRepo = (DeviceRepository) AndroidIrisInterface.deviceRepository;
        final PVR activePvr = deviceRepo.getActivePvr();

        // Exact class comparison, so an instance of any PVR subclass hides the button just as a
        // missing active PVR does.
        if ((activePvr == null) || !PVR.class.equals(activePvr.getClass())) {
            final Button btnNewRecording = rootView.findViewById(R.id.new_recording_button);
            btnNewRecording.setVisibility(View.GONE);
        } else {
            final Button btnNewRecording = rootView.findViewById(R.id.new_recording_button);
            btnNewRecording.setVisibility(View.VISIBLE);
            btnNewRecording.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The active PVR is read when the button is clicked, so the recording follows
                    // any box chosen after the button was set up.
                    final String deviceId = ((DeviceRepository) AndroidIrisInterface.deviceRepository).getActivePvr().id;
                    final String title = getContext().getString(R.string.new_recording_fragment_title);

                    final Fragment fragment = new NewRecordingFragment();
                    final Bundle bundle = new Bundle();
                    // NewRecordingFragment receives the active PVR's id under the "pvr-device-id"
                    // argument.
                    bundle.putString("pvr-device-id", deviceId);
                    fragment.setArguments(bundle);
                    Assemblers.navigationManager.showScreen(ScreenFactory.createFragmentScreen(fragment, title));

                    {
                        NavigationEvent event =
                                (new NavigationEventBuilder())
                                        .setAction(NavigationAction.NEW_RECORDING)
                                        .setCategory("Recordings")
                                        .setLabel(title)
                                        .setScreen(NavigationScreen.GENERIC)
                                        .setPersistent(false)
                                        .setSection(NavigationSection.Recordings)
                                        .build();

                        NavigationStack.getInstance().push(event);
                    }
                }
            });
        }
    }
}
