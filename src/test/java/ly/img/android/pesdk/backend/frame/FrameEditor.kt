package ly.img.android.pesdk.backend.frame

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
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
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.stubs.ShadowGles20
import org.robolectric.RuntimeEnvironment

/**
 * The editor's part for the tests: frames, a 480x800 stage, a 1200x900 image and the frame layer,
 * set up on the GL side but not attached yet.
 */
class FrameEditor {
    /**
     * Built first, since the asset map and every state model below come from it.
     */
    val stateHandler = StateHandler(RuntimeEnvironment.getApplication())
    val frames = stateHandler.getStateModel(AssetConfig::class.java).getAssetMap(FrameAsset::class.java).apply {
        // wide_2 is listed first. FrameSettingsTest expects it for an aspect that no frame of the
        // group has.
        add(FrameAsset("wide_2", R.drawable.frame_wide, CropAspectAsset("wide", 16, 9), 2))
        add(FrameAsset("square", R.drawable.frame_square, CropAspectAsset("square", 1, 1), 1))
        add(FrameAsset("wide", R.drawable.frame_wide, CropAspectAsset("wide", 16, 9), 1))
        add(FrameAsset("patch", CustomPatchFrameAsset(ImageSource.create(R.drawable.frame_patch))))
    }
    val showState = stateHandler.getStateModel(EditorShowState::class.java).apply {
        setStageSize(480, 800)
        // 1200x900 fitted to the 480 wide stage is 480x360, the preview size the tests expect.
        imageRect = Rect(0, 0, 1200, 900)
    }
    val transform = stateHandler.getStateModel(TransformSettings::class.java)
    val settings = stateHandler.getSettingsModel(FrameSettings::class.java)
    val renderRequests = AtomicInteger()
    val layer = settings.createLayer().apply {
        // Counts draw requests, so tests can check how many a change asks for.
        renderRequest = Runnable { renderRequests.incrementAndGet() }
        // Set up on the GL side here, but attach() is left to each test. This lets a test attach
        // late.
        glSetup()
    }

    /**
     * Attaches the layer and opens the tool.
     */
    fun attach() = apply {
        layer.onAttachedToUI(stateHandler)
        layer.onActivated()
    }

    fun choose(id: String) {
        settings.frameConfig = frames.first { it.id == id }
        // Waits for the worker, so that work queued by the change has run before the next draw.
        awaitWorker()
    }

    /**
     * Draws the stage's preview and gives the texture last uploaded.
     */
    fun drawPreview(): Bitmap? {
        layer.onDrawLayer(Requested(true, showState.imageToScreenTransformation, RectF(0f, 0f, 480f, 800f)))
        // Null if nothing was uploaded since ShadowGles20.reset or the upload was empty.
        return ShadowGles20.uploadedTexture
    }

    /**
     * Draws the export of the crop and gives the texture last uploaded.
     */
    fun drawExport(): Bitmap? {
        val crop = transform.obtainCropRect()
        // Moves the crop's corner to 0,0. With crop left 100, image x 100 lands at export x 0.
        val imageToExport = Transformation.obtain().apply { setTranslate(-crop.left, -crop.top) }
        layer.onDrawLayer(Requested(false, imageToExport, RectF(0f, 0f, crop.width(), crop.height())))
        return ShadowGles20.uploadedTexture
    }
}

/**
 * Waits until the worker thread has run every task handed to it before.
 */
fun awaitWorker() {
    val done = CountDownLatch(1)
    // The worker runs tasks in order on one thread, so once this one runs, every earlier one has
    // run.
    object : ThreadUtils.ReplaceThreadRunnable("awaitWorker") {
        override fun run() = done.countDown()
    }.invoke()
    // Fails after five seconds rather than hanging the test.
    check(done.await(5, TimeUnit.SECONDS))
}
