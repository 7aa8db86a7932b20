package tv.mirada.iris.android.application

/**
 * The app's own settings and switches, held by Assemblers.application. The screens that read them
 * add their members as they join the build.
 */
class ApplicationImpl
