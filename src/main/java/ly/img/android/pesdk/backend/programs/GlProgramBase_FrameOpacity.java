/*
 * Wraps a GL program built from the layer vertex shader and the frame-opacity fragment shader,
 * with typed setters for its three uniforms. Each setter resolves its uniform location on first
 * use and caches it in a field, where -1 means not yet resolved, then uploads the value. The
 * uploads act on the GL program currently in use, so it must be active when a setter is called.
 * onHandlesInvalid resets every cached location to -1 so the next call looks it up again.
 */
package ly.img.android.pesdk.backend.programs;

import android.opengl.GLES20;
import android.support.annotation.Size;

import ly.img.android.opengl.canvas.GlFragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.GlVertexShader;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.frame.R;

abstract class GlProgramBase_FrameOpacity extends GlProgram {

    /**
     * Cached location of u_colorMatrix; -1 until the first setUniformColorMatrix call resolves it.
     */
    private int u_colorMatrix_handle = -1;

    /**
     * Set the value of u_colorMatrix
     *
     * @param colorMatrix                     value to set for u_colorMatrix
     */
    public void setUniformColorMatrix(@Size(16) float[] colorMatrix) {
        if (u_colorMatrix_handle == -1) {
            u_colorMatrix_handle = getUniform("u_colorMatrix");
        }
        // Uploads one 4x4 matrix with transpose false, so the 16 floats are read in column-major
        // order.
        GLES20.glUniformMatrix4fv(u_colorMatrix_handle, 1, false, colorMatrix, 0);
    }

    private int u_colorOffset_handle = -1;

    /**
     * Set the value of u_colorOffset
     */
    public void setUniformColorOffset(float x, float y, float z, float w) {
        if (u_colorOffset_handle == -1) {
            u_colorOffset_handle = getUniform("u_colorOffset");
        }
        GLES20.glUniform4f(u_colorOffset_handle, x, y, z, w);
    }

    /**
     * Set the value of u_colorOffset
     *
     * @param colorOffset                     value to set for u_colorOffset
     */
    public void setUniformColorOffset(@Size(4) float[] colorOffset) {
        if (u_colorOffset_handle == -1) {
            u_colorOffset_handle = getUniform("u_colorOffset");
        }
        GLES20.glUniform4fv(u_colorOffset_handle, 1, colorOffset, 0);
    }

    private int u_image_handle = -1;

    /**
     * Set the value of u_image
     *
     * @param image                     value to set for u_image
     */
    public void setUniformImage(GlTexture image) {
        if (u_image_handle == -1) {
            u_image_handle = getUniform("u_image");
        }
        // Hands the sampler location and texture unit GL_TEXTURE0 to the texture, which does the
        // binding.
        image.bindTexture(u_image_handle, GLES20.GL_TEXTURE0);
    }

    public GlProgramBase_FrameOpacity() {
        super(new GlVertexShader(R.raw.vertex_shader_layer), new GlFragmentShader(R.raw.fragment_shader_frame_opacity));
    }

    /**
     * After this, each setter calls getUniform again the next time it runs.
     */
    public void onHandlesInvalid() {
        u_colorMatrix_handle = -1;
        u_colorOffset_handle = -1;
        u_image_handle = -1;
    }
}
