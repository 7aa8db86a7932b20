package tv.mirada.iris.android.androidinterface.comms

import tv.mirada.iris.android.androidinterface.model.Product

/**
 * A product that sells or rents a single VOD title; the DTO mapper builds it for type "VOD".
 */
class VODProduct : Product()
