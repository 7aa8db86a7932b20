/*
 * Two one-method callback interfaces: one receives query text, the other receives suggestion text.
 */
package tv.mirada.iris.android.televisa.search.contract;

public interface SearchContract {

    interface down {
        void onSearchQueryChanged(String expression);
    }

    interface up {
        void onSuggestionChanged(String suggestion);
    }
}
