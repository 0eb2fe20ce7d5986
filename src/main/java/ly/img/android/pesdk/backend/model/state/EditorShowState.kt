package ly.img.android.pesdk.backend.model.state

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * What the editor shows: the image's rect, the stage the host gives and the image-to-screen
 * transformation that fits a region of the image to it.
 */
class EditorShowState : ImglySettings() {

    private val stage = RectF()
    private val visibleRegion = MultiRect.permanent()

    val imageToScreenTransformation: Transformation = Transformation.obtain()

    var imageRect = Rect()
        set(value) {
            // Copied, so later changes to the caller's Rect can't change this one without an
            // event.
            field = Rect(value)
            dispatchEvent(Event.IMAGE_RECT)
        }

    /**
     * Takes effect at the next fitImageToStage; the transformation is only computed there.
     */
    fun setStageSize(width: Int, height: Int) = stage.set(0f, 0f, width.toFloat(), height.toFloat())

    /**
     * Sets the image-to-screen transformation that centres [rect] in the stage and fits it.
     */
    @Synchronized
    fun fitImageToStage(rect: RectF, @Suppress("UNUSED_PARAMETER") animate: Boolean) {
        visibleRegion.set(rect)
        // CENTER keeps the aspect: a 100 by 50 rect in a 400 by 400 stage scales by 4 and moves
        // 100 down.
        imageToScreenTransformation.setRectToRect(rect, stage, Matrix.ScaleToFit.CENTER)
    }

    /**
     * The rect last fitted, mapped through the transformation.
     */
    @Synchronized
    fun getVisibleImageRegion(transformation: Transformation, out: MultiRect): MultiRect =
        out.apply { set(visibleRegion); transformation.mapRect(this) }

    /**
     * The caller recycles the result.
     */
    fun obtainVisibleImageRegion() = getVisibleImageRegion(imageToScreenTransformation, MultiRect.obtain())

    @ImglyEvents
    object Event {
        const val IMAGE_RECT = "EditorShowState.IMAGE_RECT"
    }
}
