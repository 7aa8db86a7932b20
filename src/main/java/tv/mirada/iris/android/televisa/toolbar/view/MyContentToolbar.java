/*
 * A bulk-selection toolbar view for recordings inflates its layout into itself and forwards back,
 * delete, protect, unprotect and select-all actions to a MyContentContract.down. It also shows how
 * many items are selected. The owner injects the contract with setContractDown and drives state
 * through setCanProtect, setCanUnprotect and setNumberSelected, each of which stores the value and
 * updates the matching view. The protect and unprotect buttons follow one visibility rule: they
 * are shown only when allowed and the active PVR is not an NPVR.
 */
package tv.mirada.iris.android.televisa.toolbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.mirada.iris.android.androidcomponents.utility.DimensionsHelperKt;
import tv.mirada.iris.android.androidinterface.model.NPVR;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.DeviceRepository;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.televisa.pvr.contract.MyContentContract;

import unnamed.InsetsListener;

public class MyContentToolbar extends FrameLayout implements View.OnClickListener {
    /**
     * Count shown before any selection arrives; SelectListSelectorAdapter also uses it for its
     * fixed title.
     */
    public static final int DEFAULT_COUNT = 0;
    /**
     * Receiver of every toolbar action; it must be set before delete, protect, unprotect or
     * select-all fire, because only the back path checks it for null.
     */
    public MyContentContract.down contract;
    /**
     * Read both for the button's visibility and again in onClick, so a click does nothing while
     * protection is not allowed.
     */
    public boolean canProtect;
    public boolean canUnprotect;
    public int numberSelected;

    public ImageButton protectionButton;
    public ImageButton unprotectionButton;
    public TextView bulkSelectionSelector;

    public MyContentToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View toolbarView = LayoutInflater.from(getContext()).inflate(R.layout.mycontent_toolbar, this, true);
        DimensionsHelperKt.applyInsetsListener(toolbarView.findViewById(R.id.statusBarVeil), new InsetsListener(7));
        toolbarView.findViewById(R.id.back_button).setOnClickListener(this);
        protectionButton = toolbarView.findViewById(R.id.protection_button);
        protectionButton.setOnClickListener(this);
        // Both flags still hold false here, so both buttons start GONE until the owner calls the
        // setters.
        setCanProtect(canProtect);
        unprotectionButton = toolbarView.findViewById(R.id.unprotection_button);
        unprotectionButton.setOnClickListener(this);
        setCanUnprotect(canUnprotect);
        toolbarView.findViewById(R.id.delete_button).setOnClickListener(this);
        bulkSelectionSelector = toolbarView.findViewById(R.id.bulkSelectionSelector);
        // numberSelected is still 0 here, so the label starts in the plural form, for example "0 "
        // followed by the plural string.
        bulkSelectionSelector.setText(formatSelectionLabel(numberSelected));

        bulkSelectionSelector.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on each click, anchored to the label that was clicked.
                PopupMenu popupMenu = new PopupMenu(getContext(), view);
                popupMenu.inflate(R.menu.bulk_selection_actions);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        int menuItemId = menuItem.getItemId();
                        switch (menuItemId) {
                            case R.id.recordings_menu_select_all:
                                contract.onSelectAll();
                                break;
                            default:
                                // Returning false leaves any other menu item unhandled by this
                                // listener.
                                return false;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    /**
     * Only exactly 1 takes the singular string; 0, 2 and every other value take the plural, so 1
     * gives "1 " plus the singular and 3 gives "3 " plus the plural.
     */
    public String formatSelectionLabel(int number) {
        if (number == 1) {
            return String.valueOf(number) + " " + getContext().getString(R.string.recordings_selected_recordings_singular_number);
        }
        return String.valueOf(number) + " " + getContext().getString(R.string.recordings_selected_recordings_plural_number);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_button:
                contract.onDeleteClicked();
                break;
            case R.id.protection_button:
                if (canProtect) {
                    contract.onProtectClicked();
                }
                break;
            case R.id.unprotection_button:
                if (canUnprotect) {
                    contract.onUnprotectClicked();
                }
                break;
            case R.id.back_button:
                if (contract != null) {
                    contract.onBackPressed();
                }
                break;
        }

    }

    public void setCanProtect(boolean canProtect) {
        this.canProtect = canProtect;
        if (protectionButton != null) {
            // The button is visible only when allowed and the active PVR is not an NPVR;
            // deviceRepository is cast to DeviceRepository to reach getActivePvr.
            if (canProtect && !(((DeviceRepository) AndroidIrisInterface.deviceRepository).getActivePvr() instanceof NPVR))
                protectionButton.setVisibility(VISIBLE);
            else protectionButton.setVisibility(GONE);
        }
    }

    public void setCanUnprotect(boolean canUnprotect) {
        this.canUnprotect = canUnprotect;
        if (unprotectionButton != null) {
            if (canUnprotect && !(((DeviceRepository) AndroidIrisInterface.deviceRepository).getActivePvr() instanceof NPVR))
                unprotectionButton.setVisibility(VISIBLE);
            else unprotectionButton.setVisibility(GONE);
        }
    }

    public void setContractDown(MyContentContract.down contractDown) {
        contract = contractDown;
    }

    public void setNumberSelected(int number) {
        numberSelected = number;
        // The count is stored even when the label view is absent; when the label exists it is
        // refreshed through formatSelectionLabel.
        if (bulkSelectionSelector != null && getContext() != null) {
            bulkSelectionSelector.setText(formatSelectionLabel(numberSelected));
        }
    }
}
