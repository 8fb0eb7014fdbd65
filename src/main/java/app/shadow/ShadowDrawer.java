/*
 * Paints soft shadows as gradients of one shadow color at three alpha levels. drawArcShadow fills
 * an arc-shaped region with a radial gradient, and drawLinearShadow fills a rectangle with a
 * vertical linear gradient. The color and stop arrays are static, so every instance shares them
 * and each draw call rewrites them. Both draw methods change the caller's RectF and restore the
 * canvas state they saved.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowDrawer {
    private static final int[] RADIAL_COLORS = new int[4];
    private static final float[] RADIAL_POSITIONS = new float[]{0.0F, 0.0F, 0.5F, 1.0F};
    private static final int[] LINEAR_COLORS = new int[3];
    private static final float[] LINEAR_POSITIONS = new float[]{0.0F, 0.5F, 1.0F};
    private final Path arcPath;
    private final Paint radialPaint;
    private final Paint linearPaint;
    private Paint arcPaint;
    private int darkColor;
    private int mediumColor;
    private int lightColor;
    private final Paint basePaint;

    public ShadowDrawer() {
        this(Color.BLACK);
    }

    public ShadowDrawer(int color) {
        arcPath = new Path();
        arcPaint = new Paint();
        basePaint = new Paint();
        // Must come after basePaint is created, since setShadowColor writes its color.
        setShadowColor(color);
        arcPaint.setColor(0);
        radialPaint = new Paint(4);
        radialPaint.setStyle(Paint.Style.FILL);
        linearPaint = new Paint(radialPaint);
    }

    public void drawArcShadow(Canvas canvas, Matrix padding, RectF bounds, int radius, float startAngle, float len) {
        // A negative sweep skips the wedge path and the clip and reverses the color order, putting
        // dark at the outer edge instead of at the inner stop.
        boolean drawShadow = len < 0.0F;
        Path path = this.arcPath;
        if (drawShadow) {
            RADIAL_COLORS[0] = 0;
            RADIAL_COLORS[1] = this.lightColor;
            RADIAL_COLORS[2] = this.mediumColor;
            RADIAL_COLORS[3] = this.darkColor;
        } else {
            path.rewind();
            path.moveTo(bounds.centerX(), bounds.centerY());
            path.arcTo(bounds, startAngle, len);
            path.close();
            // Grows the caller's bounds outward by radius on every side, so the gradient extends
            // past the arc by that margin.
            bounds.inset((float) (-radius), (float) (-radius));
            RADIAL_COLORS[0] = 0;
            RADIAL_COLORS[1] = this.darkColor;
            RADIAL_COLORS[2] = this.mediumColor;
            RADIAL_COLORS[3] = this.lightColor;
        }

        float radiusF = bounds.width() / 2.0F;
        if (!(radiusF <= 0.0F)) {
            // The inner stop marks where the shadow band begins: width 40 and radius 10 give
            // radiusF 20 and stops 0.5 and 0.75. A width of zero or less draws nothing.
            float stopsOffset = 1.0F - (float) radius / radiusF;
            RADIAL_POSITIONS[1] = stopsOffset;
            RADIAL_POSITIONS[2] = stopsOffset + (1.0F - stopsOffset) / 2.0F;
            RadialGradient shader = new RadialGradient(bounds.centerX(), bounds.centerY(), radiusF, RADIAL_COLORS, RADIAL_POSITIONS, Shader.TileMode.CLAMP);
            this.radialPaint.setShader(shader);
            canvas.save();
            canvas.concat(padding);
            // Scaling y by height/width stretches the circular gradient to the aspect of the
            // bounds.
            canvas.scale(1.0F, bounds.height() / bounds.width());
            if (!drawShadow) {
                // Clipping out the wedge leaves only the ring outside the original arc to be
                // painted.
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                canvas.drawPath(path, this.arcPaint);
            }

            canvas.drawArc(bounds, startAngle, len, true, this.radialPaint);
            canvas.restore();
        }
    }

    public void drawLinearShadow(Canvas canvas, Matrix padding, RectF bounds, int radius) {
        // Moves the top up by radius while the bottom ends where it started: top 100, bottom 120
        // and radius 8 become 92 to 120.
        bounds.bottom += (float) radius;
        bounds.offset(0.0F, (float) (-radius));
        LINEAR_COLORS[0] = this.lightColor;
        LINEAR_COLORS[1] = this.mediumColor;
        LINEAR_COLORS[2] = this.darkColor;
        LinearGradient shader = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, LINEAR_COLORS, LINEAR_POSITIONS, Shader.TileMode.CLAMP);
        this.linearPaint.setShader(shader);
        canvas.save();
        canvas.concat(padding);
        canvas.drawRect(bounds, this.linearPaint);
        canvas.restore();
    }

    public Paint getBasePaint() {
        return this.basePaint;
    }

    public void setShadowColor(int shadowColor) {
        // Alphas 68, 20 and 0 out of 255 give the dark, medium and fully transparent stops;
        // basePaint uses the dark one.
        this.darkColor = ColorUtils.setAlphaComponent(shadowColor, 68);
        this.mediumColor = ColorUtils.setAlphaComponent(shadowColor, 20);
        this.lightColor = ColorUtils.setAlphaComponent(shadowColor, 0);
        this.basePaint.setColor(this.darkColor);
    }
}
