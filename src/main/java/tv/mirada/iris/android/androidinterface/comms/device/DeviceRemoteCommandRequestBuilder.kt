package tv.mirada.iris.android.androidinterface.comms.device

import com.google.gson.Gson

import tv.mirada.iris.android.androidinterface.model.RemoteCommand

/**
 * Builds the image of a remote command: the command as one JSON text, sent beside its separate
 * fields. Null for no command.
 */
object DeviceRemoteCommandRequestBuilder {

    fun build(command: RemoteCommand?): String? =
        if (command == null) null else Gson().toJson(command)
}
