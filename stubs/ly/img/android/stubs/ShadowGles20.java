package ly.img.android.stubs;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Stand-in for the GPU under Robolectric (named in robolectric.properties). Keeps Robolectric's own
 * GLES20 behaviour and answers GL_MAX_TEXTURE_SIZE as a device does. Uniforms and attributes get
 * locations by name; the uniform values and float vertex attributes last set and the last texture
 * uploaded are kept, so that tests and the example can read what the GPU was given. Draws nothing.
 */
@Implements(GLES20.class)
public class ShadowGles20 extends ShadowGLES20 {

    /**
     * The least that a device answers.
     */
    public static final int MAX_TEXTURE_SIZE = 2048;

    /**
     * The last texture uploaded, null for an empty one.
     */
    public static Bitmap uploadedTexture;

    private static final List<String> names = new ArrayList<>();
    private static final Map<String, float[]> values = new HashMap<>();

    /**
     * The values last set for the uniform or vertex attribute of that name.
     */
    public static float[] getValues(String name) {
        return values.get(name);
    }

    private static int locationOf(String name) {
        // The program is ignored and no name gives -1, unlike GLES20.
        if (!names.contains(name)) {
            names.add(name);
        }
        return names.indexOf(name);
    }

    private static void put(int location, float[] value) {
        values.put(names.get(location), value);
    }

    @Resetter
    public static void reset() {
        uploadedTexture = null;
        names.clear();
        values.clear();
    }

    @Implementation
    protected static void glGetIntegerv(int name, int[] params, int offset) {
        if (name == GLES20.GL_MAX_TEXTURE_SIZE) {
            // Other names leave params unchanged here, unlike GLES20, which writes a value for
            // every valid name.
            params[offset] = MAX_TEXTURE_SIZE;
        }
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return locationOf(name);
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return locationOf(name);
    }

    @Implementation
    protected static void glVertexAttribPointer(int location, int size, int type, boolean normalized, int stride, Buffer buffer) {
        float[] value = new float[buffer.remaining()];
        ((FloatBuffer) buffer).duplicate().get(value);
        put(location, value);
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        put(location, Arrays.copyOfRange(value, offset, offset + 16 * count));
    }

    @Implementation
    protected static void glUniform4f(int location, float x, float y, float z, float w) {
        put(location, new float[]{x, y, z, w});
    }

    @Implementation
    protected static void glUniform4fv(int location, int count, float[] value, int offset) {
        put(location, Arrays.copyOfRange(value, offset, offset + 4 * count));
    }

    @Implementation
    protected static void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border,
                                       int format, int type, Buffer pixels) {
        uploadedTexture = width > 0 && height > 0 ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null;
    }
}
