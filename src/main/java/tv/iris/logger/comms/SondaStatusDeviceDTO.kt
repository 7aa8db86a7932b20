package tv.iris.logger.comms

import tv.iris.logger.model.SondaStatus

/**
 * The sonda (remote logging) status that a device configuration carries. It is a SondaStatus, so a
 * device's status is read and switched like a user's; Gson fills the inherited fields by their
 * names (active, version, endTime ...).
 */
class SondaStatusDeviceDTO : SondaStatus()
