package ly.img.android.stubs;

import ly.img.android.Feature;

/**
 * Stand-in for the host SDK's licence check, which this module can't have: it grants no feature.
 */
public final class License {

    private License() {
    }

    public static boolean hasFeature(Feature feature) {
        return false;
    }
}
