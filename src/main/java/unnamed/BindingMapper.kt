package unnamed

/**
 * Maps layouts to their data-binding classes; DataBinderMapperImpl holds the app's layouts.
 */
abstract class BindingMapper
