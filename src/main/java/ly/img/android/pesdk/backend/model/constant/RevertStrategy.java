package ly.img.android.pesdk.backend.model.constant;

/**
 * How a settings value is put back on a revert.
 */
public enum RevertStrategy {
    /**
     * The saved value is assigned again.
     */
    PRIMITIVE
}
