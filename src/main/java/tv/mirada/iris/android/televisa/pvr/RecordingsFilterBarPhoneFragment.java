/*
 * Phone filter bar for the recordings list that holds the current category, sub-category, filter
 * type, sort and set-top-box choice, and shows a subtitle summarising them. Tapping the bar pushes
 * a MyContentFiltersFragment screen, which sends the user's choices back through this fragment's
 * callbacks, and records a navigation event. The selection callbacks write into the inherited
 * filterStatus and then call updateFilterStatus, which resolves the category, sets the recording
 * type and notifies the listener. The category lookups are rebuilt by refreshCategories and
 * updateCategoryNames. The device lists are filled when the STB selector presenter calls
 * onDevicesLoaded. initFilterBar and setCategories read allCategory, manualCategory, filterBar and
 * categories, which onCreateView creates, so onCreateView has to run first.
 */
package tv.mirada.iris.android.televisa.pvr;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.mirada.iris.android.androidcomponents.common.FilterBar;
import tv.mirada.iris.android.androidcomponents.navigation.NavigationAction;
import tv.mirada.iris.android.androidcomponents.navigation.NavigationEvent;
import tv.mirada.iris.android.androidcomponents.navigation.NavigationEventBuilder;
import tv.mirada.iris.android.androidcomponents.navigation.NavigationScreen;
import tv.mirada.iris.android.androidcomponents.navigation.NavigationSection;
import tv.mirada.iris.android.androidcomponents.navigation.NavigationStack;
import tv.mirada.iris.android.androidcomponents.recording.OnRecordingsFilterBarListener;
import tv.mirada.iris.android.androidcomponents.recording.RecordingsFilterBar;
import tv.mirada.iris.android.androidcomponents.stbselector.presenter.STBListSelectorPresenter;
import tv.mirada.iris.android.androidinterface.model.Category;
import tv.mirada.iris.android.androidinterface.model.Device;
import tv.mirada.iris.android.androidinterface.model.NPVR;
import tv.mirada.iris.android.androidinterface.model.PVR;
import tv.mirada.iris.android.androidinterface.model.STB;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.DeviceRepository;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.televisa.navigation.ApplicationNavigationManager;
import tv.mirada.iris.android.televisa.navigation.ScreenFactory;
import tv.mirada.iris.assembler.Assemblers;
import unnamed.TextJoiner;

public class RecordingsFilterBarPhoneFragment extends RecordingsFilterBar
        implements  MyContentFiltersFragment.MyContentFiltersDialogInterface, STBListSelectorPresenter.STBSelectorPresenterDelegate {

    /**
     * Set in onAttach. While it is null, getSubtitleText and getFilterTypeLabel return empty
     * strings.
     */
    public Activity activity;
    public OnRecordingsFilterBarListener filterBarListener;

    public View rootView;
    public FilterBar filterBar;

    /**
     * Raw list from setCategories, starting empty. refreshCategories builds the title list and map
     * from it.
     */
    public ArrayList<Category> categories;
    public Category allCategory;
    public Category manualCategory;

    /**
     * Null until onDevicesLoaded or onDeviceSelected sets it. getSubtitleText skips the device
     * name while it is null.
     */
    public STB selectedStb;
    public HashMap<String, Device> devicesByName;
    public ArrayList<String> deviceNames;

    /**
     * Title lookup: the all category, then every category that is not excluded, then manual unless
     * the active PVR is an NPVR.
     */
    public ArrayList<String> categoryTitles;
    public HashMap<String, Category> categoriesByTitle;

    /**
     * Name lookup built from the children of the currently selected category, not from the
     * categories list.
     */
    public ArrayList<String> categoryNames;
    public HashMap<String, Category> categoriesByName;

    /**
     * Insertion order is kept, so getFilterTypeLabels returns All, NotWatched, DeletedSoon in that
     * order. Keys are localised labels, so two equal labels would leave only the later type.
     */
    public LinkedHashMap<String, OnRecordingsFilterBarListener.FilterType> filterTypes;


    /*
    Lifecycle
     */

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment returns the view itself.
        rootView = inflater.inflate(R.layout.category_filter_phone_layout, container, false);

        // Special categories to differentiate between all and manual recordings
        allCategory = new Category("all", getString(R.string.rec_filter_all), false, null, null);
        // updateFilterStatus recognises these two special entries by comparing a selected
        // category's path with theirs.
        manualCategory = new Category("manual", getString(R.string.rec_filter_manual), false, null, null);

        filterBar = rootView.findViewById(R.id.filterBar);

        // Categories list (empty until categories are set)
        categories = new ArrayList<>();

        // Devices list (empty until devices are loaded)
        devicesByName = new HashMap<>();
        deviceNames = new ArrayList<>();

        // The filter screen is given this fragment as its dialog interface, so choices made there
        // arrive in the category, filter-type and sort callbacks below.
        filterBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationNavigationManager manager = Assemblers.navigationManager;
                String title = getResources().getString(R.string.filter_bar_sort_title);

                MyContentFiltersFragment filterFrag = new MyContentFiltersFragment();
                filterFrag.filtersDialogInterface = RecordingsFilterBarPhoneFragment.this;

                manager.pushScreen(ScreenFactory.createScreen(filterFrag, title));

                NavigationEventBuilder myNavigationEventBuilder = new NavigationEventBuilder();
                myNavigationEventBuilder.setAction(NavigationAction.FILTER_SORT);
                myNavigationEventBuilder.setCategory("Recordings");
                myNavigationEventBuilder.setLabel(activity.getString(R.string.filter_bar_sort_title));
                myNavigationEventBuilder.setScreen(NavigationScreen.GENERIC);
                myNavigationEventBuilder.setModal(false);
                myNavigationEventBuilder.setSection(NavigationSection.MYSTUFF);
                NavigationEvent event = myNavigationEventBuilder.build();
                NavigationStack.getInstance().push(event);
            }
        });

        // The presenter is not kept in a field. With autoSelect on, its results come back through
        // onDevicesLoaded.
        STBListSelectorPresenter selectorPresenter = new STBListSelectorPresenter(this);
        selectorPresenter.autoSelect = true;
        selectorPresenter.loadDevices();

        return rootView;
    }

    @Override
    public final void onAttach(Activity activity) {
        // activity is stored before the super call, so it is available to everything that runs
        // afterwards.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public final void initFilterBar() {
        // The subtitle is built before filterTypes exists. This works because getSubtitleText only
        // calls getFilterTypeLabel, not the map.
        super.initFilterBar();

        filterBar.setTitle(R.string.selector_title_filter);
        filterBar.setSubtitle(getSubtitleText());

        // Update category titles and map
        refreshCategories();
        updateCategoryNames();

        // Filter type labels mapped to their filter types, in display order
        filterTypes = new LinkedHashMap<>();
        filterTypes.put(getFilterTypeLabel(OnRecordingsFilterBarListener.FilterType.All), OnRecordingsFilterBarListener.FilterType.All);
        filterTypes.put(getFilterTypeLabel(OnRecordingsFilterBarListener.FilterType.NotWatched), OnRecordingsFilterBarListener.FilterType.NotWatched);
        filterTypes.put(getFilterTypeLabel(OnRecordingsFilterBarListener.FilterType.DeletedSoon), OnRecordingsFilterBarListener.FilterType.DeletedSoon);

    }

    /*
    Interface implementations
     */

    @Override
    public final ArrayList<String> getFilterTypeLabels() {
        // Returns a new list on each call, so callers can change it without touching filterTypes.
        ArrayList<String> filterTypeLabels = new ArrayList<>();
        for (String label: filterTypes.keySet()) {
            filterTypeLabels.add(label);
        }
        return filterTypeLabels;
    }

    @Override
    public final LinkedHashMap<String, OnRecordingsFilterBarListener.FilterType> getFilterTypes() {
        return filterTypes;
    }

    @Override
    public final ArrayList<String> getCategoryNames() {
        return categoryNames;
    }

    @Override
    public final HashMap<String, Category> getCategoriesByName() {
        return categoriesByName;
    }

    @Override
    public final void updateCategoryNames() {
        // Rebuilt on each call. The All label is added only to the list, so looking it up in
        // categoriesByName gives null. With duplicate titles, the name is listed twice and the map
        // keeps the later category.
        categoryNames = new ArrayList<>();
        categoriesByName = new HashMap<>();
        if (categoryNames != null && activity!=null && activity.getResources() !=null) {
            categoryNames.add(activity.getResources().getString(R.string.category_all));
        }
        if (filterStatus.getCategory() != null && filterStatus.getCategory().children != null) {
            for (Category category : filterStatus.getCategory().children) {
                if (RecordingsFilterBar.isExcludedCategory(category)) continue;
                categoryNames.add(category.title);
                categoriesByName.put(category.title, category);
            }
        }
    }

    @Override
    public final void onCategorySelected(Category category) {
        // Both this callback and onSubCategorySelected write selectedCategory; updateFilterStatus
        // then decides the final category and type.
        filterStatus.selectedCategory = category;
        updateFilterStatus();
    }

    @Override
    public final String getSelectedFilterTypeLabel() {
        return getFilterTypeLabel(filterStatus.filterType);
    }

    @Override
    public final List getDeviceNames() {
        return deviceNames;
    }

    @Override
    public final Map getDevicesByName() {
        return devicesByName;
    }

    @Override
    public final String getSelectedStbName() {
        return selectedStb.name;
    }


    @Override
    public final void onDevicesLoaded(List devices, STB selectedStb) {
        // Both lookups are replaced, and devices that are not STB are dropped. A repeated name is
        // listed twice, and the map keeps the later device.
        devicesByName = new HashMap<>();
        deviceNames = new ArrayList<>();
        for (Object d : devices) {
            if (d instanceof STB) {
                STB stb = (STB)d;
                devicesByName.put(stb.name, (Device)d);
                deviceNames.add(stb.name);
            }
        }

        this.selectedStb = selectedStb;
    }

    @Override
    public final void onDeviceSelected(Device device) {
        // The choice is written to the device repository: updateStb for any STB, and also
        // updatePvr when it is a PVR. Neither the subtitle nor the filter status is refreshed
        // here.
        if (device instanceof STB) {
            ((DeviceRepository) AndroidIrisInterface.deviceRepository).updateStb((STB) device);
            STB stb = (STB) device;
            selectedStb = stb;
            if (device instanceof PVR) {
                ((DeviceRepository) AndroidIrisInterface.deviceRepository).updatePvr((PVR) stb);
            }
        }
    }

    @Override
    public final STB getSelectedStb() {
        return selectedStb;
    }

    @Override
    public final void onSubCategorySelected(Category category) {
        filterStatus.selectedCategory = category;
        updateFilterStatus();
    }

    @Override
    public final void onFilterTypeSelected(OnRecordingsFilterBarListener.FilterType filter) {
        // Only a filter-type change refreshes the subtitle in this class; category and sort
        // changes update only the filter status.
        filterStatus.filterType = filter;
        filterBar.setSubtitle(getSubtitleText());
        updateFilterStatus();
    }

    @Override
    public final void onSortTypeSelected(OnRecordingsFilterBarListener.SortType sortType) {
        filterStatus.sortType = sortType;
        updateFilterStatus();
    }

    /**
     *  Common Code
     */
    @Override
    public final void setCategories(ArrayList<Category> categories) {
        // Replacing the list rebuilds both lookups and selects the all category if nothing is
        // selected.
        this.categories = categories;
        refreshCategories();
        updateCategoryNames();
    }

    @Override
    public final void setBarVisibility(int status) {
        // Before onCreateView there is no root view, so the call is ignored.
        if (rootView != null) {
            rootView.setVisibility(status);
        }
    }


    /**
     * Return the currently selected category's title or null if no category is selected
     */
    @Override
    public final String getSelectedCategoryTitle() {
        if (filterStatus.getCategory() != null)
            return filterStatus.getCategory().title;
        else
            return null;
    }

    /**
     * Return the currently selected sub-category's title or null if no sub-category is selected
     */
    @Override
    public final String getSelectedSubCategoryTitle() {
        if (filterStatus.getSubCategory() != null)
            return filterStatus.getSubCategory().title;
        else
            return null;
    }


    @Override
    public final HashMap<String, Category> getCategoriesByTitle() {
        return categoriesByTitle;
    }

    @Override
    public final ArrayList<String> getCategoryTitles() {
        return this.categoryTitles;
    }

    @Override
    public final OnRecordingsFilterBarListener.SortType getSortType() {
        return filterStatus.sortType;
    }

    @Override
    public final void setFilterBarListener(OnRecordingsFilterBarListener filterBarListener) {
        this.filterBarListener = filterBarListener;
    }


    /*
    Helper Methods
     */
    public final String getSubtitleText() {
        if (activity != null) {
            // The All filter adds no label to the summary.
            String filterLabel = filterStatus.filterType == OnRecordingsFilterBarListener.FilterType.All ? "": getFilterTypeLabel(filterStatus.filterType);
            String categoryTitle = filterStatus.getCategory() != null ? filterStatus.getCategory().title : null;
            String subCategoryTitle = filterStatus.getSubCategory() != null ? filterStatus.getSubCategory().title :  null;
            String sortLabel = "";
            if (activity != null) {
                // Ordinal 0 sorts alphabetically, ordinal 1 by newest
                switch (filterStatus.sortType.ordinal()) {
                    case 0:
                        sortLabel = activity.getResources().getString(R.string.label_sort_alpha);
                        break;
                    case 1:
                        sortLabel = activity.getResources().getString(R.string.label_sort_newest);
                        break;
                    default:
                        break;
                }
            }

            // Result is the STB name (left out for an NPVR), a space, then the trimmed summary.
            // Example: STB "Living room", category "Movies", sub-category "Action", alphabetical
            // sort and All filter give "Living room " followed by rec_filter_summary formatted
            // with "Movies/Action", the alphabetical label and "", then trimmed.
            StringBuilder stringBuilder = new StringBuilder();
            if (selectedStb != null) {
                if (!(selectedStb instanceof NPVR)) {
                    stringBuilder.append(selectedStb.name);
                }

            }
            stringBuilder.append(" ");

            if (activity != null) {
                String all = activity.getString(R.string.category_all);
                // Any part equal to the category_all string, ignoring case, is blanked so that
                // "all" is never spelled out in the subtitle.
                categoryTitle = (categoryTitle != null && all.equalsIgnoreCase(categoryTitle)) ? "" : categoryTitle;
                subCategoryTitle = (subCategoryTitle != null && all.equalsIgnoreCase(subCategoryTitle)) ? "" : subCategoryTitle;
                filterLabel = (filterLabel != null && all.equalsIgnoreCase(filterLabel)) ? "" : filterLabel;

                String contentFilter = "";
                // The parts are joined with "/" only when both are present. A sub-category without
                // a category is left out.
                if (!TextUtils.isEmpty(categoryTitle) && !TextUtils.isEmpty(subCategoryTitle)) {
                    contentFilter = TextJoiner.join(categoryTitle, "/", subCategoryTitle);
                } else if (!TextUtils.isEmpty(categoryTitle)) {
                    contentFilter = categoryTitle;
                }
                contentFilter = activity.getString(R.string.rec_filter_summary, contentFilter, sortLabel, filterLabel);
                // The trim drops spaces left by empty format arguments. The space appended earlier
                // is not trimmed, so with no STB the subtitle starts with a space.
                contentFilter = contentFilter.trim();

                stringBuilder.append(contentFilter);

            }

            return stringBuilder.toString();
        } else {
            return "";
        }
    }

    /**
     * Maps each filter type to its localised label, or returns an empty string while no activity
     * is attached.
     */
    public final String getFilterTypeLabel(OnRecordingsFilterBarListener.FilterType type) {
        String label = "";
        if (activity != null) {
            switch (type) {
                case All:
                    label = activity.getResources().getString(R.string.rec_filter_all);
                    break;
                case NotWatched:
                    label = activity.getResources().getString(R.string.rec_filter_not_watched);
                    break;
                case DeletedSoon:
                    label = activity.getResources().getString(R.string.rec_filter_deleted_soon);
                    break;
                default:
                    label = "";
                    break;
            }
        }
        return label;
    }

    /**
     * Refreshes the categoryTitles and categoriesByTitle maps.
     * The "all" category is added to the beginning in any case.
     * The "manual" category is added to the end unless the active PVR is an NPVR.
     * The "all" category is selected if no category is selected.
     */
    public final void refreshCategories() {
        categoryTitles = new ArrayList<>();
        categoriesByTitle = new HashMap<>();

        categoriesByTitle.put(allCategory.title, allCategory);
        categoryTitles.add(allCategory.title);

        // A repeated title is listed twice, and the map keeps the later category.
        for (Category category : categories) {
            if (RecordingsFilterBar.isExcludedCategory(category)) continue;
            categoryTitles.add(category.title);
            categoriesByTitle.put(category.title, category);
        }

        // The active PVR is read from the repository on every refresh, and a null PVR is not an
        // NPVR, so manual is added in that case.
        if (!(((DeviceRepository) AndroidIrisInterface.deviceRepository).getActivePvr() instanceof NPVR)) {
            categoriesByTitle.put(manualCategory.title, manualCategory);
            categoryTitles.add(manualCategory.title);
        }

        if (filterStatus.selectedCategory == null) {
            filterStatus.selectedCategory = allCategory;
        }
    }



    /**
     * Updates the selected category and the recording type of the filter status
     * from the current category and sub-category.
     */
    public final void updateFilterStatus(){
        // Without a listener the filter status is left unchanged; with one, it is told of the
        // new status.
        if (filterBarListener != null) {
            // Resolution examples: the all or manual path selects that special category, with type
            // All or Manual. Any other category gives type Event, and a present sub-category
            // replaces it; for example, Movies with sub-category Action selects Action. No
            // category selects all with type All.
            Category category = filterStatus.getCategory();
            Category subCategory = filterStatus.getSubCategory();
            OnRecordingsFilterBarListener.RecType type = OnRecordingsFilterBarListener.RecType.All;

            if (category != null) {
                if (category.path.equals(allCategory.path)) {
                    // All Recordings
                    type = OnRecordingsFilterBarListener.RecType.All;
                    category = allCategory;
                    subCategory = category;


                } else if (category.path.equals(manualCategory.path)) {
                    // Manual Recordings
                    type = OnRecordingsFilterBarListener.RecType.Manual;
                    category = manualCategory;
                    subCategory = category;

                } else {
                    // Event-based Recordings
                    type = OnRecordingsFilterBarListener.RecType.Event;
                    if (subCategory != null) {
                        category = subCategory;
                    }

                }
            } else {
                category = allCategory;
            }
            // Both fields are written before the listener is called, so it always sees a
            // consistent category and type.
            filterStatus.selectedCategory = category;
            filterStatus.recType = type;
            filterBarListener.onFilterChanged();
        }
    }

}
