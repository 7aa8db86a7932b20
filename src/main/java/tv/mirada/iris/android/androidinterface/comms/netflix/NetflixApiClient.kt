package tv.mirada.iris.android.androidinterface.comms.netflix

import tv.mirada.iris.android.netflixtoken.api.Applicant

/**
 * Netflix data source of NetflixService. The applicant identifies this application to the Netflix
 * token API.
 */
class NetflixApiClient(val applicant: Applicant)
