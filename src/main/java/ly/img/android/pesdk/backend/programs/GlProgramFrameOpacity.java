/*
 * Converts an Android ColorMatrix, a 4x5 row-major array of 20 floats, into the shader's 4x4
 * matrix and separate offset vector.
 */
package ly.img.android.pesdk.backend.programs;

import android.graphics.ColorMatrix;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import ly.img.android.pesdk.annotations.gl.GlProgramCreate;

@GlProgramCreate(
        create = "GlProgramBase_FrameOpacity",
        vertexShader = "vertex_shader_layer.glsl",
        fragmentShader = "fragment_shader_frame_opacity.glsl"
)
@WorkerThread
public class GlProgramFrameOpacity extends GlProgramBase_FrameOpacity {
    /**
     * Reused on every call rather than allocated each time.
     */
    private float[] colorValues = new float[4 * 4];

    public void setAndroidColorMatrix(@NonNull ColorMatrix matrix) {
        float[] android = matrix.getArray();
        // Copies the first four entries of each five-float row and skips index 4, 9, 14 and 19,
        // the offset column.
        System.arraycopy(android, 0, colorValues, 0, 4);
        System.arraycopy(android, 5, colorValues, 4, 4);
        System.arraycopy(android, 10, colorValues, 8, 4);
        System.arraycopy(android, 15, colorValues, 12, 4);
        setUniformColorMatrix(colorValues);
        // ColorMatrix offsets are on a 0..255 scale and are divided by 255 for the shader, so
        // 127.5 becomes 0.5.
        setUniformColorOffset(android[4] / 255, android[9] / 255, android[14] / 255, android[19] / 255);
    }
}
