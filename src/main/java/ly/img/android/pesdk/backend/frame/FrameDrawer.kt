/*
 * Paints a frame asset onto a Canvas. A frame without a patch config draws its source bitmap
 * stretched over the rect. A patch frame draws its patch bitmap into four side strips whose
 * thickness follows the rect's shorter side.
 */
package ly.img.android.pesdk.backend.frame

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import kotlin.math.min
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.model.config.FrameAsset

object FrameDrawer {

    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    /**
     * Draws a resource frame's image into [rect], or a patch frame whose sides are [relativeScale]
     * times the shorter side of [rect] thick.
     */
    @JvmStatic
    fun draw(asset: FrameAsset, canvas: Canvas, rect: Rect, relativeScale: Float) {
        val patchFrame = asset.frameConfig
        if (patchFrame == null) {
            // If there is no source or the bitmap fails to decode, nothing is drawn.
            asset.frameSource?.bitmap?.let { canvas.drawBitmap(it, null, rect, paint) }
        } else {
            val patch = patchFrame.patch.bitmap ?: return
            // For example, a 1000 by 600 rect with a scale of 0.1 gives round(600 * 0.1) = 60
            // pixels.
            val thickness = (min(rect.width(), rect.height()) * relativeScale).roundToInt()
            with(rect) {
                // The top and bottom strips span the full width, and the left and right strips
                // fill only the height between them, so the corners are not covered twice. Each
                // strip gets the whole patch scaled into it.
                listOf(
                    Rect(left, top, right, top + thickness),
                    Rect(left, bottom - thickness, right, bottom),
                    Rect(left, top + thickness, left + thickness, bottom - thickness),
                    Rect(right - thickness, top + thickness, right, bottom - thickness)
                )
            }.forEach { canvas.drawBitmap(patch, null, it, paint) }
        }
    }
}
