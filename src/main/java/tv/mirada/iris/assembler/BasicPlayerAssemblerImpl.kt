package tv.mirada.iris.assembler

/**
 * Builds what the basic player screens need (Assemblers.basicPlayerAssembler). The player screens
 * add their members as they join the build.
 */
class BasicPlayerAssemblerImpl
