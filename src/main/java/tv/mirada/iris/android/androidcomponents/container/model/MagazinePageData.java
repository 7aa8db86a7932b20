/*
 * Generic class with no fields or methods; only its type parameter is declared.
 */
package tv.mirada.iris.android.androidcomponents.container.model;

public class MagazinePageData<T> {
}
