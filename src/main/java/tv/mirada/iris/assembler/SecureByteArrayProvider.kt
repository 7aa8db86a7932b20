package tv.mirada.iris.assembler

/**
 * Provides the byte arrays that the secure storage works with (Assemblers.secureByteArrayProvider).
 * Its users add its members as they join the build.
 */
object SecureByteArrayProvider
