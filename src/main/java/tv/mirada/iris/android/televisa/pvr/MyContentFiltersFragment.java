/*
 * Builds the phone's recordings filter screen as one list of radio rows that is rebuilt from
 * scratch each time. onCreateView sets the title and calls showFilters, which clears the container
 * and asks filtersDialogInterface for each group's options and current choice; addGroup inflates a
 * group title and one row per option. A tap hands the choice to the interface and calls
 * showFilters again, so every group follows the interface's new state, including whether the
 * sub-category and box groups appear at all. filtersDialogInterface has to be set before the view
 * is created, since showFilters reads it without a check.
 */
package tv.mirada.iris.android.televisa.pvr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import tv.mirada.iris.android.androidcomponents.recording.OnRecordingsFilterBarListener;
import tv.mirada.iris.android.androidinterface.model.Category;
import tv.mirada.iris.android.androidinterface.model.Device;
import tv.mirada.iris.android.androidinterface.model.STB;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.televisa.databinding.FragmentMyContentFiltersBinding;
import tv.mirada.iris.android.televisa.navigation.ScreenFactory;

/**
 * The recordings' filter screen of a phone (opened from RecordingsFilterBarPhoneFragment's bar):
 * under its title, the filter types, the categories, the chosen category's sub-categories, the
 * sort orders and the boxes, the current one of each checked. A choice goes to the
 * filtersDialogInterface at once; back returns to the list, which shows what was chosen.
 */
public class MyContentFiltersFragment extends Fragment {

    /**
     * Supplies every option list and current choice, and receives each choice; it is read afresh
     * on each rebuild, so nothing is held here between taps.
     */
    public MyContentFiltersDialogInterface filtersDialogInterface;
    public FragmentMyContentFiltersBinding binding;

    /**
     * What the filter screen reads its choices from and hands each choice to.
     */
    public interface MyContentFiltersDialogInterface {
        ArrayList<String> getFilterTypeLabels();

        LinkedHashMap<String, OnRecordingsFilterBarListener.FilterType> getFilterTypes();

        String getSelectedFilterTypeLabel();

        void onFilterTypeSelected(OnRecordingsFilterBarListener.FilterType filter);

        ArrayList<String> getCategoryTitles();

        HashMap<String, Category> getCategoriesByTitle();

        String getSelectedCategoryTitle();

        void onCategorySelected(Category category);

        /**
         * Called after a category is chosen, so that getCategoryNames, read by the rebuild that
         * follows, lists that category's sub-categories.
         */
        void updateCategoryNames();

        ArrayList<String> getCategoryNames();

        HashMap<String, Category> getCategoriesByName();

        String getSelectedSubCategoryTitle();

        void onSubCategorySelected(Category category);

        OnRecordingsFilterBarListener.SortType getSortType();

        void onSortTypeSelected(OnRecordingsFilterBarListener.SortType sortType);

        List getDeviceNames();

        Map getDevicesByName();

        STB getSelectedStb();

        String getSelectedStbName();

        void onDeviceSelected(Device device);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMyContentFiltersBinding.inflate(inflater, container, false);
        binding.myContentFiltersTitle.setText(getArguments() != null ? getArguments().getString(ScreenFactory.SCREEN_TITLE) : null);
        showFilters();
        return binding.getRoot();
    }

    /**
     * Lists every group of choices again, so each shows the current choice checked.
     */
    public final void showFilters() {
        final MyContentFiltersDialogInterface filters = filtersDialogInterface;
        // Clearing first keeps a rebuild from appending a second copy of every group.
        binding.myContentFiltersGroups.removeAllViews();
        addGroup(R.string.my_content_filters_type, filters.getFilterTypeLabels(), filters.getSelectedFilterTypeLabel(),
                label -> filters.onFilterTypeSelected(filters.getFilterTypes().get(label)));
        addGroup(R.string.my_content_filters_category, filters.getCategoryTitles(), filters.getSelectedCategoryTitle(), title -> {
            filters.onCategorySelected(filters.getCategoriesByTitle().get(title));
            // Refreshing the names before the rebuild makes the sub-category group that is drawn
            // next belong to the new category.
            filters.updateCategoryNames();
        });
        // The first name ("all") stands for the whole category chosen above.
        ArrayList<String> names = filters.getCategoryNames();
        // With only the "all" entry there is nothing to narrow, so the group is left out.
        if (names.size() > 1) {
            String selected = filters.getSelectedSubCategoryTitle();
            // When no sub-category has been chosen yet, the first, whole-category entry is
            // checked.
            addGroup(R.string.my_content_filters_subcategory, names, selected != null ? selected : names.get(0), name -> {
                Category subcategory = filters.getCategoriesByName().get(name);
                if (subcategory != null) {
                    filters.onSubCategorySelected(subcategory);
                } else {
                    // A name missing from getCategoriesByName, such as the "all" entry, selects
                    // again the whole category that is currently chosen.
                    filters.onCategorySelected(filters.getCategoriesByTitle().get(filters.getSelectedCategoryTitle()));
                }
            });
        }
        // These labels must be in SortType's declaration order: the current type's ordinal picks
        // the checked label, and a tapped label's index picks the type back, e.g. tapping the
        // newest label, index 1, selects SortType.values()[1].
        final List<String> sortLabels = Arrays.asList(getString(R.string.label_sort_alpha), getString(R.string.label_sort_newest));
        addGroup(R.string.my_content_filters_sort, sortLabels, sortLabels.get(filters.getSortType().ordinal()),
                label -> filters.onSortTypeSelected(OnRecordingsFilterBarListener.SortType.values()[sortLabels.indexOf(label)]));
        List<String> deviceNames = filters.getDeviceNames();
        // A single box offers no choice, so this group shows only when there are two or more.
        if (deviceNames.size() > 1) {
            // When no box is selected, null is passed and no row is checked.
            addGroup(R.string.selector_title_stb, deviceNames, filters.getSelectedStb() != null ? filters.getSelectedStbName() : null,
                    name -> filters.onDeviceSelected((Device) filters.getDevicesByName().get(name)));
        }
    }

    /**
     * A group titled [titleRes]: one row for each option, [selected] checked; a tap hands the
     * option to [onChosen] and lists the choices again.
     */
    private void addGroup(int titleRes, List<String> options, String selected, Consumer<String> onChosen) {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated against the container so the layout's parameters apply, but not attached;
        // addView then places the title before the group's rows.
        TextView title = (TextView) inflater.inflate(R.layout.my_content_filters_group_title, binding.myContentFiltersGroups, false);
        title.setText(titleRes);
        binding.myContentFiltersGroups.addView(title);
        for (final String option : options) {
            RadioButton button = (RadioButton) inflater.inflate(R.layout.my_content_filters_option, binding.myContentFiltersGroups, false);
            button.setText(option);
            button.setChecked(option.equals(selected));
            button.setOnClickListener(view -> {
                // The choice is applied before the rebuild so the rows drawn next show it checked;
                // the rebuild also removes this button.
                onChosen.accept(option);
                showFilters();
            });
            binding.myContentFiltersGroups.addView(button);
        }
    }
}
