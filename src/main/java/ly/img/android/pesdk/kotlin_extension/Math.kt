package ly.img.android.pesdk.kotlin_extension

/**
 * This value, at most [max].
 */
infix fun Float.butMax(max: Int) = minOf(this, max.toFloat())
