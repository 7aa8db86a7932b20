// Device stand-in: no runtime permission prompts here; the screens that ask for permissions give it its members.
package tv.mirada.iris.assembler

/**
 * Asks the user for the runtime permissions that the app needs (Assemblers.irisPermissionManager).
 */
class IrisPermissionManager

fun createIrisPermissionManager(): IrisPermissionManager = IrisPermissionManager()
