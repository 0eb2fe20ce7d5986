package ly.img.android.stubs;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GPU's bitmap upload under Robolectric (named in robolectric.properties): keeps a
 * copy of the bitmap as {@link ShadowGles20#uploadedTexture}.
 */
@Implements(GLUtils.class)
public class ShadowGlUtils {

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        // Target, level and border are ignored here, unlike GLUtils.
        ShadowGles20.uploadedTexture = bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
