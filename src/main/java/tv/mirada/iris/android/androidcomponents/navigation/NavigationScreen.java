package tv.mirada.iris.android.androidcomponents.navigation;

/**
 * The kind of screen a navigation entry shows.
 */
public enum NavigationScreen {
  GENERIC,
  EXTENDED_INFO,
  PREFERENCES
}
