/*
 * Holds the frame layer's state: the chosen frame asset, its scale and opacity, and the frame's
 * group, each stored through ImglySettings delegates that dispatch their events when changed.
 * Setting frameConfig also adjusts scale and records the group, which onAspectInvalidate later
 * uses to pick a frame matching a new crop aspect. The settings report themselves as a singleton
 * layer and render through a FrameGlLayer.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.AnyThread
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.layer.FrameGlLayer
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class FrameSettings : LayerListSettings.LayerSettings {

    private var frameConfigValue: FrameAsset by ImglySettings.ValueImp(this,
        FrameAsset.NONE_FRAME, FrameAsset::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(Event.FRAME_CONFIG))
    /**
     * Remembers the group of the last frame set through frameConfig, starting at -1, and
     * dispatches no event of its own.
     */
    private var groupId: Int by ImglySettings.ValueImp(this,
        -1, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf())

    var frameConfig : FrameAsset
        get() = frameConfigValue
        set(it) {
            frameConfigValue = it
            // Keeps the current scale unless the asset fixes a relative scale, so switching to a
            // free-scale frame preserves the user's scale.
            frameScale = if(it.hasFixedRelativeScale()) it.fixedRelativeScale else frameScale
            groupId = it.groupId
        }
    var frameScale: Float by ImglySettings.ValueImp(this,
        0.2f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.FRAME_SCALE))
    var frameOpacity: Float by ImglySettings.ValueImp(this,
        1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.FRAME_OPACITY))

    final override val isAllowedWithLicensed: Boolean
        get() = hasFeature(Feature.FRAME)

    /**
     * @hide
     */
    override val isSingleton: Boolean get() = true
    /**
     * @hide
     */
    override val layerToolId: String get() = "imgly_tool_frame"
    /**
     * @hide
     */
    override fun layerCanvasMode(): Int = 0


    override val scaleDownFactor: Float get() = DOWN_SCALE_FACTOR_IN_FRAME_MODE

    override fun createLayer() = FrameGlLayer(settingsHandler, this)

    override fun onBind(stateHandler: StateHandler) {
        super.onBind(stateHandler)
        // Saves the state as the initial state only after the superclass bind has run.
        saveInitState()
    }

    /**
     * Picks a frame of the same group that matches the new crop aspect, or the first known frame if none matches.
     */
    @AnyThread
    fun onAspectInvalidate(transformSettings: TransformSettings, config: AssetConfig) {
        val aspect = transformSettings.aspectConfig
        // Nothing changes when the frame fits any aspect or already matches the new one.
        if(!frameConfigValue.isAspectFittingFrame && !frameConfigValue.hasEqualAspect(transformSettings.aspectConfig)) {
            val configMap = config.getAssetMap(FrameAsset::class.java)
            // Writes the backing value directly, so groupId and frameScale stay untouched; with no
            // same-group match, falls back to the first entry of the asset map.
            frameConfigValue = configMap.firstOrNull { it.groupId == groupId && it.hasEqualAspect(aspect) } ?: configMap.first()
            dispatchEvent(Event.FRAME_CONFIG)
        }
    }

    @ImglyEvents
    object Event {
        private const val CLASS: String = "FrameSettings"
        const val STATE_REVERTED: String = "$CLASS.STATE_REVERTED"
        const val FRAME_CONFIG: String = "$CLASS.FRAME_CONFIG"
        const val FRAME_SCALE: String = "$CLASS.FRAME_SCALE"
        const val FRAME_OPACITY: String = "$CLASS.FRAME_OPACITY"
    }

    /**
     * Hash depends only on groupId, so instances sharing a group hash equally.
     */
    override fun hashCode(): Int = groupId

    companion object {

        /**
         * Mutable and shared by all instances; scaleDownFactor reads it on each access.
         */
        @JvmField
        var DOWN_SCALE_FACTOR_IN_FRAME_MODE: Float = 1.1f

        @JvmField
        val CREATOR: Parcelable.Creator<FrameSettings> = object : Parcelable.Creator<FrameSettings> {
            override fun createFromParcel(source: Parcel) = FrameSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<FrameSettings>(size)
        }
    }

    constructor()

    constructor(parcel: Parcel) : super(parcel)
}
