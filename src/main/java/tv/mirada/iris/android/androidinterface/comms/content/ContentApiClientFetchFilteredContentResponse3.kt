/*
 * Maps a Container to its id, throwing NullPointerException when the id is null.
 */
package tv.mirada.iris.android.androidinterface.comms.content

import tv.mirada.iris.android.androidinterface.model.Container

internal class ContentApiClientFetchFilteredContentResponse3() : Function1<Container, String> {
	override fun invoke(it: Container) : String = it.id ?:throw NullPointerException("it.id")
}
