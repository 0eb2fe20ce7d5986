package ly.img.android.pesdk.utils

import android.graphics.ColorMatrix

/**
 * Example: opacity 0.5 leaves red, green and blue as they are, halves alpha and adds no offset.
 */
object ColorMatrixUtils {

    /**
     * Keeps the colour and scales the alpha by the opacity.
     */
    fun generateOpacityMatrix(opacity: Float) = ColorMatrix().apply { setScale(1f, 1f, 1f, opacity) }
}
