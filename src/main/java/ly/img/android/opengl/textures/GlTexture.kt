package ly.img.android.opengl.textures

import android.opengl.GLES20

/**
 * A GL texture that a program samples.
 */
abstract class GlTexture {

    /**
     * 0 until a subclass makes the texture.
     */
    protected var textureHandle = 0

    open fun bindTexture(uniformHandle: Int, textureUnit: Int) {
        GLES20.glActiveTexture(textureUnit)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
        // Samplers take the unit's index: GL_TEXTURE1 gives 1.
        GLES20.glUniform1i(uniformHandle, textureUnit - GLES20.GL_TEXTURE0)
    }

    companion object {
        /**
         * The largest texture side that the GL context takes.
         */
        val maxTextureSize: Int by lazy { IntArray(1).also { GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, it, 0) }[0] }
    }
}
