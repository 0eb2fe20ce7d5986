package ly.img.android.pesdk.backend.frame

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A frame built from a patch image that is stretched along the four sides, so it fits any aspect.
 */
data class CustomPatchFrameAsset(val patch: ImageSource) : Parcelable {

    /**
     * The patch's own writeToParcel goes in; createFromParcel reads it back with ImageSource's
     * loader.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeParcelable(patch, flags)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CustomPatchFrameAsset> {
            override fun createFromParcel(source: Parcel) =
                CustomPatchFrameAsset(source.readParcelable(ImageSource::class.java.classLoader)!!)
            override fun newArray(size: Int) = arrayOfNulls<CustomPatchFrameAsset>(size)
        }
    }
}
