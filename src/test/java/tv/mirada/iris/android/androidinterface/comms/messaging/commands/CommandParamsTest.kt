/*
 * Uses Gson to read a messaging command's JSON into CommandParams. It checks that short JSON keys
 * fill the longer-named fields, and that keys missing from the JSON leave their fields null. The
 * exact toString output is pinned, including how each field prints when null.
 */
package tv.mirada.iris.android.androidinterface.comms.messaging.commands

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** How a messaging command's JSON parameters are read into CommandParams. */
class CommandParamsTest {

    @Test
    fun shortKeysMapToTheirFieldsAndAbsentKeysStayNull() {
        // Short keys such as "pur" and "rec" fill purchases and recordings, and "key" fills
        // remoteKey.
        val params = Gson().fromJson(
            """{"type":"SYNC","pur":true,"rec":false,"key":"OK","pinId":3,"appParams":{"a":"b"}}""",
            CommandParams::class.java
        )
        assertEquals("SYNC", params.type)
        assertEquals(true, params.purchases)
        assertEquals(false, params.recordings)
        // subscr is absent, so it is null rather than false.
        assertNull(params.subscriptions)
        assertEquals("OK", params.remoteKey)
        assertEquals(3, params.pinId)
        // timeout is also missing from the JSON, so it stays null.
        assertNull(params.timeout)
        // Fields shown in quotes print a null as 'null', while the others print a bare null.
        // appParams prints as the map {a=b}.
        assertEquals(
            "CommandParams{type='SYNC', pin='null', pinId=3, block=null, timeout=null, msg=null, vod=null, pre=null, rid='null', " +
                "status=null, sid='null', eid='null', cid='null', zapUp=null, zapDown=null, zapBack=null, pinType='null', remoteKey='OK', " +
                "powerStatus='null', active=null, refresh=null, purchases=true, recordings=false, subscriptions=null, app='null', " +
                "appParams={a=b}, profileId=null}",
            params.toString()
        )
    }
}
