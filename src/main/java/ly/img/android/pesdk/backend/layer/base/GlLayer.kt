package ly.img.android.pesdk.backend.layer.base

import android.graphics.Canvas
import android.graphics.Rect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.TransformedMotionEvent

/**
 * A layer of the editor: drawn by GL into the preview and the export, with UI drawn over the
 * preview and gestures while it is active.
 */
abstract class GlLayer(stateHandler: StateHandler) {

    /**
     * Taken at construction, replaced in onAttachedToUI by the UI handler's model.
     */
    protected var showState: EditorShowState = stateHandler.getStateModel(EditorShowState::class.java)
        private set

    abstract val isRelativeToCrop: Boolean

    protected val imageToScreenUITransformation: Transformation
        get() = showState.imageToScreenTransformation

    /**
     * True between [onActivated] and [onDeactivated].
     */
    var isEnabled = false
        private set

    /**
     * Set by the host: asked by [render] to draw the layer again.
     */
    var renderRequest: Runnable? = null

    open fun onActivated() {
        // Overrides must call super, or isEnabled stays wrong.
        isEnabled = true
    }

    open fun onDeactivated() {
        isEnabled = false
    }

    open fun onMotionEvent(event: TransformedMotionEvent) = Unit

    open fun onDrawUI(canvas: Canvas) = Unit

    abstract fun onDrawLayer(requested: Requested)

    /**
     * From here on the layer receives the events of this handler.
     */
    open fun onAttachedToUI(stateHandler: StateHandler) {
        // Replaced before registering, so events from this handler meet its own state.
        showState = stateHandler.getStateModel(EditorShowState::class.java)
        stateHandler.registerListener(this)
    }

    fun render() {
        // Does nothing until the host sets renderRequest.
        renderRequest?.run()
    }

    abstract fun setImageRect(rect: Rect)

    /**
     * Runs on the GL thread, before the first draw.
     */
    abstract fun glSetup()
}
