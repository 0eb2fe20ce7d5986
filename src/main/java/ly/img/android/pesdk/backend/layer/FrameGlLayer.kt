/*
 * Draws a frame asset as an OpenGL layer over the cropped image, and while the layer is enabled
 * lets the user pan, pinch and rotate the crop. Settings, config and image-rect changes lead to
 * reloadFrame. For a real frame, reloadFrame queues frameReloadTask, which repaints the asset into
 * a GlCanvasTexture sized to the visible region. For a non-frame it clears that texture.
 * onDrawLayer draws the texture into the fit rect through an opacity colour matrix, first
 * regenerating it at export size outside preview mode. glSetup has to run before any drawing,
 * because it creates the lateinit texture, program and rect.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20.GL_CLAMP_TO_EDGE
import android.opengl.GLES20.GL_LINEAR
import android.support.annotation.AnyThread
import android.support.annotation.MainThread
import android.support.annotation.WorkerThread
import android.util.Log

import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.frame.FrameDrawer
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RectRecycler
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.programs.GlProgramFrameOpacity
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.utils.ColorMatrixUtils
import ly.img.android.pesdk.utils.ThreadUtils.ReplaceThreadRunnable
import ly.img.android.pesdk.utils.TransformedMotionEvent

/**
 * This Layer renders the frame
 *
 * @param stateHandler StateHandler
 * @param settings FrameSettings
 */
open class FrameGlLayer
/**
 * settings is a var because onAttachedToUI replaces it with the FrameSettings state model of the
 * UI's StateHandler.
 */
constructor(stateHandler: StateHandler, private var settings: FrameSettings)
    : GlLayer(stateHandler) {

    // Replaced together with settings in onAttachedToUI.
    private var transformSettings: TransformSettings = stateHandler.getSettingsModel(TransformSettings::class.java)

    // Copy of the editor image rect made in setImageRect; createFrame uses its width and height to
    // size the export frame.
    private val imageRectF = RectF()

    override val isRelativeToCrop: Boolean
        get() = true

    // Captured at a checkpoint event; each later move event rebuilds the crop from these values
    // plus the difference since that checkpoint.
    private var startX = 0f
    private var startY = 0f
    private var startRotation = 0f
    private var isMoving = false
    // Permanent rect that holds the crop as it was when the gesture started.
    private val startCropRect = MultiRect.permanent()


    // The getter writes into the shared dummyCropRect, so every read returns that same object and
    // a caller that keeps it must copy it; the setter pushes the value into transformSettings.
    protected var cropRect: MultiRect
        get() = transformSettings.getCropRect(dummyCropRect)
        set(value) {
            transformSettings.setCropRect(value)
        }

    // Returns the visible image region in screen coordinates in a newly obtained MultiRect.
    @MainThread
    protected fun getFrameDestinationUiSafe(): MultiRect =
            showState.getVisibleImageRegion(imageToScreenUITransformation, MultiRect.obtain())

    // Asset that is actually rendered; it can lag behind settings.frameConfig until the reload
    // task has run.
    private var currentFrameConfig = settings.frameConfig

    private val paint = Paint()
    private val dummyCropRect = MultiRect.permanent()
    private val frameCreateTransformation = Transformation.obtain()
    private lateinit var frameTexture: GlCanvasTexture
    private lateinit var frameDrawProgram: GlProgramFrameOpacity
    private lateinit var frameRect: GlRect

    // Refits the stage around the current crop when the layer is switched on, and again in
    // onDeactivated when it is switched off.
    override fun onActivated() {
        super.onActivated()
        showState.fitImageToStage(cropRect, true)
    }

    override fun onDeactivated() {
        super.onDeactivated()
        showState.fitImageToStage(cropRect, true)
    }

    @MainThread
    override fun onMotionEvent(event: TransformedMotionEvent) {
        super.onMotionEvent(event)

        if (isEnabled) {

            val currentCropRect = cropRect
            // A release ends the drag and refits the stage to the crop that resulted.
            if (event.isRelease) {
                isMoving = false
                showState.fitImageToStage(currentCropRect, false)

            } else if (event.isCheckpoint) {
                startX = currentCropRect.centerX()
                startY = currentCropRect.centerY()

                startRotation = transformSettings.rotation
                startCropRect.set(currentCropRect)
                isMoving = true

            } else if (isMoving) {
                // Example: start centre (500, 400), xDiff 20, yDiff -10 and scale 2 give a crop
                // shrunk to half its size, centred at (480, 410).
                val diff = event.obtainTransformDifference()

                currentCropRect.set(startCropRect)

                currentCropRect.scaleCentered(1f / diff.scale)
                currentCropRect.setCenter(startX - diff.xDiff, startY - diff.yDiff)
                // currentCropRect is dummyCropRect itself, so this assignment is what stores the
                // change in transformSettings.
                cropRect = currentCropRect


                diff.recycle()

                transformSettings.rotation = startRotation + diff.angleDiff

                showState.fitImageToStage(cropRect, false)

            }

        }
    }

    // The darkened surround is drawn only while the layer is enabled.
    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)
        if (isEnabled) {
            drawCropOutRange(canvas, getFrameDestinationUiSafe())
        }
    }

    override fun onDrawLayer(requested: Requested) {
        val frameAsset = this.currentFrameConfig
        // A non-frame asset draws nothing.
        if (!frameAsset.isNonFrame) {
            // Export regenerates the texture at export resolution; preview reuses the texture
            // built by the reload task.
            if (!requested.isPreviewMode) {
                createExportFrame(requested)
            }
            val fitRect = transformSettings.obtainFitRect(requested.getTransformation())

            frameRect.setShape(fitRect, null, requested.region)
            frameDrawProgram.setProgramConfig(true)
            frameRect.enable(frameDrawProgram)

            frameDrawProgram.setUniformImage(frameTexture)
            // The frame opacity is applied in the shader through a colour matrix, so the texture
            // does not need to be redrawn.
            frameDrawProgram.setAndroidColorMatrix(
                    ColorMatrixUtils.generateOpacityMatrix(settings.frameOpacity)
            )

            frameRect.draw()
            frameRect.disable()

            fitRect.recycle()
        }
    }


    // Equality is by class alone, so a hash-based collection holds at most one layer of each
    // class.
    override fun equals(other: Any?): Boolean {
        return other != null && this::class.java == other::class.java
    }

    override fun hashCode(): Int {
        return this::class.java.hashCode()
    }

    // Covers everything outside cropRect with four strips. Example: on a 1000x800 canvas with crop
    // x 100..900, y 200..600, the strips are y 0..200 full width, x 0..100 and 900..1000 for y
    // 200..600, and y 600..800 full width.
    private fun drawCropOutRange(canvas: Canvas, cropRect: RectF) {
        paint.color = if (isMoving) OUTER_RANGE_DRAG_COLOR else OUTER_RANGE_IDLE_COLOR
        paint.style = Paint.Style.FILL

        val width = canvas.width.toFloat()
        val height = canvas.height.toFloat()
        // draw four rectangle around the crop
        canvas.drawRect(0f, 0f, width, cropRect.top, paint)
        canvas.drawRect(0f, cropRect.top, cropRect.left, cropRect.bottom, paint)
        canvas.drawRect(cropRect.right, cropRect.top, width, cropRect.bottom, paint)
        canvas.drawRect(0f, cropRect.bottom, width, height, paint)
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        settings = stateHandler.getStateModel(FrameSettings::class.java)
        transformSettings = stateHandler.getStateModel(TransformSettings::class.java)
    }

    @AnyThread
    internal fun onLayerDirty() {
        render()
    }

    // Intentionally a no-op; the EditorShowState overload below copies the image rect instead.
    override fun setImageRect(rect: Rect) = Unit


    @AnyThread
    internal fun setImageRect(editorShowState: EditorShowState) {
        imageRectF.set(editorShowState.imageRect)
        reloadFrame()
        render()
    }

    @SuppressLint("WrongThread")
    @AnyThread
    @Synchronized
    protected fun reloadFrame() {
        val frameAsset = settings.frameConfig
        if (!frameAsset.isNonFrame) {
            frameReloadTask.invoke()
        } else {
            currentFrameConfig = frameAsset
            // glSetup may not have created the texture yet; in that case the next glSetup call
            // performs the reload.
            if (this::frameTexture.isInitialized) {
                frameTexture.setSize(0, 0)
                val canvas = frameTexture.lockCanvas()
                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    frameTexture.unlock()
                } else {
                    Log.i("PESDK", "Draw on GlCanvasTexture ignored, because it is not ready. Please setBehave() from openGL context before draw to it")
                }
            }
            render()
        }
    }

    // Reads settings.frameConfig when it runs rather than when it is queued, so it paints
    // whichever config is current at that moment.
    private val frameReloadTask = object : ReplaceThreadRunnable(frameLoadTaskId) {
        @Synchronized
        override fun run() {
            val frameConfig = settings.frameConfig
            currentFrameConfig = frameConfig
            createFrame(frameConfig)
            render()
        }
    }

    @WorkerThread
    @Synchronized
    private fun createFrame(asset: FrameAsset, operation: Requested? = null) {
        if (this::frameTexture.isInitialized) {
            frameCreateTransformation.set(imageToScreenUITransformation)

            val cropRect = transformSettings.obtainCropRect()

            val drawArea =
                    if (operation == null) {
                        showState.obtainVisibleImageRegion()
                    } else {
                        MultiRect.generateCenteredRect(MultiRect.obtain(),
                                imageRectF.width() butMax GlTexture.maxTextureSize,
                                imageRectF.height() butMax GlTexture.maxTextureSize,
                                cropRect.width(), cropRect.height())
                    }

            cropRect.recycle()

            val drawAreaRect = drawArea.obtainRoundOut()
            drawArea.recycle()

            // Only the size of the region matters for the texture, so the frame is drawn starting
            // at the canvas origin.
            drawAreaRect.offsetTo(0, 0)

            frameTexture.setSize(drawAreaRect.width(), drawAreaRect.height())
            val canvas = frameTexture.lockCanvas()
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

                if (!asset.isNonFrame) {
                    FrameDrawer.draw(asset, canvas, drawAreaRect, settings.frameScale)
                }

                frameTexture.unlock()
            } else {
                Log.i("PESDK", "Draw on GlCanvasTexture ignored, because it is not ready. Please setBehave() from openGL context before draw to it")
            }

            // Returns the rounded rect to its pool.
            RectRecycler.recycle(drawAreaRect)
        }
    }

    @AnyThread
    fun onSettingsChangeEvent() {
        reloadFrame()
    }

    @AnyThread
    fun onConfigChangeEvent() {
        reloadFrame()
    }

    // Runs in the GL context: it creates the GL objects that onDrawLayer and reloadFrame rely on,
    // then builds the first frame texture.
    override fun glSetup() {
        frameRect = GlRect()
        frameTexture = GlCanvasTexture()
        frameTexture.setBehave(GL_LINEAR, GL_CLAMP_TO_EDGE)
        frameDrawProgram = GlProgramFrameOpacity()
        reloadFrame()
    }

    // Repaints the current asset at export resolution; onDrawLayer calls this for every request
    // outside preview mode.
    fun createExportFrame(requested: Requested) {
        createFrame(currentFrameConfig, requested)
    }

    companion object {
        /**
         * Each colour is black with its alpha in the top byte: 0xCC, about 80% opaque, while
         * dragging, and fully opaque while idle. Both are vars, so they can be changed for all
         * instances.
         */
        private const val frameLoadTaskId = "FrameLoad"
        /**
         * The color used for the outside of the range of the crop frame while moving
         */
        var OUTER_RANGE_DRAG_COLOR = 0xCC.shl(24)
        /**
         * The color used for the outside of the range of the crop frame while idle
         */
        var OUTER_RANGE_IDLE_COLOR = 0xFF.shl(24)
    }
}
