package ly.img.android.pesdk.annotations;

/**
 * Marks the object that holds a class's event names.
 */
public @interface ImglyEvents {
}
