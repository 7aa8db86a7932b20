package tv.mirada.iris.android.netflixtoken.api

import android.app.Application

/**
 * The app that asks for Netflix tokens. The application is null before the platform is
 * initialised.
 */
class Applicant(val application: Application?)
