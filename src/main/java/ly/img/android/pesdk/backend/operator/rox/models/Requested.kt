package ly.img.android.pesdk.backend.operator.rox.models

import android.graphics.RectF
import ly.img.android.pesdk.backend.model.chunk.Transformation

/**
 * What the host asks a layer to draw: a preview or an export, the transformation from image to
 * output and the output's area.
 */
class Requested(val isPreviewMode: Boolean, private val transformation: Transformation, val region: RectF) {

    /**
     * Gives the held transformation itself, so a caller that changes it changes this request.
     */
    fun getTransformation() = transformation
}
