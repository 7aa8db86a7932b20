package tv.mirada.iris.android.androidcomponents.navigation;

/**
 * Keys of the values a NavigationEvent carries.
 */
public enum NavigationAttribute {
  ACTION,
  ID,
  NAME,
  CATEGORY,
  LABEL,
  VIEW,
  SECTION,
  SUBSECTION,
  ROOT,
  MODAL,
  PERSISTENT
}
