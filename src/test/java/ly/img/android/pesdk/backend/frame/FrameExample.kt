/*
 * Runs the frame tool end to end, the way a host editor would, and writes the results to files for
 * a person to inspect; it asserts little beyond the steps completing. It registers three frames,
 * sets up the state, the layer and GL, picks a frame, and waits for the layer's draw request and
 * for the worker. It then draws a preview, an export and the UI overlay, saves the export texture
 * and the UI as PNGs, and prints their sizes.
 */
package ly.img.android.pesdk.backend.frame

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.stubs.ShadowGles20
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Plays the editor's part for the frame tool: run with `mvn -q test -Dtest=FrameExample`.
 */
@RunWith(RobolectricTestRunner::class)
class FrameExample {

    @Test
    fun run() {
        val stateHandler = StateHandler(RuntimeEnvironment.getApplication())
        val frames = stateHandler.getStateModel(AssetConfig::class.java).getAssetMap(FrameAsset::class.java)
        frames += FrameAsset("frame_square", R.drawable.frame_square, CropAspectAsset("square", 1, 1), 1)
        frames += FrameAsset("frame_wide", R.drawable.frame_wide, CropAspectAsset("wide", 16, 9), 1)
        frames += FrameAsset("frame_patch", CustomPatchFrameAsset(ImageSource.create(R.drawable.frame_patch)))

        val showState = stateHandler.getStateModel(EditorShowState::class.java)
        showState.setStageSize(480, 800)
        val settings = stateHandler.getSettingsModel(FrameSettings::class.java)
        val layer = settings.createLayer()
        // The latch lets the test block until the layer calls renderRequest at least once.
        val renderRequested = CountDownLatch(1)
        layer.renderRequest = Runnable { renderRequested.countDown() }
        layer.onAttachedToUI(stateHandler)
        layer.glSetup()
        // The image is loaded once the editor is up.
        showState.imageRect = Rect(0, 0, 1200, 900)
        layer.onActivated()

        settings.frameConfig = frames[1]
        // Both waits are needed: the check proves the choice made the layer ask for a draw, and
        // awaitWorker lets work already queued on the ThreadUtils worker finish before anything is
        // drawn.
        check(renderRequested.await(5, TimeUnit.SECONDS)) { "the layer asked for no draw" }
        awaitWorker()

        // The path is relative to the working directory, and mkdirs does nothing when the
        // directory already exists.
        val out = File("target/frame-example").apply { mkdirs() }
        layer.onDrawLayer(Requested(true, showState.imageToScreenTransformation, RectF(0f, 0f, 480f, 800f)))
        // The !! fails here if the preview uploaded no texture or an empty one.
        val previewTexture = ShadowGles20.uploadedTexture!!

        val cropRect = stateHandler.getStateModel(TransformSettings::class.java).obtainCropRect()
        // Moving the crop's top-left corner to the origin makes the export region start at 0,0
        // with the crop's width and height.
        val imageToExport = Transformation.obtain().apply { setTranslate(-cropRect.left, -cropRect.top) }
        layer.onDrawLayer(Requested(false, imageToExport, RectF(0f, 0f, cropRect.width(), cropRect.height())))
        val exportTexture = save(ShadowGles20.uploadedTexture!!, File(out, "frame-texture.png"))

        val ui = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        layer.onDrawUI(Canvas(ui))
        save(ui, File(out, "ui.png"))

        println("frame: ${settings.frameConfig.id}")
        println("preview texture: ${previewTexture.width}x${previewTexture.height}")
        println("export texture: ${exportTexture.width}x${exportTexture.height}")
        println("crop rect: ${cropRect.toShortString()}")
        println("written: ${out.path}/frame-texture.png, ${out.path}/ui.png")
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect; the bitmap is returned so the caller
     * can keep reading it.
     */
    private fun save(bitmap: Bitmap, file: File) = bitmap.also { file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
}
