package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import tv.mirada.iris.android.androidcomponents.common.PieChart;

/**
 * The views of storage_layout_tab_element: the downloads screen's storage tab with the share of
 * the storage in use and its chart.
 */
public final class StorageLayoutTabElementBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout myStuffStorageContainerLayout;

    @NonNull
    public final TextView myStuffStoragePercentage;

    @NonNull
    public final PieChart myStuffStoragePiechart;

    public StorageLayoutTabElementBinding(@NonNull RelativeLayout myStuffStorageContainerLayout,
            @NonNull TextView myStuffStoragePercentage, @NonNull PieChart myStuffStoragePiechart) {
        this.myStuffStorageContainerLayout = myStuffStorageContainerLayout;
        this.myStuffStoragePercentage = myStuffStoragePercentage;
        this.myStuffStoragePiechart = myStuffStoragePiechart;
    }

    /** The included layout's root, the container's parent. */
    @Override
    @NonNull
    public View getRoot() {
        return (View) myStuffStorageContainerLayout.getParent();
    }
}
