package unnamed

import tv.mirada.iris.android.androidinterface.model.Content

/** An episode of a series is a content of the catalogue. */
typealias Episode = Content
