/*
 * A crop aspect asset given as a width and a height. A zero or negative side makes it a free crop,
 * which has no aspect. It goes to a Parcel as its id followed by both sides.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import java.math.MathContext

/**
 * A crop aspect of width to height; free without a size.
 */
class CropAspectAsset(id: String, private val width: Int = 0, private val height: Int = 0) : AbstractAsset(id) {

    val isFreeCrop
        get() = width <= 0 || height <= 0

    /**
     * Width over height, null for a free crop.
     */
    val aspect: BigDecimal?
        get() = if (isFreeCrop) null else BigDecimal(width).divide(BigDecimal(height), MathContext.DECIMAL32)

    /**
     * The reading order of id, width, height matches writeToParcel, where the super call writes
     * the id before both ints.
     */
    private constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readInt(), parcel.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(width)
        dest.writeInt(height)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CropAspectAsset> {
            override fun createFromParcel(source: Parcel) = CropAspectAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<CropAspectAsset>(size)
        }
    }
}
