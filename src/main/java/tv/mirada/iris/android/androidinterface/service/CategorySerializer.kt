package tv.mirada.iris.android.androidinterface.service

/**
 * Stateless; CategoryListSerializer keeps one but writes each category's fields itself.
 */
class CategorySerializer
