/*
 * A thread-safe pool of Rects that reuses an instance when one is free.
 */
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Rect
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * A pool of Rects.
 */
object RectRecycler {

    private val pool = ConcurrentLinkedQueue<Rect>()

    @JvmStatic
    fun obtain(left: Int, top: Int, right: Int, bottom: Int) = (pool.poll() ?: Rect()).apply { set(left, top, right, bottom) }

    @JvmStatic
    fun recycle(rect: Rect) {
        pool.offer(rect)
    }
}
