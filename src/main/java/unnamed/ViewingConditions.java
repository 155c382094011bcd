/*
 * Precomputes the CAM16 viewing-condition values once so that colour conversions can reuse them.
 * make turns the white point into cone responses and derives from them the adaptation degree, the
 * luminance factor, the background ratio and the white's achromatic response. It then passes all
 * of these to the constructor, and DEFAULT applies make to standard sRGB conditions.
 */
package unnamed;

/**
 * The viewing conditions of the CAM16 colour appearance model, with the values derived from them
 * that {@link ColorAppearance} needs.
 */
public final class ViewingConditions {
    /** sRGB's standard conditions: D65 white, a 50% grey background, average surround. */
    public static final ViewingConditions DEFAULT = make(
            new float[] {95.047f, 100.0f, 108.883f},
            (float) (200.0 / Math.PI * yFromLstar(50.0) / 100.0),
            50.0f, 2.0f, false);

    public final float aw;
    public final float nbb;
    public final float ncb;
    /** The surround factor c (0.69 for an average surround). */
    public final float surround;
    public final float nc;
    public final float n;
    public final float[] rgbD;
    public final float fl;
    public final float flRoot;
    public final float z;

    /**
     * The parameter order differs from make's local names: make passes its c as surround and its f
     * as nc.
     */
    public ViewingConditions(float n, float aw, float nbb, float ncb, float surround, float nc,
            float[] rgbD, float fl, float flRoot, float z) {
        this.n = n;
        this.aw = aw;
        this.nbb = nbb;
        this.ncb = ncb;
        this.surround = surround;
        this.nc = nc;
        this.rgbD = rgbD;
        this.fl = fl;
        this.flRoot = flRoot;
        this.z = z;
    }

    /**
     * Derives the conditions from the white point (XYZ), the adapting luminance (cd/m^2), the
     * background's L*, the surround (0 dark, 1 dim, 2 average) and whether the illuminant is
     * fully discounted.
     */
    public static ViewingConditions make(float[] whitePoint, float adaptingLuminance,
            float backgroundLstar, float surround, boolean discountingIlluminant) {
        float[][] matrix = ColorMatrices.xyzToCone;
        // Each cone response of the white is one row of ColorMatrices.xyzToCone times the white
        // point's XYZ.
        float rW = whitePoint[0] * matrix[0][0] + whitePoint[1] * matrix[0][1] + whitePoint[2] * matrix[0][2];
        float gW = whitePoint[0] * matrix[1][0] + whitePoint[1] * matrix[1][1] + whitePoint[2] * matrix[1][2];
        float bW = whitePoint[0] * matrix[2][0] + whitePoint[1] * matrix[2][1] + whitePoint[2] * matrix[2][2];
        float f = 0.8f + surround / 10.0f;
        // Surround 2 gives f 1.0 and c 0.69, surround 1 gives f 0.9 and c 0.59, and surround 0
        // gives f 0.8 and c 0.525.
        float c = f >= 0.9f ? lerp(0.59f, 0.69f, (f - 0.9f) * 10.0f)
                : lerp(0.525f, 0.59f, (f - 0.8f) * 10.0f);
        float d = discountingIlluminant ? 1.0f
                : f * (1.0f - (1.0f / 3.6f) * (float) Math.exp((-adaptingLuminance - 42.0f) / 92.0f));
        // Clamped to 0..1; for DEFAULT's luminance of about 11.73, d comes out near 0.845.
        d = Math.max(0.0f, Math.min(1.0f, d));
        // At d 1 each channel is scaled so that the white maps to 100; at d 0 every factor is 1.
        float[] rgbD = new float[] {
                d * (100.0f / rW) + 1.0f - d, d * (100.0f / gW) + 1.0f - d, d * (100.0f / bW) + 1.0f - d};
        float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
        float k4 = k * k * k * k;
        float k4F = 1.0f - k4;
        // For DEFAULT k4 is tiny, so fl is about 0.1 times cbrt(58.65), near 0.389.
        float fl = k4 * adaptingLuminance
                + 0.1f * k4F * k4F * (float) Math.cbrt(5.0 * adaptingLuminance);
        // n is the background's luminance over the white's Y. For DEFAULT it is about 0.184, which
        // gives z near 1.91 and nbb near 1.02.
        float n = (float) yFromLstar(backgroundLstar) / whitePoint[1];
        float z = 1.48f + (float) Math.sqrt(n);
        float nbb = 0.725f / (float) Math.pow(n, 0.2);
        float[] rgbAFactors = new float[] {
                (float) Math.pow(fl * rgbD[0] * rW / 100.0, 0.42),
                (float) Math.pow(fl * rgbD[1] * gW / 100.0, 0.42),
                (float) Math.pow(fl * rgbD[2] * bW / 100.0, 0.42)};
        float[] rgbA = new float[3];
        for (int i = 0; i < 3; i++) {
            // Compresses each adapted response so it always stays below 400.
            rgbA[i] = 400.0f * rgbAFactors[i] / (rgbAFactors[i] + 27.13f);
        }
        float aw = (2.0f * rgbA[0] + rgbA[1] + 0.05f * rgbA[2]) * nbb;
        return new ViewingConditions(n, aw, nbb, nbb, c, f, rgbD, fl, (float) Math.pow(fl, 0.25), z);
    }

    private static float lerp(float start, float stop, float amount) {
        return start + (stop - start) * amount;
    }

    /** The relative luminance Y (0..100) of a CIE L* lightness. */
    private static double yFromLstar(double lstar) {
        double ke = 8.0;
        // The cubic branch applies above L* 8 and the linear one below it; both give about 0.886
        // at 8, so the curve is continuous.
        if (lstar > ke) {
            return Math.pow((lstar + 16.0) / 116.0, 3.0) * 100.0;
        }
        return lstar / (24389.0 / 27.0) * 100.0;
    }
}
