package tv.mirada.iris.screens.elements.strip

import android.os.Parcel
import android.os.Parcelable

/**
 * What a strip keeps of its scroll: the layout manager's saved state and a hash of the item keys
 * it was saved with, so a strip whose content changed can tell the position no longer fits.
 */
class StripState(
    val cellsHash: Int,
    val layoutState: Parcelable?
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        @Suppress("DEPRECATION")
        parcel.readParcelable<Parcelable>(StripState::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(cellsHash)
        dest.writeParcelable(layoutState, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StripState> = object : Parcelable.Creator<StripState> {
            override fun createFromParcel(source: Parcel): StripState = StripState(source)

            override fun newArray(size: Int): Array<StripState?> = arrayOfNulls(size)
        }
    }
}
