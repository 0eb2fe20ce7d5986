package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.stubs.License
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Base of the state models: its [ValueImp] values dispatch their events on the bound handler, are
 * saved and reverted, and go into a Parcel.
 */
abstract class ImglySettings : Parcelable {

    lateinit var settingsHandler: StateHandler
        private set

    /**
     * In declaration order of the delegates; the Parcel holds the values in this order.
     */
    private val values = ArrayList<ValueImp<*>>()

    // Values read from a Parcel, taken by the delegates in their order, which are made after this
    // constructor has run.
    private val restoredValues: List<*>?

    constructor() {
        restoredValues = null
    }

    protected constructor(parcel: Parcel) {
        @Suppress("DEPRECATION")
        restoredValues = parcel.readArrayList(ImglySettings::class.java.classLoader)
    }

    /**
     * Written by index, the order the Parcel constructor hands them back to the delegates.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeList(values.map { it.value })

    override fun describeContents() = 0

    open fun onBind(stateHandler: StateHandler) {
        settingsHandler = stateHandler
    }

    fun dispatchEvent(event: String) {
        // Before onBind events are dropped, so values set while constructing send nothing.
        if (this::settingsHandler.isInitialized) settingsHandler.dispatch(event)
    }

    fun hasFeature(feature: Feature) = License.hasFeature(feature)

    /**
     * Keeps the current values for [revertState].
     */
    fun saveInitState() = values.forEach { it.saveInitValue() }

    /**
     * Puts the saved values back and dispatches their events.
     */
    fun revertState() = values.forEach { it.revert() }

    class ValueImp<T>(
        private val settings: ImglySettings,
        default: T,
        type: Class<*>,
        @Suppress("UNUSED_PARAMETER") revertStrategy: RevertStrategy,
        private val revertible: Boolean,
        private val events: Array<String>
    ) : ReadWriteProperty<Any?, T> {

        @Suppress("UNCHECKED_CAST")
        @Volatile
        internal var value: T = settings.restoredValues?.get(settings.values.size)?.let { type.cast(it) as T } ?: default
        private var initValue = value

        init {
            // Must follow the value read above, or the index would be one too high.
            settings.values += this
        }

        override fun getValue(thisRef: Any?, property: KProperty<*>) = value

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = set(value)

        private fun set(value: T) {
            this.value = value
            // Events go out on every set, even when the value is unchanged.
            events.forEach(settings::dispatchEvent)
        }

        internal fun saveInitValue() {
            initValue = value
        }

        internal fun revert() {
            // Non-revertible values keep their current value.
            if (revertible) set(initValue)
        }
    }
}
