/*
 * Maps a Container to its name, throwing NullPointerException when the name is null.
 */
package tv.mirada.iris.android.androidinterface.comms.content

import tv.mirada.iris.android.androidinterface.model.Container

internal class ContentApiClientFetchFilteredContentResponse2() : Function1<Container, String> {
	override fun invoke(it: Container) : String = it.name ?:throw NullPointerException("it.name")
}
