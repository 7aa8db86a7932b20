package tv.mirada.iris.android.androidinterface.comms.concurrency

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Body of a reservation create or update: the id that the request is about goes into one of
 * productId, isTech and reservationId; the others stay null and Gson leaves them out.
 */
class PlaybackEntityDto {
    @SerializedName("productId")
    @Expose
    private var productId: String? = null

    @SerializedName("isTech")
    @Expose
    private var isTech: String? = null

    @SerializedName("reservationId")
    @Expose
    private var reservationId: String? = null

    fun setProductId(productId: String?) {
        this.productId = productId
    }

    fun setIsTech(isTech: String?) {
        this.isTech = isTech
    }

    fun setReservationId(reservationId: String?) {
        this.reservationId = reservationId
    }

    /**
     * Ends the building. The three ids are all that the entity holds, so nothing is left to fill.
     */
    fun complete() {
    }
}
