package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

/**
 * An asset the editor offers, known by its id.
 */
abstract class AbstractAsset : Parcelable {

    val id: String

    constructor(id: String) {
        this.id = id
    }

    protected constructor(parcel: Parcel) {
        id = parcel.readString()!!
    }

    /**
     * Subclasses write their own fields after the id and read them back in that order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(id)

    override fun describeContents() = 0
}
