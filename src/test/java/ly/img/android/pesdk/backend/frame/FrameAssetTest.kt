/*
 * Checks FrameAsset under Robolectric: the size and aspect read from a frame's drawable, how
 * FrameDrawer paints a resource frame and a patch frame into a 100x50 bitmap, matching of crop
 * aspects by value, the error logged for a density-scaled drawable, and a Parcel round trip. The
 * asserted pixels are the colours of the test drawables frame_wide, frame_square and frame_patch
 * at known spots.
 */
package ly.img.android.pesdk.backend.frame

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Parcel
import android.util.Log
import java.math.BigDecimal
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FrameAssetTest {

    /**
     * Kotlin runs initializers in the order they are written, so this StateHandler exists before
     * the assets in the fields below are built.
     */
    init {
        StateHandler(RuntimeEnvironment.getApplication())
    }

    private val wide = CropAspectAsset("wide", 16, 9)
    private val wideFrame = FrameAsset("wide", R.drawable.frame_wide, wide, 1)
    private val patchFrame = FrameAsset("patch", CustomPatchFrameAsset(ImageSource.create(R.drawable.frame_patch)))

    @Test
    fun aResourceFrameKnowsItsUnscaledSizeAndIsDrawnIntoTheRect() {
        // The unscaled 96x54 pixels give 96 / 54 = 1.7777…, which is 1.777778 at six decimals.
        assertEquals(Rect(0, 0, 96, 54), wideFrame.frameLimit)
        assertEquals(BigDecimal("1.777778"), wideFrame.frameAspect)
        val frame = draw(wideFrame, 0.2f)
        // At scale 0.2 the corner pixel (3, 3) lies on the frame and the centre (50, 25) stays
        // transparent.
        assertEquals(listOf(Color.rgb(30, 60, 220), Color.TRANSPARENT), listOf(frame.getPixel(3, 3), frame.getPixel(50, 25)))

        // With no aspect config, the masked frame takes the aspect of its frame drawable, and
        // building it must log nothing under the PESDK tag.
        val masked = FrameAsset("masked", R.drawable.frame_wide, R.drawable.frame_square, null, 1)
        assertTrue(masked.hasMask())
        assertEquals(wideFrame.frameAspect, masked.aspect)
        assertTrue(ShadowLog.getLogsForTag("PESDK").isEmpty())
    }

    @Test
    fun aDensityScaledDrawableIsLoggedAsAnError() {
        FrameAsset("scaled", android.R.drawable.btn_star, null, 1)
        // single() also fails unless exactly one PESDK entry was logged.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("PESDK").single().type)
    }

    @Test
    fun aPatchFrameFitsAnyAspectWithItsSidesSetByTheScale() {
        assertTrue(patchFrame.isAspectFittingFrame)
        // A patch frame has no aspect of its own, so it counts as equal to a missing aspect.
        assertNull(patchFrame.aspect)
        assertTrue(patchFrame.hasEqualAspect(null))
        // 0.2 of the 50 pixel high rect makes sides 10 pixels thick.
        val frame = draw(patchFrame, 0.2f)
        assertEquals(listOf(Color.rgb(30, 170, 60), Color.TRANSPARENT), listOf(frame.getPixel(8, 25), frame.getPixel(12, 25)))
    }

    @Test
    fun aspectsMatchByValue() {
        assertTrue(wideFrame.hasEqualAspect(wide))
        // 32:18 reduces to 16:9, so it matches even though it is a different asset.
        assertTrue(wideFrame.hasEqualAspect(CropAspectAsset("double wide", 32, 18)))
        assertFalse(wideFrame.hasEqualAspect(CropAspectAsset("square", 1, 1)))
        assertFalse(wideFrame.hasEqualAspect(null))
        // A free or missing aspect config gives the frame's own aspect.
        assertEquals(wideFrame.frameAspect, FrameAsset("free", R.drawable.frame_wide, CropAspectAsset("free"), 1).aspect)
        assertTrue(FrameAsset("none", R.drawable.frame_square, null, 1).hasEqualAspect(null))
    }

    @Test
    fun aParcelKeepsTheFrameAndItsCachedRects() {
        for (frame in listOf(wideFrame, patchFrame)) {
            // Reading imageLimit first fills the cached rect, so the parcel has to carry it for
            // the restored frame to give the same value.
            frame.imageLimit
            val parcel = Parcel.obtain()
            frame.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            val restored = FrameAsset.CREATOR.createFromParcel(parcel)
            assertEquals(frame, restored)
            assertEquals(frame.imageLimit, restored.imageLimit)
            assertEquals(frame.aspect, restored.aspect)
        }
    }

    /**
     * Each draw gets a fresh ARGB_8888 bitmap, so any pixel the frame does not paint stays
     * transparent.
     */
    private fun draw(frame: FrameAsset, relativeScale: Float) = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).also {
        FrameDrawer.draw(frame, Canvas(it), Rect(0, 0, 100, 50), relativeScale)
    }
}
