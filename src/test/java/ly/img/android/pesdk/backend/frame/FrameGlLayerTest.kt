/*
 * Drives FrameGlLayer through FrameEditor and reads what ShadowGles20 captured: texture sizes,
 * vertex positions and colour uniforms for preview and export. It also checks the overlay pixels
 * from onDrawUI and the crop changes made by TransformedMotionEvent gestures. One further test
 * covers the id replacement in ThreadUtils.ReplaceThreadRunnable, which awaitWorker relies on.
 */
package ly.img.android.pesdk.backend.frame

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import java.util.concurrent.CountDownLatch
import ly.img.android.pesdk.backend.layer.FrameGlLayer
import ly.img.android.pesdk.backend.programs.GlProgramFrameOpacity
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent
import ly.img.android.stubs.ShadowGles20
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FrameGlLayerTest {

    private val editor = FrameEditor().attach()

    @Test
    fun thePreviewDrawsTheFrameSizedToTheVisibleRegionOnTheCropsPlace() {
        editor.choose("wide")
        val texture = editor.drawPreview()!!
        // The 1200x900 image fitted to the 480-wide stage is 480x360. In clip space, y = 1 - 2 *
        // 220 / 800 = 0.45 and 1 - 2 * 580 / 800 = -0.45, while x spans -1 to 1.
        assertEquals(480 to 360, texture.width to texture.height)
        // The crop sits at 0,220 - 480,580 of the 480x800 stage.
        assertArrayEquals(floatArrayOf(-1f, .45f, 1f, .45f, -1f, -.45f, 1f, -.45f), ShadowGles20.getValues("a_position"), 1e-6f)
    }

    @Test
    fun theExportRedrawsTheFrameAtTheCropsAspectCappedByTheMaxTextureSize() {
        editor.choose("wide")
        editor.showState.imageRect = Rect(0, 0, 4000, 3000)
        awaitWorker()
        var texture = editor.drawExport()!!
        // The 4000x3000 crop keeps 4:3 with its longer side capped at
        // ShadowGles20.MAX_TEXTURE_SIZE 2048, giving 2048x1536; the 600x300 crop below is 2:1 and
        // gives 2048x1024.
        assertEquals(2048 to 1536, texture.width to texture.height)

        editor.transform.setCropRect(RectF(0f, 0f, 600f, 300f))
        awaitWorker()
        texture = editor.drawExport()!!
        assertEquals(2048 to 1024, texture.width to texture.height)
    }

    @Test
    fun theOpacityAsksForADrawThatGivesItToTheShader() {
        editor.choose("wide")
        val requests = editor.renderRequests.get()
        editor.settings.frameOpacity = 0.5f
        assertEquals(requests + 1, editor.renderRequests.get())
        editor.drawPreview()
        val matrix = ShadowGles20.getValues("u_colorMatrix")!!
        // Indices 0, 5, 10 and 15 are the diagonal of the 4x4 matrix, so the colour is kept and
        // the alpha is scaled by 0.5.
        assertEquals(listOf(1f, 1f, 1f, 0.5f), listOf(matrix[0], matrix[5], matrix[10], matrix[15]))
        assertArrayEquals(FloatArray(4), ShadowGles20.getValues("u_colorOffset"), 0f)
    }

    @Test
    fun theShaderGetsTheColorMatrixRowsAndTheOffsetsOver255() {
        // Each entry holds its own index, except entry 9, the green offset of the 4x5 Android
        // matrix, which is set to 255 so that it becomes exactly 1 after division.
        val colorMatrix = ColorMatrix(FloatArray(20) { it.toFloat() }.apply { this[9] = 255f })
        GlProgramFrameOpacity().setAndroidColorMatrix(colorMatrix)
        // Dropping the fifth column (indices 4, 9, 14 and 19) leaves the 4x4 rows; those dropped
        // values divided by 255 are the offsets.
        val rows = floatArrayOf(0f, 1f, 2f, 3f, 5f, 6f, 7f, 8f, 10f, 11f, 12f, 13f, 15f, 16f, 17f, 18f)
        assertArrayEquals(rows, ShadowGles20.getValues("u_colorMatrix"), 0f)
        assertArrayEquals(floatArrayOf(4 / 255f, 1f, 14 / 255f, 19 / 255f), ShadowGles20.getValues("u_colorOffset"), 1e-6f)
    }

    @Test
    fun theOverlayDarkensOutsideTheCropOnlyWhileActive() {
        // The crop covers y 220 to 580 of the stage, so y 210 is outside it and y 230 is inside.
        assertEquals(listOf(FrameGlLayer.OUTER_RANGE_IDLE_COLOR, 0), drawUI().run { listOf(getPixel(240, 210), getPixel(240, 230)) })
        editor.layer.onMotionEvent(touch(MotionEvent.ACTION_DOWN, 10f, 10f))
        assertEquals(FrameGlLayer.OUTER_RANGE_DRAG_COLOR, drawUI().getPixel(240, 590))

        editor.transform.setCropRect(RectF(0f, 0f, 600f, 600f))
        editor.layer.onDeactivated()
        assertEquals(0, drawUI().getPixel(10, 10))
        assertEquals("[0.0,160.0][480.0,640.0]", editor.showState.obtainVisibleImageRegion().toShortString())
    }

    @Test
    fun gesturesMoveScaleAndTurnTheCropFromTheirCheckpoint() {
        editor.layer.onMotionEvent(touch(MotionEvent.ACTION_DOWN, 100f, 100f))
        editor.layer.onMotionEvent(touch(MotionEvent.ACTION_MOVE, 150f, 120f))
        editor.layer.onMotionEvent(touch(MotionEvent.ACTION_MOVE, 200f, 100f))
        // The last move is 100 pixels right of the checkpoint at 100,100, so the crop shifts 100
        // the other way; the middle move does not add to it.
        assertEquals("[-100.0,0.0][1100.0,900.0]", crop())

        // POINTER_DOWN at index 1 sets a new checkpoint: centroid 300,100, distance 200, angle 0.
        editor.layer.onMotionEvent(touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200f, 100f, 400f, 100f))
        editor.layer.onMotionEvent(touch(MotionEvent.ACTION_MOVE, 100f, 100f, 500f, 100f))
        // The pointers spread to distance 400 around the same centroid, a scale of 2, so the
        // 1200x900 crop halves to 600x450 about its centre at 500,450.
        assertEquals("[200.0,225.0][800.0,675.0]", crop())
        editor.layer.onMotionEvent(touch(MotionEvent.ACTION_MOVE, 300f, 0f, 300f, 200f))
        // The pointers now stand vertically 200 apart, a scale of 1, and atan2(200, 0) gives 90
        // degrees from the checkpoint.
        assertEquals(90f, editor.transform.rotation, 1e-4f)

        editor.transform.setCropRect(RectF(0f, 0f, 600f, 600f))
        editor.layer.onMotionEvent(touch(MotionEvent.ACTION_UP, 300f, 0f))
        assertEquals("[0.0,160.0][480.0,640.0]", editor.showState.obtainVisibleImageRegion().toShortString())
    }

    @Test
    fun aPendingTaskIsReplacedByTheLatestOfItsId() {
        val gate = CountDownLatch(1)
        val ran = StringBuffer()
        // The gate task holds the single worker thread, so both "id" tasks are still pending; the
        // second put replaces the first in pendingTasks without queuing another run.
        task("gate") { gate.await() }.invoke()
        task("id") { ran.append("first") }.invoke()
        task("id") { ran.append("latest") }.invoke()
        gate.countDown()
        awaitWorker()
        assertEquals("latest", ran.toString())
    }

    private fun task(id: String, run: () -> Unit) = object : ThreadUtils.ReplaceThreadRunnable(id) {
        override fun run() = run()
    }

    private fun crop() = editor.transform.obtainCropRect().toShortString()

    private fun drawUI() = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888).also { editor.layer.onDrawUI(Canvas(it)) }

    private fun touch(action: Int, vararg xy: Float): TransformedMotionEvent {
        val count = xy.size / 2
        val properties = Array(count) { MotionEvent.PointerProperties().apply { id = it } }
        val coordinates = Array(count) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }
        // The identity Matrix leaves screen coordinates unchanged as image coordinates; xy holds
        // one x, y pair per pointer.
        return TransformedMotionEvent(MotionEvent.obtain(0, 0, action, count, properties, coordinates, 0, 0, 1f, 1f, 0, 0, 0, 0), Matrix())
    }
}
