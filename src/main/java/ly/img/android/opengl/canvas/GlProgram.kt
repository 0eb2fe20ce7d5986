package ly.img.android.opengl.canvas

import android.opengl.GLES20

/**
 * A GL program, built from its shaders on first use.
 */
abstract class GlProgram(private val vertexShader: GlVertexShader, private val fragmentShader: GlFragmentShader) {

    private var programHandle = 0

    private fun obtainProgramHandle(): Int {
        // 0 means not built yet; the first use or location lookup links the program.
        if (programHandle == 0) {
            val handle = GLES20.glCreateProgram()
            GLES20.glAttachShader(handle, vertexShader.compile())
            GLES20.glAttachShader(handle, fragmentShader.compile())
            GLES20.glLinkProgram(handle)
            programHandle = handle
            // Runs after programHandle is set, so a subclass looking up locations here gets them
            // from this program instead of building another one.
            onHandlesInvalid()
        }
        return programHandle
    }

    fun getUniform(name: String) = GLES20.glGetUniformLocation(obtainProgramHandle(), name)

    fun getAttribute(name: String) = GLES20.glGetAttribLocation(obtainProgramHandle(), name)

    fun use() = GLES20.glUseProgram(obtainProgramHandle())

    /**
     * With [blend] the next draws are alpha blended over what is there.
     */
    fun setProgramConfig(blend: Boolean) {
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        } else {
            GLES20.glDisable(GLES20.GL_BLEND)
        }
    }

    /**
     * Called when the program is (re)built: looked-up locations are no longer valid.
     */
    abstract fun onHandlesInvalid()
}
