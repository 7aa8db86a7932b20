/*
 * An empty implementation of the search bar's method-less OnClearListener interface.
 */
package tv.mirada.iris.android.androidcomponents.common;

class IrisSearchViewActionBarClearListener implements IrisSearchViewActionBar.OnClearListener{}
