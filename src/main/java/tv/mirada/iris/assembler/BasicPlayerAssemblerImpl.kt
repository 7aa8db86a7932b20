package tv.mirada.iris.assembler

/**
 * Builds what the basic player screens need (Assemblers.basicPlayerAssembler): their use
 * cases come from the UseCaseAssembler.
 */
class BasicPlayerAssemblerImpl {
    fun getUseCaseAssembler(): UseCaseAssembler.Companion = UseCaseAssembler
}
