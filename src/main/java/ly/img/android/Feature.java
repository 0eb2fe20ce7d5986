package ly.img.android;

/**
 * The features that a licence grants.
 */
public enum Feature {
    /**
     * The one feature here; models ask for it through ImglySettings.hasFeature.
     */
    FRAME
}
