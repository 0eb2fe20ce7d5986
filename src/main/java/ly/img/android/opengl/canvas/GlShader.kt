/*
 * Compiles a GL shader of a fixed type from the text of a raw resource, with one subclass for each
 * type. The app context comes from StateHandler.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20
import android.support.annotation.RawRes
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A shader compiled from the source in a raw resource.
 */
open class GlShader(private val type: Int, @RawRes private val rawId: Int) {

    fun compile(): Int {
        // Each call reads the resource again and creates a new shader object. GlProgram calls this
        // only when it builds its program.
        val source = StateHandler.getAppContext().resources.openRawResource(rawId).bufferedReader().use { it.readText() }
        return GLES20.glCreateShader(type).also {
            GLES20.glShaderSource(it, source)
            GLES20.glCompileShader(it)
        }
    }
}

class GlVertexShader(@RawRes rawId: Int) : GlShader(GLES20.GL_VERTEX_SHADER, rawId)

class GlFragmentShader(@RawRes rawId: Int) : GlShader(GLES20.GL_FRAGMENT_SHADER, rawId)
