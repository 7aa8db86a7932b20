/*
 * A string ArrayAdapter for a spinner-style selector: its closed view always reads "0" followed by
 * the plural selected-recordings string, while each drop-down row shows its own item's text.
 */
package tv.mirada.iris.android.televisa.toolbar.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import tv.mirada.iris.android.inspire.izzigo.R;

public class SelectListSelectorAdapter extends ArrayAdapter<String> {

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call; convertView is not reused.
        View row = inflater.inflate(R.layout.select_list_selector_row_item, parent, false);

        // Each drop-down row shows its item.
        ((TextView) row.findViewById(R.id.textSpinnerSelectRow)).setText(getItem(position));
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.select_list_selector_title_item, parent, false);

        // The title ignores position and items; it is built from DEFAULT_COUNT, so it always reads
        // "0 " followed by the plural string.
        String label = String.valueOf(MyContentToolbar.DEFAULT_COUNT) + " " + getContext().getString(R.string.recordings_selected_recordings_plural_number);

        TextView spinnerRowTitle = row.findViewById(R.id.textSpinnerSelectTitle);
        spinnerRowTitle.setText(label);

        return row;
    }

    protected SelectListSelectorAdapter(Context context) {
        // Resource id 0 is passed because both views are inflated by the overrides above.
        super(context, 0);
    }
}
