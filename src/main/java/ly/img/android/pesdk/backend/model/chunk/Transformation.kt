package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Matrix

/**
 * A transformation between two coordinate spaces.
 */
class Transformation : Matrix() {

    companion object {
        @JvmStatic
        fun obtain() = Transformation()
    }
}
