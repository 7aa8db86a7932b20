/*
 * Declares ExternalAppsServiceStub, an empty class with no members at all.
 */
package tv.mirada.iris.android.androidinterface.service

class ExternalAppsServiceStub
