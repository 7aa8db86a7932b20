/*
 * Builds the tablet filter bar that drives a recordings list, keeping every choice in the
 * inherited filterStatus and telling the listener through notifyFilterChanged. onCreateView
 * inflates the layout, routes every selector to onOptionSelected, wires the two sort buttons and
 * starts loading the STB list, whose result arrives in onStbListLoaded. setCategories then fills
 * the type and category selectors, rebuilds the subcategory list and sends one notification.
 * Selections write category, subcategory, filter type or sort type into filterStatus.
 * notifyFilterChanged derives recType from the chosen category before calling the listener. Type
 * selections depend on setCategories having built filterTypeByLabel first.
 */
package tv.mirada.iris.android.televisa.pvr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.mirada.iris.android.androidcomponents.common.SelectorView;
import tv.mirada.iris.android.androidcomponents.recording.OnRecordingsFilterBarListener;
import tv.mirada.iris.android.androidcomponents.recording.RecordingsFilterBar;
import tv.mirada.iris.android.androidcomponents.stbselector.presenter.STBListSelectorPresenter;
import tv.mirada.iris.android.androidinterface.model.Category;
import tv.mirada.iris.android.androidinterface.model.NPVR;
import tv.mirada.iris.android.androidinterface.model.PVR;
import tv.mirada.iris.android.androidinterface.model.STB;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.DeviceRepository;
import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * Fragment that displays control components to filter the recordings list:
 * <ul><li>STB selector</li>
 * <li>Type selector</li>
 * <li>Category and subcategory selectors</li>
 * <li>Sort buttons</li></ul>
 */

public class RecordingsFilterBarTabletFragment extends RecordingsFilterBar implements SelectorView.OnOptionSelectedListener, STBListSelectorPresenter.STBSelectorPresenterDelegate {
    
    public static final int defaultSortIndex = 0;
    

    public View rootView;

    public SelectorView typeSelector;
    public SelectorView categorySelector;
    public SelectorView subcategorySelector;

    public Button alphaSortButton;
    public Button newestSortButton;

    public OnRecordingsFilterBarListener listener;
    /**
     * Starts empty and is replaced as a whole by each setCategories call.
     */
    public ArrayList categories = new ArrayList();

    /**
     * Marker categories built in onCreateView; notifyFilterChanged compares a category's path with
     * theirs to choose the recording type.
     */
    public Category allCategory;
    public Category manualCategory;
    
    /**
     * Maps each translated label shown in the type selector back to its FilterType, so keys must
     * be the exact strings given to that selector; built only in setCategories.
     */
    public HashMap filterTypeByLabel;
    /**
     * Kept in the order All, Not watched, Deleted soon; setCategories reads index 0 as the All
     * label.
     */
    public ArrayList filterLabels;
    public SelectorView stbSelector; // Selector STB
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns this view and the container attaches
        // it.
        rootView = inflater.inflate(R.layout.category_filter_tablet_layout, container, false);

        // setCategories hands this list to the type selector before rebuilding it, so these are
        // the labels first shown.
        filterLabels = new ArrayList();
        filterLabels.add(getActivity().getResources().getString(R.string.rec_filter_all));
        filterLabels.add(getActivity().getResources().getString(R.string.rec_filter_not_watched));
        filterLabels.add(getActivity().getResources().getString(R.string.rec_filter_deleted_soon));
        
        // Each selector is null-checked, so a layout may leave any of them out.
        stbSelector = rootView.findViewById(R.id.stbSelector); 
        if (stbSelector != null) {
        	stbSelector.optionListener = this;
 		}
        
        typeSelector = rootView.findViewById(R.id.typeSelector);
        if (typeSelector != null) {
            typeSelector.optionListener = this;
        }
        categorySelector = rootView.findViewById(R.id.categorySelector);
        if (categorySelector != null) {
            categorySelector.optionListener = this;
        }
        subcategorySelector = rootView.findViewById(R.id.subcategorySelector);
        if (subcategorySelector != null) {
            subcategorySelector.optionListener = this;
        }

        alphaSortButton = rootView.findViewById(R.id.catAlphaSort);
        newestSortButton = rootView.findViewById(R.id.catNewestSort);
        
        // The button state is refreshed before notifying, so the bar already shows the new sort
        // when the listener reloads the list.
        alphaSortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                filterStatus.sortType = OnRecordingsFilterBarListener.SortType.Alpha;
                updateSortButtons();
                notifyFilterChanged();
            }
        });
        newestSortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                filterStatus.sortType = OnRecordingsFilterBarListener.SortType.Newest;
                updateSortButtons();
                notifyFilterChanged();
            }
        });

        allCategory = new Category("all", getString(R.string.rec_filter_all), false, null, null);
        manualCategory = new Category("manual", getString(R.string.rec_filter_manual), false, null, null);
        // With showOnlyPvr set, the presenter is asked for recording-capable boxes only; the
        // result comes back through onStbListLoaded.
        STBListSelectorPresenter stbSelectorPresenter = new STBListSelectorPresenter(this);
        stbSelectorPresenter.showOnlyPvr = true;
        stbSelectorPresenter.loadStbList();
        return rootView;
    }

    @Override
    public final void onOptionSelected(SelectorView sender, Object option) {
        // Dispatches on the identity of the selector that fired. Each branch updates filterStatus
        // and notifies only when the filter really changed.
        try {
            if (stbSelector != null && sender == stbSelector) {
    			// Switches the active box in the device repository, and also the active PVR when
    			// the box can record, before the list is reloaded.
    			STB selectedSTB = (STB)sender.getCurrentOption();
    			((DeviceRepository)AndroidIrisInterface.deviceRepository).updateStb(selectedSTB);
    			// If it is a pvr, update the repository
    			if(selectedSTB instanceof PVR){
    				((DeviceRepository)AndroidIrisInterface.deviceRepository).updatePvr((PVR)selectedSTB);
    			}
    			notifyFilterChanged();
    		} else if (typeSelector != null && sender == typeSelector) {
                // The label is looked up in filterTypeByLabel; an unknown label yields null, which
                // then becomes the filter type.
                OnRecordingsFilterBarListener.FilterType selectedType = (OnRecordingsFilterBarListener.FilterType) filterTypeByLabel.get(option);
                if (typeSelector != null) {
                    typeSelector.setOption(option);
                    filterStatus.filterType = selectedType;
                    notifyFilterChanged();
                }
            } else if (categorySelector != null && sender == categorySelector) {
                // A new top-level category resets the subcategory to All. The subcategory list is
                // rebuilt from the new category's children after the listener is notified.
                Category category = (Category) sender.getCurrentOption();
                filterStatus.category = category;
                filterStatus.subcategory = allCategory;
                notifyFilterChanged();
                updateSubcategories();
            } else if (subcategorySelector != null && sender == subcategorySelector) {
                Category subcategory = (Category) sender.getCurrentOption();
                // Choosing All moves the category up to the parent of the current one. For
                // example, with Sports > Football selected, picking All sets the category to
                // Sports. Nothing happens when no category is set.
                if (subcategory == allCategory) {
                    if(filterStatus.getCategory() != null){
                        filterStatus.category = filterStatus.getCategory().parent;
                        filterStatus.subcategory = subcategory;
                        notifyFilterChanged();
                    }
                }else{
                    // A specific subcategory becomes both category and subcategory. Picking the
                    // one already selected causes no notification.
                    if(filterStatus.getCategory() == null || !filterStatus.getCategory().equals(subcategory) ){
                        filterStatus.category = subcategory;
                        filterStatus.subcategory = subcategory;
                        notifyFilterChanged();
                    }
                }
            }
            
            // Echoes the choice back to the sender in every branch; for the type selector this
            // repeats the earlier setOption.
            sender.setOption(option);
        } catch (Exception e) {
            // An exception from any branch is printed and dropped, and the closing setOption is
            // then skipped.
            e.printStackTrace();
        }
    }

    @Override
    public final void setCategories(ArrayList categories) {
        this.categories = categories;
        updateSortButtons();
        
        if (typeSelector != null) {
            typeSelector.setOptions(filterLabels.toArray());
        }
        // Rebuilt on every call but filled only while attached to an activity; otherwise it stays
        // empty and type lookups return null.
        filterTypeByLabel = new HashMap();
        if (getActivity() != null) {
            filterLabels.clear();
            String all = getActivity().getResources().getString(R.string.rec_filter_all);
            filterLabels.add(all);
            String notWatched = getActivity().getResources().getString(R.string.rec_filter_not_watched);
            filterLabels.add(notWatched);
            String deletedSoon = getActivity().getResources().getString(R.string.rec_filter_deleted_soon);
            filterLabels.add(deletedSoon);
            
            filterTypeByLabel.put(all, OnRecordingsFilterBarListener.FilterType.All);
            filterTypeByLabel.put(notWatched, OnRecordingsFilterBarListener.FilterType.NotWatched);
            filterTypeByLabel.put(deletedSoon, OnRecordingsFilterBarListener.FilterType.DeletedSoon);
        }

        // An existing filter type is kept across category reloads; when none is set, All is
        // selected.
        if (filterStatus.filterType != null) {
            typeSelector.setOption(filterTypeLabel(filterStatus.filterType));
            filterStatus.filterType = filterStatus.filterType;
        } else {
            typeSelector.setOption(filterTypeLabel(OnRecordingsFilterBarListener.FilterType.All));
            // Index 0 of filterLabels is the "All" label, so this resolves to FilterType.All.
            filterStatus.filterType = (OnRecordingsFilterBarListener.FilterType) filterTypeByLabel.get(filterLabels.get(0));
        }
        ArrayList rootCategories = new ArrayList();

        // Insert all the categories

        for (Category category : (ArrayList<Category>) this.categories) {
            rootCategories.add(category);
        }

        // If the active device is not an NPVR, add the manual category
        if(!(((DeviceRepository)AndroidIrisInterface.deviceRepository).getActivePvr() instanceof NPVR)){
        	rootCategories.add(manualCategory);
        }
        
        // All is inserted last at index 0 so it always heads the list. With categories [Movies,
        // Series] on a non-NPVR box, the options become [All, Movies, Series, Manual].
        rootCategories.add(0, allCategory);
        if (categorySelector != null) {
            categorySelector.setOptions(rootCategories.toArray());
        }

        // Restores the earlier category choice, or falls back to All at index 0.
        Category selectedCategory = filterStatus.getSelectedCategory();
        if (selectedCategory == null) {
            categorySelector.setOption(rootCategories.get(0));
        } else {
            categorySelector.setOption(selectedCategory);
        }

        // Subcategories are rebuilt once the category selector holds its final option, and the
        // listener is told only once for the whole reload.
        updateSubcategories();

        notifyFilterChanged();
    }

    @Override
    public final void setFilterBarListener(OnRecordingsFilterBarListener listener) {
        this.listener = listener;
    }

    /**
     * Ordinal 0 maps to the All label, 1 to Not watched and 2 to Deleted soon. The empty string is
     * returned when detached from an activity or for any other ordinal.
     */
    public final String filterTypeLabel(OnRecordingsFilterBarListener.FilterType filterType) {
        if (getActivity() != null) {
            switch (filterType.ordinal()) {
                case 0:
                    return getActivity().getResources().getString(R.string.rec_filter_all);
                case 1:
                    return getActivity().getResources().getString(R.string.rec_filter_not_watched);
                case 2:
                    return getActivity().getResources().getString(R.string.rec_filter_deleted_soon);
            }
        }
        return "";
    }

    /**
     * Without a listener nothing happens, and recType is not updated either.
     */
    public final void notifyFilterChanged() {
        // Notify events
        if (listener != null) {
            Category category = filterStatus.getSelectedCategory();
            OnRecordingsFilterBarListener.RecType recType;
            if (category != null) {
                // The path of the selected category picks the type: the All marker or no category
                // gives All, the Manual marker gives Manual, and any real category gives Event.
                if (category.path.equals(allCategory.path)) {
                    recType = OnRecordingsFilterBarListener.RecType.All;
                } else if (category.path.equals(manualCategory.path)) {
                    recType = OnRecordingsFilterBarListener.RecType.Manual;
                } else {
                    recType = OnRecordingsFilterBarListener.RecType.Event;
                }
            } else {
                recType = OnRecordingsFilterBarListener.RecType.All;
            }
            filterStatus.recType = recType;

            listener.onFilterChanged();
        }
    }

    @Override
    public final void setBarVisibility(int visibility) {
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    public final void updateSortButtons() {
        // Both selected and activated are toggled so the button drawables can style either state.
        // A sort type that is neither Alpha nor Newest leaves both buttons unchanged.
        if (filterStatus.sortType == OnRecordingsFilterBarListener.SortType.Alpha) {
            alphaSortButton.setSelected(true);
            alphaSortButton.setActivated(true);
            newestSortButton.setSelected(false);
            newestSortButton.setActivated(false);
        } else if (filterStatus.sortType == OnRecordingsFilterBarListener.SortType.Newest) {
            alphaSortButton.setSelected(false);
            alphaSortButton.setActivated(false);
            newestSortButton.setSelected(true);
            newestSortButton.setActivated(true);
        }
    }

    public final void updateSubcategories() {
        // The list always starts with All, followed by the children of the selected category that
        // isExcludedCategory does not drop. With no selected category, the children of the All
        // marker are used.
        ArrayList subcategories = new ArrayList();
        subcategories.add(allCategory);
        Category selectedCategory = filterStatus.getSelectedCategory();
        Category selectedSubcategory = filterStatus.subcategory;

        Category category = allCategory;
        if(selectedCategory != null){
            category = selectedCategory;
        }

        if (category.children != null) {
            for (Category subcategory : category.children) {
                if (!RecordingsFilterBar.isExcludedCategory(subcategory)) {
                    subcategories.add(subcategory);
                }
            }

            if (subcategorySelector != null) {
                subcategorySelector.setOptions(subcategories.toArray());
                // Restores the stored subcategory; after a top-level change the category branch
                // has already reset it to All.
                subcategorySelector.setOption(selectedSubcategory);
            }
        } else {
            // With no children, only All is offered and selected.
            subcategorySelector.setOptions(subcategories.toArray());
            subcategorySelector.setOption(allCategory);
        }
    }

    @Override
    public final void onStbListLoaded(List<STB> pvrList, STB activeStb) {
    	if(stbSelector != null){
			// The selector is shown only when there is more than one box to choose from; with one
			// box or none it is hidden.
			if(pvrList.size() > 1){
				stbSelector.setOptions(pvrList.toArray());
				stbSelector.setOption(activeStb);
				stbSelector.setVisibility(View.VISIBLE);
			} else {
				stbSelector.setVisibility(View.GONE);
			}
    	}
    }
}
