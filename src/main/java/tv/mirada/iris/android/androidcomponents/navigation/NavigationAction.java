package tv.mirada.iris.android.androidcomponents.navigation;

/**
 * What the user did to reach a navigation entry.
 */
public enum NavigationAction {
  CATEGORY,
  DELIVERY_SELECTED,
  FILTER_SORT,
  TYPE,
  NEW_RECORDING
}
