/*
 * Holds LayerSettings, the base for one editor layer's settings. Each subclass states the layer's
 * flags, tool id, canvas mode and scale-down factor, and makes its GlLayer.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

class LayerListSettings {

    /**
     * The settings of one layer of the editor.
     */
    abstract class LayerSettings : ImglySettings {

        constructor() : super()

        /**
         * Passes the parcel to ImglySettings, which reads back the saved values for the subclass's
         * delegates.
         */
        constructor(parcel: Parcel) : super(parcel)

        abstract val isAllowedWithLicensed: Boolean

        abstract val isSingleton: Boolean

        abstract val layerToolId: String

        abstract fun layerCanvasMode(): Int

        abstract val scaleDownFactor: Float

        abstract fun createLayer(): GlLayer
    }
}
