package tv.mirada.iris.android.androidinterface.model

/**
 * One component of an Elements page (menu, strip, matrix, banner ...).
 */
interface ElementsComponent {
    val id: String
}
