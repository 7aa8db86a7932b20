/*
 * Holds one package record: nullable name and APK URL, version number, request period in seconds,
 * and untyped extra fields.
 */
package tv.mirada.iris.update.domain

/**
 * Being a data class, equality and copy() cover all eleven constructor fields.
 */
data class MiradaPackageInfo(
  val packageName: String?,
  val versionNumber: Int,
  val apkUrl: String?,
  val requestPeriodInSeconds: Int,
  val attributes: Any?,
  val credentials: Any?,
  val pendingAction: Any?,
  val file: Any?,
  val type: Any?,
  val vendor: Any?,
  val deviceId: Any?,
) {
  companion object {
  }
}
