package ly.img.android.pesdk.utils

import java.math.BigDecimal

/**
 * Example: BigDecimal 1.0 and 1.00 are equal here, though their equals says not.
 */
class Is private constructor(private val value: Any?) {

    /**
     * Equality by value: BigDecimals are equal whatever their scale.
     */
    fun equal(other: Any?) = if (value is BigDecimal && other is BigDecimal) value.compareTo(other) == 0 else value == other

    companion object {
        @JvmStatic
        fun value(value: Any?) = Is(value)
    }
}
