package tv.mirada.iris.assembler

/**
 * Builds the presenters and providers of the home page components
 * (Assemblers.elementsProviderFactory). The home screens add their members as they join the build.
 */
class ElementsProviderFactoryDefault
