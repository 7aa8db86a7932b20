package tv.mirada.iris.assembler

/**
 * Builds what the profile screens need (Assemblers.profilesAssembler). The profile screens add
 * their members as they join the build.
 */
class ProfilesAssembler
