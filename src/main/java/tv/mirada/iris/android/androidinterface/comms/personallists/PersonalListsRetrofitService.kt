package tv.mirada.iris.android.androidinterface.comms.personallists

/**
 * Retrofit definition of the personal channel lists API. Nothing sends a request through it yet,
 * so it declares no endpoint.
 */
interface PersonalListsRetrofitService
