package ly.img.android.pesdk.annotations.gl;

/**
 * Names the generated base of a GL program and the raw shader sources it is built from.
 */
public @interface GlProgramCreate {
    String create();

    /**
     * Given as strings, whereas GlShader itself takes raw resource ids.
     */
    String vertexShader();

    String fragmentShader();
}
