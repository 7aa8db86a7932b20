package tv.mirada.iris.android.televisa.pvr.contract;

/**
 * The recordings screen's bulk-selection toolbar (MyContentToolbar) and the handler below it.
 */
public interface MyContentContract {

    interface down {
        void onSelectAll();

        void onDeleteClicked();

        void onProtectClicked();

        void onUnprotectClicked();

        void onBackPressed();
    }
}
