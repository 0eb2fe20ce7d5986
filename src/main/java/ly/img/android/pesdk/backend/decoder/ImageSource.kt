/*
 * Refers to a drawable by its resource id. Its size and bitmap are decoded on each access with
 * density scaling off, so both report the file's own pixels. The object goes through a Parcel as
 * that single id.
 */
package ly.img.android.pesdk.backend.decoder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.DrawableRes
import android.util.Log
import android.util.TypedValue
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * An image from a drawable resource, read at its unscaled size.
 */
data class ImageSource(@DrawableRes private val resourceId: Int) : Parcelable {

    private val resources
        get() = StateHandler.getAppContext().resources

    private fun unscaledOptions() = BitmapFactory.Options().apply { inScaled = false }

    val size: ImageSize
        get() = unscaledOptions().run {
            // With only bounds decoded, no pixels are allocated. decodeResource fills outWidth and
            // outHeight, which are read on the next line.
            inJustDecodeBounds = true
            BitmapFactory.decodeResource(resources, resourceId, this)
            ImageSize(outWidth, outHeight)
        }

    val bitmap: Bitmap?
        get() = BitmapFactory.decodeResource(resources, resourceId, unscaledOptions())

    /**
     * A drawable outside drawable-nodpi is scaled for the screen's density, which breaks the frame's
     * proportions.
     */
    fun logErrorIfScaledResource() {
        // The resolveRefs argument of true follows resource references, so the density checked is
        // that of the final drawable.
        val value = TypedValue().also { resources.getValue(resourceId, it, true) }
        if (value.density != TypedValue.DENSITY_NONE) {
            Log.e("PESDK", "Resource ${resources.getResourceName(resourceId)} is density scaled, put it into drawable-nodpi")
        }
    }

    /**
     * The parcel holds exactly one int, which createFromParcel reads back as the id.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(resourceId)

    override fun describeContents() = 0

    companion object {
        @JvmStatic
        fun create(@DrawableRes resourceId: Int) = ImageSource(resourceId)

        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageSource> {
            override fun createFromParcel(source: Parcel) = ImageSource(source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<ImageSource>(size)
        }
    }
}
