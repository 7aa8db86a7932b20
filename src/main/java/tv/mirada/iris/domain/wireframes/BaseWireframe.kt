package tv.mirada.iris.domain.wireframes

import tv.mirada.iris.assembler.ApplicationAssembler

/**
 * The base of the wireframes, which lead from a screen to the next through the app's assembler.
 */
abstract class BaseWireframe(protected val assembler: ApplicationAssembler)
