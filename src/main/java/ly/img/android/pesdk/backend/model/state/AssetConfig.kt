package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.config.AbstractAsset

/**
 * The assets the editor offers, by type.
 */
class AssetConfig {

    private val assetMaps = HashMap<Class<*>, MutableList<*>>()

    /**
     * The assets of this type in the order added; callers add to it.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T : AbstractAsset> getAssetMap(type: Class<T>) = assetMaps.getOrPut(type) { ArrayList<T>() } as MutableList<T>
}
