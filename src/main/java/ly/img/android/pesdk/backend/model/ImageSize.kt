/*
 * An immutable width and height pair, with ZERO for an empty size.
 */
package ly.img.android.pesdk.backend.model

data class ImageSize(@JvmField val width: Int, @JvmField val height: Int) {

    companion object {
        @JvmField
        val ZERO = ImageSize(0, 0)
    }
}
