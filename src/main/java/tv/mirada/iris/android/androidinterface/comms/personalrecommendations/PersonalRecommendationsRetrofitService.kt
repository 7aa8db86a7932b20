package tv.mirada.iris.android.androidinterface.comms.personalrecommendations

/**
 * Retrofit definition of the personal recommendations API. Nothing sends a request through it
 * yet, so it declares no endpoint.
 */
interface PersonalRecommendationsRetrofitService
