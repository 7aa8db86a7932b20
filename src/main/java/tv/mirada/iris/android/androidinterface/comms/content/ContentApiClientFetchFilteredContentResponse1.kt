/*
 * Maps a Category to its id, passing that id through unchanged.
 */
package tv.mirada.iris.android.androidinterface.comms.content

import tv.mirada.iris.android.androidinterface.model.Category

internal class ContentApiClientFetchFilteredContentResponse1() : Function1<Category, String> {
	override fun invoke(it: Category) : String = it.id
}
