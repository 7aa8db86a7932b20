/*
 * Enumerates the app's navigation destinations; constants mix naming styles, so valueOf and name()
 * must match each spelling exactly.
 */
package tv.mirada.iris.android.androidcomponents.navigation;

public enum NavigationSection {
  HOME,
  Login,
  Highlights,
  LivePlayer,
  GUIDE,
  CatchupPlayer,
  OnDemand,
  MYSTUFF,
  MYDOWNLOADS,
  SETTINGS,
  Discover,
  SEARCH,
  VoiceSearch,
  Recordings,
  RENTALS,
  RemotePlayer,
  SUBSCRIPTION,
  ExtendedInfo,
  VODPlayer,
  PackageExtInfo,
  ChromecastPlayer,
  Page
}
