/*
 * Gives typed access to the storage dialog's views: the total, three legend values, the used and
 * free percentages, the PieChart and the accept button. inflate builds the layout without a parent
 * and hands it to bind, which looks up the eight children in a fixed order under a LinearLayout
 * root. A missing child stops bind with a NullPointerException naming its resource, so every field
 * is non-null once the binding exists.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.androidcomponents.common.PieChart;
import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of dialog_capacity_piechart_downloads: the device's storage as a pie chart (other
 * data, downloads, free), its legend values, the percentages used and free, and the accept button.
 */
public final class DialogCapacityPiechartDownloadsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView totalCapacity;

    @NonNull
    public final TextView used1Value;

    @NonNull
    public final TextView used2Value;

    @NonNull
    public final TextView used3Value;

    @NonNull
    public final TextView capacityUsedPercentage;

    @NonNull
    public final TextView capacityFreePercentage;

    @NonNull
    public final PieChart capacityPiechart;

    @NonNull
    public final Button dialogButtonAccept;

    private DialogCapacityPiechartDownloadsBinding(@NonNull LinearLayout rootView,
            @NonNull TextView totalCapacity,
            @NonNull TextView used1Value,
            @NonNull TextView used2Value,
            @NonNull TextView used3Value,
            @NonNull TextView capacityUsedPercentage,
            @NonNull TextView capacityFreePercentage,
            @NonNull PieChart capacityPiechart,
            @NonNull Button dialogButtonAccept) {
        this.rootView = rootView;
        this.totalCapacity = totalCapacity;
        this.used1Value = used1Value;
        this.used2Value = used2Value;
        this.used3Value = used3Value;
        this.capacityUsedPercentage = capacityUsedPercentage;
        this.capacityFreePercentage = capacityFreePercentage;
        this.capacityPiechart = capacityPiechart;
        this.dialogButtonAccept = dialogButtonAccept;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogCapacityPiechartDownloadsBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the inflated root is attached nowhere and
        // gets no layout params from a parent; the caller must place it.
        return bind(inflater.inflate(R.layout.dialog_capacity_piechart_downloads, null, false));
    }

    @NonNull
    public static DialogCapacityPiechartDownloadsBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so when a lookup returns null the break leaves
        // it pointing at the missing view.
        int id;
        // The labeled block lets each failed lookup jump straight to the shared throw below,
        // instead of repeating the throw eight times.
        missingId: {
            id = R.id.total_capacity;
            TextView totalCapacity = ViewBindings.findChildViewById(rootView, id);
            if (totalCapacity == null) {
                break missingId;
            }

            // The three legend values are checked in the order used1, used2, used3. If used2_value
            // and used3_value are both missing, only used2_value is reported.
            id = R.id.used1_value;
            TextView used1Value = ViewBindings.findChildViewById(rootView, id);
            if (used1Value == null) {
                break missingId;
            }

            id = R.id.used2_value;
            TextView used2Value = ViewBindings.findChildViewById(rootView, id);
            if (used2Value == null) {
                break missingId;
            }

            id = R.id.used3_value;
            TextView used3Value = ViewBindings.findChildViewById(rootView, id);
            if (used3Value == null) {
                break missingId;
            }

            id = R.id.capacity_used_percentage;
            TextView capacityUsedPercentage = ViewBindings.findChildViewById(rootView, id);
            if (capacityUsedPercentage == null) {
                break missingId;
            }

            id = R.id.capacity_free_percentage;
            TextView capacityFreePercentage = ViewBindings.findChildViewById(rootView, id);
            if (capacityFreePercentage == null) {
                break missingId;
            }

            // findChildViewById is generic, so the assignment to PieChart casts the result. A view
            // of another type with this id fails here with ClassCastException, not with the
            // missing-view message.
            id = R.id.capacity_piechart;
            PieChart capacityPiechart = ViewBindings.findChildViewById(rootView, id);
            if (capacityPiechart == null) {
                break missingId;
            }

            id = R.id.dialog_button_accept;
            Button dialogButtonAccept = ViewBindings.findChildViewById(rootView, id);
            if (dialogButtonAccept == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new DialogCapacityPiechartDownloadsBinding((LinearLayout) rootView, totalCapacity, used1Value,
                    used2Value, used3Value, capacityUsedPercentage, capacityFreePercentage, capacityPiechart,
                    dialogButtonAccept);
        }
        // Reached only by a break; getResourceName gives the full name of the id that was missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
