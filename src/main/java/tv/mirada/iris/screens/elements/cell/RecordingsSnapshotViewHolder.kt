package tv.mirada.iris.screens.elements.cell

/**
 * The recordings list's snapshot card: the strips' snapshot card ([SnapshotViewHolder]), built and
 * bound as they build and bind it.
 */
typealias RecordingsSnapshotViewHolder = SnapshotViewHolder
