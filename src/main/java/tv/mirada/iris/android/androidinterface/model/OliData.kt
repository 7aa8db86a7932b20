/*
 * Wraps an untyped list, exposed to Java as a plain field.
 */
package tv.mirada.iris.android.androidinterface.model

data class OliData(@JvmField val oliList: List<Any>)
