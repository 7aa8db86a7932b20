package tv.mirada.iris.domain

/**
 * The logged-in user's configuration as the settings screen reads it: each flag is one of the
 * user's features (hospitality, download-and-play ...).
 */
class ConfigurationUseCase(private val userFeaturesUseCase: UserFeaturesUseCase) {

    fun isHospitality(): Boolean = userFeaturesUseCase.isHospitalityEnabled()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = userFeaturesUseCase.hasFeature(key, defaultValue)
}
