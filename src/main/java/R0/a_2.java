/*
 * Computes elevation-tinted colours from Material theme values. The context constructor reads an
 * enabled flag, three colours and the display density. Method c checks the enabled flag and
 * whether the background matches the stored colour d, then hands off to b. Method b blends the
 * tint at the fraction returned by a, adds a faint layer of colour c, and restores the
 * background's own alpha.
 */
package R0;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/**
 * Tints colours according to elevation.
 */
public class a_2 {

    /**
     * Math.round(5.1) gives 5, so the layer of colour c is drawn at alpha 5 out of 255, about 2%
     * opacity.
     */
    private static final int f = (int) Math.round(5.1000000000000005);

    private final int d;
    private final boolean a;
    private final int b;
    private final int c;
    private final float e;

    /**
     * Attributes missing from the theme fall back to false or colour 0; a zero colour c skips the
     * extra layer in b.
     */
    public a_2(Context context) {
        this(
                com.google.android.material.resources.MaterialAttributes.resolveBoolean(context, com.google.android.material.R.attr.elevationOverlayEnabled, false),
                com.google.android.material.color.MaterialColors.getColor(context, com.google.android.material.R.attr.elevationOverlayColor, 0),
                com.google.android.material.color.MaterialColors.getColor(context, com.google.android.material.R.attr.elevationOverlayAccentColor, 0),
                com.google.android.material.color.MaterialColors.getColor(context, com.google.android.material.R.attr.colorSurface, 0),
                context.getResources().getDisplayMetrics().density);
    }

    public a_2(boolean enabled, int tintColor, int ambientColor,
                          int expectedAlpha, float density) {
        this.a = enabled;
        this.b = tintColor;
        this.c = ambientColor;
        this.d = expectedAlpha;
        this.e = density;
    }

    /**
     * The alpha is forced to 255 before the comparison, so a background that is 0x80 translucent
     * still matches an opaque d with the same RGB.
     */
    private boolean e(int color) {
        return ColorUtils.setAlphaComponent(color, 255) == d;
    }

    /** Returns the fraction (0..1) used to blend the tint at the given elevation. */
    public float a(float elevationPx) {
        // A non-positive density would divide by zero or flip the sign, so it yields no tint, as
        // does zero or negative elevation.
        if (e <= 0f || elevationPx <= 0f) return 0f;
        float dp = elevationPx / e;
        // With 8 px elevation at density 2, dp = 4, log1p(4) ≈ 1.609, and (4.5 × 1.609 + 2) / 100
        // ≈ 0.092.
        float alpha = (4.5f * (float) Math.log1p(dp) + 2f) / 100f;
        return Math.min(alpha, 1f);
    }

    /** Applies the tint to {@code background} at the given {@code elevationPx}. */
    public int b(int background, float elevationPx) {
        float fraction = a(elevationPx);
        int bgAlpha = Color.alpha(background);
        int blended = com.google.android.material.color.MaterialColors.layer(
                ColorUtils.setAlphaComponent(background, 255), b, fraction);
        // The extra layer is skipped when a returned 0, so an untinted colour comes back with only
        // its alpha restored.
        if (fraction > 0f && c != 0) {
            blended = com.google.android.material.color.MaterialColors.layer(
                    blended, ColorUtils.setAlphaComponent(c, f));
        }
        // Blending ran on the opaque colour, so the caller's original alpha is put back here.
        return ColorUtils.setAlphaComponent(blended, bgAlpha);
    }

    /**
     * Applies the tint when enabled and the opaque background equals the configured
     * colour; otherwise returns {@code background} unchanged.
     */
    public int c(int background, float elevationPx) {
        if (!a) return background;
        if (!e(background)) return background;
        return b(background, elevationPx);
    }

    public boolean d() { return a; }
}
