/*
 * Wraps a String id in an inline value class, distinct from String.
 */
package tv.mirada.iris.android.androidinterface.service

@JvmInline
value class ExternalId(val id: String)
