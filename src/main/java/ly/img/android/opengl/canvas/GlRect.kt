/*
 * Draws a textured quad. setShape maps a rect into clip space and stores its four corners, and
 * enable makes the program current and points its two attributes at the stored buffers. draw then
 * issues a four-vertex strip, and disable turns off the arrays whose locations enable kept.
 */
package ly.img.android.opengl.canvas

import android.graphics.RectF
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import ly.img.android.pesdk.backend.model.chunk.Transformation

/**
 * A rect drawn with a program's a_position and a_texCoord, the whole texture on the shape.
 */
class GlRect {

    private val positions = floatBuffer()
    /**
     * The texture corners follow the same order as the points in setShape, so texture (0,0) lands
     * on the shape's left-top corner.
     */
    private val textureCoordinates = floatBuffer().apply { put(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)).position(0) }
    private var positionHandle = -1
    private var textureCoordinateHandle = -1

    /**
     * Sets the shape, given in the region's coordinates after the transformation, in GL's clip space.
     */
    fun setShape(shape: RectF, transformation: Transformation?, region: RectF) {
        // Left-top, right-top, left-bottom, right-bottom is the order a triangle strip needs to
        // cover the rect with two triangles.
        val points = floatArrayOf(shape.left, shape.top, shape.right, shape.top, shape.left, shape.bottom, shape.right, shape.bottom)
        transformation?.mapPoints(points)
        for (i in points.indices step 2) {
            // For example, with a region 0 to 200 wide, x = 50 gives 50 / 200 * 2 - 1 = -0.5. y is
            // flipped because clip space grows upwards while the rect grows downwards.
            points[i] = (points[i] - region.left) / region.width() * 2 - 1
            points[i + 1] = 1 - (points[i + 1] - region.top) / region.height() * 2
        }
        positions.put(points).position(0)
    }

    fun enable(program: GlProgram) {
        program.use()
        positionHandle = program.getAttribute("a_position")
        textureCoordinateHandle = program.getAttribute("a_texCoord")
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, positions)
        GLES20.glEnableVertexAttribArray(positionHandle)
        GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, textureCoordinates)
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle)
    }

    fun draw() = GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

    fun disable() {
        GLES20.glDisableVertexAttribArray(positionHandle)
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle)
    }

    /**
     * Eight floats of four bytes each, which is four x,y pairs. GL reads the buffer directly, so
     * it is allocated direct in native byte order.
     */
    private fun floatBuffer(): FloatBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
}
