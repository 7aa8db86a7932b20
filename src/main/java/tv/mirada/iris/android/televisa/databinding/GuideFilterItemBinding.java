package tv.mirada.iris.android.televisa.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import tv.mirada.iris.android.androidcomponents.common.IrisAutoCompleteTextView;

/**
 * The views of guide_filter_item, the search bar above the guide's rows: the channel search field
 * and the layer that covers it while a row is selected. The bar's holder looks them up and checks
 * them itself.
 */
public final class GuideFilterItemBinding {
    @NonNull
    public final View disabledSearchLayer;

    @NonNull
    public final IrisAutoCompleteTextView searchTextView;

    public GuideFilterItemBinding(@NonNull View disabledSearchLayer,
            @NonNull IrisAutoCompleteTextView searchTextView) {
        this.disabledSearchLayer = disabledSearchLayer;
        this.searchTextView = searchTextView;
    }
}
