/*
 * Checks FrameSettings through FrameEditor: choosing and clearing a frame, the frame scale, the
 * frame picked when the crop aspect changes, a layer attached late, crop changes that reload or
 * only redraw, Parcel, revert and the licence check. The editor starts unattached, so each test
 * attaches it where the layer must react.
 */
package ly.img.android.pesdk.backend.frame

import android.graphics.Color
import android.graphics.RectF
import android.os.Parcel
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.stubs.ShadowGles20
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FrameSettingsTest {

    private val editor = FrameEditor()

    @Test
    fun choosingAFrameReloadsTheLayerAndNoFrameClearsIt() {
        editor.attach().choose("wide")
        assertEquals(1f, editor.settings.frameScale)
        assertEquals(480, editor.drawPreview()!!.width)

        editor.settings.frameConfig = FrameAsset.NONE_FRAME
        // Resetting clears the texture and uniforms from the earlier draw, so the nulls below show
        // that this draw uploaded nothing and set no colour matrix.
        ShadowGles20.reset()
        assertNull(editor.drawPreview())
        assertNull(ShadowGles20.getValues("u_colorMatrix"))
    }

    @Test
    fun aNewScaleRedrawsThePatchFrame() {
        editor.attach().choose("patch")
        // 0.2 of the 360 pixel high frame is 72 pixels thick.
        assertEquals(Color.rgb(30, 170, 60), editor.drawPreview()!!.getPixel(50, 180))
        // At 0.1 the sides are 36 pixels thick, so x 50 falls in the frame's transparent inside.
        editor.settings.frameScale = 0.1f
        awaitWorker()
        assertEquals(Color.TRANSPARENT, editor.drawPreview()!!.getPixel(50, 180))

        // A frame built with its own scale of 0.3 sets frameScale when it is chosen.
        editor.settings.frameConfig = FrameAsset("fixed", editor.settings.frameConfig.frameConfig, 0.3f)
        assertEquals(0.3f, editor.settings.frameScale)
    }

    @Test
    fun anAspectChangeTakesTheFrameOfTheGroupWithThatAspectElseTheFirst() {
        editor.attach().choose("square")
        val requests = editor.renderRequests.get()
        // 32:18 equals 16:9 by value; the expected pick is "wide", which shares the square frame's
        // last argument 1, over "wide_2".
        editor.transform.aspectConfig = CropAspectAsset("other wide", 32, 18)
        assertEquals("wide", editor.settings.frameConfig.id)
        awaitWorker()
        assertEquals(Color.rgb(30, 60, 220), editor.drawPreview()!!.getPixel(2, 2))
        assertTrue(editor.renderRequests.get() > requests)

        editor.transform.aspectConfig = CropAspectAsset("3:2", 3, 2)
        // No frame has 3:2, and the frame expected is "wide_2", the first one added.
        assertEquals("wide_2", editor.settings.frameConfig.id)

        editor.choose("patch")
        editor.transform.aspectConfig = CropAspectAsset("square", 1, 1)
        // The patch frame fits any aspect, so it stays chosen.
        assertEquals("patch", editor.settings.frameConfig.id)
    }

    @Test
    fun aLayerAttachedAfterAFrameWasChosenIsCaughtUp() {
        editor.layer.onActivated()
        editor.choose("wide")
        // The layer is not attached yet, so the choice loads nothing into it.
        assertNull(editor.drawPreview())
        editor.layer.onAttachedToUI(editor.stateHandler)
        // Attaching catches up with the frame chosen earlier; awaitWorker lets that load finish.
        awaitWorker()
        assertEquals(480, editor.drawPreview()!!.width)
    }

    @Test
    fun theCropsSizeReloadsTheFrameWhileAMoveOnlyAsksForADraw() {
        editor.attach()
        // Without a frame a reload asks for its draw at once.
        val requests = editor.renderRequests.get()
        // This rect keeps the 1200x900 size and only moves it, giving one request; the next one
        // changes the width and causes a reload plus a draw; repeating the same rect requests
        // nothing.
        editor.transform.setCropRect(RectF(100f, 0f, 1300f, 900f))
        assertEquals(requests + 1, editor.renderRequests.get())
        editor.transform.setCropRect(RectF(100f, 0f, 700f, 900f))
        assertEquals(requests + 3, editor.renderRequests.get())
        editor.transform.setCropRect(RectF(100f, 0f, 700f, 900f))
        assertEquals(requests + 3, editor.renderRequests.get())
    }

    @Test
    fun aParcelKeepsFrameScaleAndOpacity() {
        editor.choose("patch")
        editor.settings.frameScale = 0.3f
        editor.settings.frameOpacity = 0.4f
        val parcel = Parcel.obtain()
        editor.settings.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val restored = FrameSettings.CREATOR.createFromParcel(parcel)
        assertEquals(editor.settings.frameConfig, restored.frameConfig)
        assertEquals(0.3f, restored.frameScale)
        assertEquals(0.4f, restored.frameOpacity)
    }

    @Test
    fun aRevertPutsBackTheInitialStateAndTellsTheLayer() {
        editor.attach().choose("wide")
        editor.settings.frameOpacity = 0.4f
        editor.settings.revertState()
        assertEquals(FrameAsset.NONE_FRAME, editor.settings.frameConfig)
        assertEquals(0.2f, editor.settings.frameScale)
        assertEquals(1f, editor.settings.frameOpacity)
        // After the reset, a null from drawPreview shows that the reverted layer uploaded no
        // texture.
        ShadowGles20.reset()
        assertNull(editor.drawPreview())
    }

    @Test
    fun theLicenceRefusesTheFrameTool() {
        assertFalse(editor.settings.isAllowedWithLicensed)
    }
}
