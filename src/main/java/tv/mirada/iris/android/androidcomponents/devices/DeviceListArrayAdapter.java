/*
 * ArrayAdapter that shows each string of a list as the label of one device-list dialog row,
 * reusing recycled rows.
 */
package tv.mirada.iris.android.androidcomponents.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tv.mirada.iris.android.inspire.izzigo.R;

public class DeviceListArrayAdapter extends ArrayAdapter<String> {


    /**
     * The layout given to super is not the one getView inflates; rows shown through getView use
     * device_list_dialog_item.
     */
    public DeviceListArrayAdapter(Context context, ArrayList<String> resourceStrings) {
        super(context, R.layout.package_list_item, resourceStrings);
    }


    @Override

    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a new row is inflated only when convertView is null.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.device_list_dialog_item, parent, false);

        }
        TextView deviceLabel = convertView.findViewById(R.id.device_list_dialog_item_label);

        String stringResource = getItem(position);
        // A null or empty string clears the label, so a recycled row does not keep its previous
        // text.
        if (stringResource != null && !"".equals(stringResource)) {
            deviceLabel.setText(stringResource);
        } else {
            deviceLabel.setText("");
        }

        return convertView;

    }

}
