package ly.img.android.pesdk.backend.model.state

import android.graphics.RectF
import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The crop of the image: its rect in image coordinates, rotation and aspect.
 */
class TransformSettings : ImglySettings() {

    private val cropRect = MultiRect.permanent()
    private lateinit var showState: EditorShowState

    var rotation = 0f

    var aspectConfig: CropAspectAsset? by ValueImp(this,
        null, CropAspectAsset::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(Event.ASPECT))

    override fun onBind(stateHandler: StateHandler) {
        super.onBind(stateHandler)
        // getCropRect reads imageRect from it; used before binding, it throws.
        showState = stateHandler.getStateModel(EditorShowState::class.java)
    }

    /**
     * Fills [out] with the crop rect: the whole image while none was set.
     */
    @Synchronized
    fun getCropRect(out: MultiRect): MultiRect = out.apply {
        // An empty rect means no crop was set, so the image rect is given.
        if (cropRect.isEmpty) set(showState.imageRect) else set(cropRect)
    }

    /**
     * Dispatches CROP_RECT when the size changes, CROP_RECT_TRANSLATE when the rect only moves.
     */
    fun setCropRect(rect: RectF) {
        // Read before the set, so the comparison is with the previous crop or the image rect.
        val old = obtainCropRect()
        // Events go out after the lock is released.
        synchronized(this) { cropRect.set(rect) }
        // Moving 0,0,100,100 to 10,0,110,100 keeps the size and sends only CROP_RECT_TRANSLATE.
        if (old.width() != rect.width() || old.height() != rect.height()) {
            dispatchEvent(Event.CROP_RECT)
        } else if (old.left != rect.left || old.top != rect.top) {
            dispatchEvent(Event.CROP_RECT_TRANSLATE)
        }
        old.recycle()
    }

    fun obtainCropRect() = getCropRect(MultiRect.obtain())

    /**
     * The crop rect mapped through the transformation.
     */
    fun obtainFitRect(transformation: Transformation) = obtainCropRect().also { transformation.mapRect(it) }

    @ImglyEvents
    object Event {
        const val ASPECT = "TransformSettings.ASPECT"
        const val CROP_RECT = "TransformSettings.CROP_RECT"
        const val CROP_RECT_TRANSLATE = "TransformSettings.CROP_RECT_TRANSLATE"
    }
}
