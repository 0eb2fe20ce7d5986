package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.Canvas
import android.opengl.GLES20
import android.opengl.GLUtils
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * A texture drawn with a Canvas on any thread; the bitmap goes to GL at the next bind on the GL
 * thread.
 */
class GlCanvasTexture : GlTexture() {

    private val lock = ReentrantLock()
    private var bitmap: Bitmap? = null
    private var isDirty = false

    /**
     * Makes the GL texture; runs on the GL thread.
     */
    fun setBehave(filter: Int, wrap: Int) {
        textureHandle = IntArray(1).also { GLES20.glGenTextures(1, it, 0) }[0]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap)
    }

    /**
     * An empty size leaves no bitmap, and the texture is uploaded empty.
     */
    fun setSize(width: Int, height: Int) = lock.withLock {
        // The same size keeps the bitmap and what was drawn on it; a new bitmap starts
        // transparent.
        if (bitmap?.width != width || bitmap?.height != height) {
            bitmap = if (width > 0 && height > 0) Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) else null
        }
    }

    /**
     * The canvas of the bitmap, held until [unlock]; null before [setBehave].
     */
    fun lockCanvas(): Canvas? {
        // Returns before taking the lock, so a null result needs no unlock.
        if (textureHandle == 0) return null
        lock.lock()
        // Without a bitmap the caller still gets a canvas to draw on; the lock stays held until
        // unlock.
        return bitmap?.let(::Canvas) ?: Canvas()
    }

    fun unlock() {
        // Set under the lock, so bindTexture never sees the flag with a half-drawn bitmap.
        isDirty = true
        lock.unlock()
    }

    override fun bindTexture(uniformHandle: Int, textureUnit: Int) {
        // Binds first, so the upload below goes into this texture.
        super.bindTexture(uniformHandle, textureUnit)
        lock.withLock {
            if (isDirty) {
                val bitmap = bitmap
                if (bitmap != null) {
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
                } else {
                    // A 0 by 0 image stands for the missing bitmap.
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 0, 0, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
                }
                isDirty = false
            }
        }
    }
}
