package ly.img.android.pesdk.utils

import android.graphics.Matrix
import android.view.MotionEvent
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * A MotionEvent in image coordinates. A checkpoint is taken at a gesture's start and at each
 * change of pointer count; the transform difference counts from it.
 */
class TransformedMotionEvent(event: MotionEvent, screenToImage: Matrix) {

    private val action = event.actionMasked

    val isCheckpoint = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP

    /**
     * The last pointer lifts.
     */
    val isRelease = action == MotionEvent.ACTION_UP

    // Centroid x and y, distance and angle in degrees of the first two pointers that stay down.
    private val gesture = FloatArray(4)

    init {
        // ACTION_POINTER_UP still reports the lifting pointer. Leaving it out makes the checkpoint
        // start from the pointers that remain.
        val lifted = if (action == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
        val points = (0 until event.pointerCount).filter { it != lifted }.take(2)
            .flatMap { listOf(event.getX(it), event.getY(it)) }.toFloatArray()
        screenToImage.mapPoints(points)
        // With one pointer, the first and last pair are the same point, so the centroid is that
        // pointer.
        gesture[0] = (points[0] + points[points.size - 2]) / 2
        gesture[1] = (points[1] + points[points.size - 1]) / 2
        if (points.size == 4) {
            gesture[2] = hypot(points[2] - points[0], points[3] - points[1])
            gesture[3] = Math.toDegrees(atan2(points[3] - points[1], points[2] - points[0]).toDouble()).toFloat()
        }
        if (isCheckpoint) checkpoint = gesture
    }

    fun obtainTransformDifference() = (pool.poll() ?: TransformDifference()).also {
        val start = checkpoint
        it.xDiff = gesture[0] - start[0]
        it.yDiff = gesture[1] - start[1]
        // A zero distance at either end, as with one pointer, gives scale 1. From 100 to 150
        // pixels gives 1.5.
        it.scale = if (start[2] > 0 && gesture[2] > 0) gesture[2] / start[2] else 1f
        it.angleDiff = gesture[3] - start[3]
    }

    class TransformDifference internal constructor() {
        var xDiff = 0f
            internal set
        var yDiff = 0f
            internal set

        /**
         * The ratio of the pointers' distance, 1 with one pointer.
         */
        var scale = 1f
            internal set

        /**
         * Degrees.
         */
        var angleDiff = 0f
            internal set

        fun recycle() {
            pool.offer(this)
        }
    }

    /**
     * Shared by every instance, so only one gesture is tracked at a time. It holds the array of
     * the last checkpoint event.
     */
    companion object {
        @Volatile
        private var checkpoint = FloatArray(4)
        private val pool = ConcurrentLinkedQueue<TransformDifference>()
    }
}
