/*
 * A RectF that can be reused through a shared, thread-safe pool, with helpers to scale or move it
 * about its centre and to fit an aspect into an area. Permanent instances never enter the pool.
 */
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Rect
import android.graphics.RectF
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.min

/**
 * A RectF from a pool: [obtain] and [recycle], or [permanent] for one that is kept.
 */
class MultiRect private constructor(private val isPermanent: Boolean) : RectF() {

    fun recycle() {
        if (!isPermanent) pool.offer(this)
    }

    fun scaleCentered(scale: Float) {
        // For example, a 100 by 50 rect centred at (50, 25) with a scale of 2 becomes 200 by 100,
        // from (-50, -25) to (150, 75).
        val halfWidth = width() * scale / 2
        val halfHeight = height() * scale / 2
        set(centerX() - halfWidth, centerY() - halfHeight, centerX() + halfWidth, centerY() + halfHeight)
    }

    fun setCenter(x: Float, y: Float) = offset(x - centerX(), y - centerY())

    /**
     * The Rect comes from RectRecycler's pool, so it goes back through RectRecycler.recycle.
     */
    fun obtainRoundOut(): Rect = RectRecycler.obtain(0, 0, 0, 0).also { roundOut(it) }

    companion object {
        private val pool = ConcurrentLinkedQueue<MultiRect>()

        @JvmStatic
        fun permanent() = MultiRect(true)

        /**
         * setEmpty clears whatever values the previous user left in a pooled rect.
         */
        @JvmStatic
        fun obtain() = (pool.poll() ?: MultiRect(false)).apply { setEmpty() }

        /**
         * Sets [out] to the largest rect of the aspect, centred in the area.
         */
        @JvmStatic
        fun generateCenteredRect(out: MultiRect, areaWidth: Float, areaHeight: Float, aspectWidth: Float, aspectHeight: Float): MultiRect {
            // For example, a 400 by 300 area with a 16:9 aspect gives width min(400, 533.3) = 400
            // and height min(300, 225) = 225, so the rect is (0, 37.5, 400, 262.5).
            val width = min(areaWidth, areaHeight * aspectWidth / aspectHeight)
            val height = min(areaHeight, areaWidth * aspectHeight / aspectWidth)
            out.set((areaWidth - width) / 2, (areaHeight - height) / 2, (areaWidth + width) / 2, (areaHeight + height) / 2)
            return out
        }
    }
}
