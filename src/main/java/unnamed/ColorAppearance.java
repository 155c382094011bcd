/*
 * Describes a color's appearance as hue, chroma, lightness, brightness and two opponent
 * coordinates, and converts between these values and packed ARGB ints. fromColor runs a color
 * forward: it linearizes the sRGB channels, maps them to XYZ and then to cone space through
 * ColorMatrices, and scales them by the viewing conditions' rgbD. It then compresses them
 * nonlinearly and derives hue, lightness and chroma. fromJch takes those three values directly,
 * and toArgb runs the steps backward, leaving the final int to ColorUtils.XYZToColor. fromColor
 * and fromJch use ViewingConditions.DEFAULT, while toArgb takes the conditions as a parameter, so
 * a round trip matches only when DEFAULT is passed in.
 */
package unnamed;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

public final class ColorAppearance {
    /**
     * Degrees in [0, 360) when built by fromColor; fromJch stores whatever value it is given.
     */
    public final float hue;
    public final float chroma;
    public final float lightness;
    public final float brightness;
    public final float redGreen;
    public final float yellowBlue;

    public ColorAppearance(float hue, float chroma, float lightness, float brightness, float redGreen, float yellowBlue) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.brightness = brightness;
        this.redGreen = redGreen;
        this.yellowBlue = yellowBlue;
    }

    public static ColorAppearance fromColor(int color) {
        ViewingConditions vc = ViewingConditions.DEFAULT;

        float rL = ColorMatrices.linearize(Color.red(color));
        float gL = ColorMatrices.linearize(Color.green(color));
        float bL = ColorMatrices.linearize(Color.blue(color));

        float x = ColorMatrices.rgbToXyz[0][0] * rL + ColorMatrices.rgbToXyz[0][1] * gL + ColorMatrices.rgbToXyz[0][2] * bL;
        float y = ColorMatrices.rgbToXyz[1][0] * rL + ColorMatrices.rgbToXyz[1][1] * gL + ColorMatrices.rgbToXyz[1][2] * bL;
        float z = ColorMatrices.rgbToXyz[2][0] * rL + ColorMatrices.rgbToXyz[2][1] * gL + ColorMatrices.rgbToXyz[2][2] * bL;

        float rT = ColorMatrices.xyzToCone[0][0] * x + ColorMatrices.xyzToCone[0][1] * y + ColorMatrices.xyzToCone[0][2] * z;
        float gT = ColorMatrices.xyzToCone[1][0] * x + ColorMatrices.xyzToCone[1][1] * y + ColorMatrices.xyzToCone[1][2] * z;
        float bT = ColorMatrices.xyzToCone[2][0] * x + ColorMatrices.xyzToCone[2][1] * y + ColorMatrices.xyzToCone[2][2] * z;

        float rD = vc.rgbD[0] * rT;
        float gD = vc.rgbD[1] * gT;
        float bD = vc.rgbD[2] * bT;

        // Nonlinear compression of the adapted cone responses
        float rA = (float) Math.pow(vc.fl * Math.abs(rD) / 100d, 0.42);
        float gA = (float) Math.pow(vc.fl * Math.abs(gD) / 100d, 0.42);
        float bA = (float) Math.pow(vc.fl * Math.abs(bD) / 100d, 0.42);

        // Each channel is raised to 0.42, then mapped through 400x/(x+27.13) with the original
        // sign restored. Negative cone responses therefore stay negative, and magnitudes stay
        // below 400.
        rA = Math.signum(rD) * 400f * rA / (rA + 27.13f);
        gA = Math.signum(gD) * 400f * gA / (gA + 27.13f);
        bA = Math.signum(bD) * 400f * bA / (bA + 27.13f);

        // a and b are the opponent components whose angle gives the hue; u feeds the denominator
        // of t, and p2 is the achromatic response that sets lightness.
        float a = (float) (rA * 11d + gA * -12d + bA) / 11f;
        float b = (float) (rA + gA - 2d * bA) / 9f;
        float u = (20f * rA + 20f * gA + 21f * bA) / 20f;
        float p2 = (40f * rA + 20f * gA + bA) / 20f;

        float atan2 = (float) Math.atan2(b, a);
        float h = atan2 * 180f / (float) Math.PI;
        // atan2 gives [-180, 180] degrees, so negative angles are shifted up; b = -1 and a = 0
        // give -90, which is stored as 270.
        if (h < 0f) h += 360f;
        else if (h >= 360f) h -= 360f;
        float hRad = h * (float) Math.PI / 180f;

        // When p2 times nbb equals aw, the base is 1 and j comes out as 100.
        float j = 100f * (float) Math.pow(p2 * vc.nbb / vc.aw, vc.surround * vc.z);

        // Hues below 20.14 get 360 added; the cosine below repeats every 360 degrees, so this
        // leaves eHue unchanged.
        float huePrime = (h < 20.14) ? h + 360f : h;
        float eHue = 0.25f * (float) (Math.cos(huePrime * Math.PI / 180d + 2d) + 3.8d);
        float t = eHue * 3846.1538f * vc.nc * vc.ncb * (float) Math.sqrt(b * b + a * a) / (u + 0.305f);
        float alpha = (float) Math.pow(1.64 - Math.pow(0.29, vc.n), 0.73) * (float) Math.pow(t, 0.9);
        float c = alpha * (float) Math.sqrt(j / 100d);
        float m = c * vc.flRoot;
        // Log-compressed colorfulness used for the opponent coordinates
        float mStar = (float) Math.log(m * 0.0228f + 1f) * 43.85965f;
        // For a gray, a and b are 0, so t, alpha, c, m and mStar are all 0, and both opponent
        // coordinates are 0 as well.
        float redGreen = mStar * (float) Math.cos(hRad);
        float yellowBlue = mStar * (float) Math.sin(hRad);
        // Example: j = 100 gives 170 / 1.7 = 100.
        float brightness = (1.7f * j) / (1f + 0.007f * j);

        return new ColorAppearance(h, c, j, brightness, redGreen, yellowBlue);
    }

    /**
     * Builds an appearance from a given lightness, chroma and hue. Only the derived fields are
     * computed, with the same formulas as the end of fromColor, and the inputs are not
     * range-checked.
     */
    public static ColorAppearance fromJch(float j, float c, float h) {
        ViewingConditions vc = ViewingConditions.DEFAULT;
        float m = vc.flRoot * c;
        float mStar = (float) Math.log(m * 0.0228 + 1.0) * 43.85965f;
        float hRad = (float) Math.PI * h / 180f;
        float redGreen = mStar * (float) Math.cos(hRad);
        float yellowBlue = mStar * (float) Math.sin(hRad);
        float brightness = (1.7f * j) / (1f + 0.007f * j);
        return new ColorAppearance(h, c, j, brightness, redGreen, yellowBlue);
    }

    /**
     * Reverses the fromColor steps for the given viewing conditions and hands the resulting XYZ to
     * ColorUtils.XYZToColor.
     */
    public int toArgb(ViewingConditions vc) {
        // Zero chroma or lightness forces alpha to 0, which avoids dividing by sqrt(0). It then
        // gives t = 0 and gamma = 0, so a = b = 0 and the result is neutral.
        float alpha = (this.chroma == 0f ||
                this.lightness == 0f) ? 0f : this.chroma / (float) Math.sqrt(this.lightness / 100d);

        // Inverts alpha = k * t^0.9 by dividing out k and raising the result to 1/0.9.
        float t = (float) Math.pow(
                alpha / Math.pow(1.64d - Math.pow(0.29d, vc.n), 0.73d),
                1d / 0.9d
        );

        float hRad = this.hue * (float) Math.PI / 180f;
        float eHue = 0.25f * (float) (Math.cos(2d + hRad) + 3.8d);
        // Inverts the lightness power from fromColor; for example, lightness 100 gives ac = aw.
        float ac = vc.aw * (float) Math.pow(this.lightness / 100d, 1d / vc.surround / vc.z);

        float p1 = eHue * 3846.1538f * vc.nc * vc.ncb;
        float p2 = ac / vc.nbb;
        float h = (float) Math.sin(hRad);
        float u = (float) Math.cos(hRad);

        float gamma = 23f * (p2 + 0.305f) * t / (23f * p1 + 11f * t * u + 108f * t * h);
        float a = gamma * u;
        float b = gamma * h;

        // Solves for the three compressed cone responses from the achromatic signal p2 and the
        // opponent pair a, b.
        float rA = (460f * p2 + 451f * a + 288f * b) / 1403f;
        float gA = (460f * p2 - 891f * a - 261f * b) / 1403f;
        float bA = (460f * p2 - 220f * a - 6300f * b) / 1403f;

        // Undo the nonlinear compression, clamping the base at zero
        float rC = (float) Math.max(0d, Math.abs(rA) * 27.13d / (400d - Math.abs(rA)));
        // The exponent below is 1/0.42, which undoes the power used in fromColor. The max(0, ...)
        // keeps the base non-negative, since a negative base with a fractional exponent gives NaN;
        // this happens, for example, when |rA| exceeds 400.
        float linearScale = 100f / vc.fl;
        float rD = Math.signum(rA) * linearScale * (float) Math.pow(rC, 2.380952380952381);
        float gC = (float) Math.max(0d, Math.abs(gA) * 27.13d / (400d - Math.abs(gA)));
        float gD = Math.signum(gA) * linearScale * (float) Math.pow(gC, 2.380952380952381);
        float bC = (float) Math.max(0d, Math.abs(bA) * 27.13d / (400d - Math.abs(bA)));
        float bD = Math.signum(bA) * linearScale * (float) Math.pow(bC, 2.380952380952381);

        // Divides out the same rgbD scaling that fromColor multiplied in.
        float rT = rD / vc.rgbD[0];
        float gT = gD / vc.rgbD[1];
        float bT = bD / vc.rgbD[2];

        float x = ColorMatrices.coneToXyz[0][0] * rT + ColorMatrices.coneToXyz[0][1] * gT + ColorMatrices.coneToXyz[0][2] * bT;
        float y = ColorMatrices.coneToXyz[1][0] * rT + ColorMatrices.coneToXyz[1][1] * gT + ColorMatrices.coneToXyz[1][2] * bT;
        float z = ColorMatrices.coneToXyz[2][0] * rT + ColorMatrices.coneToXyz[2][1] * gT + ColorMatrices.coneToXyz[2][2] * bT;

        return ColorUtils.XYZToColor(x, y, z);
    }
}
