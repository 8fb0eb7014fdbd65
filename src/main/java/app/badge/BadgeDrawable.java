/*
 * Draws a red circle with centered bold white text on top of the drawer arrow that the superclass
 * paints. setBadgeText stores the text and requests a redraw; draw paints the arrow first, then
 * places the badge using the current bounds.
 */
package app.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.Objects;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

public final class BadgeDrawable extends DrawerArrowDrawable {
    public static final Companion Companion = new Companion();
    private final Context context;
    private final Paint textPaint;
    private String badgeText;
    private boolean visible;
    private final Paint circlePaint;

    public BadgeDrawable(Context context) {
        super(context);

        this.context = context;
        circlePaint = new Paint();
        textPaint = new Paint();

        circlePaint.setColor(Color.RED);
        circlePaint.setAntiAlias(true);

        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is fixed once from the intrinsic height, e.g. 24 gives 7.2; later changes to
        // the bounds do not rescale it.
        textPaint.setTextSize(getIntrinsicHeight() * 0.3F);

        visible = true;
    }

    public final void setBadgeText(String text) {
        // Objects.equals treats two nulls as equal, so setting the same text again, including
        // null, skips the redraw.
        if (!Objects.equals(badgeText, text)) {
            badgeText = text;

            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (visible) {
            if (badgeText != null) {
                String str = badgeText;

                if (str != null && str.length() != 0) {
                    Rect bounds = getBounds();

                    // For 100x100 bounds the circle is centered at (85, 15) with radius 30, so
                    // part of it falls outside the bounds.
                    float circleCenterX = bounds.width() * 0.85F;
                    float cy = bounds.height() * 0.15F;
                    float radius = bounds.width() * 0.3F;

                    canvas.drawCircle(circleCenterX, cy, radius, circlePaint);

                    Rect textBounds = new Rect();
                    textPaint.getTextBounds(badgeText, 0, badgeText.length(), textBounds);

                    // Center alignment sets x; the baseline is dropped by half the text height,
                    // using integer division, so the glyphs sit roughly centered on the circle.
                    canvas.drawText(badgeText, circleCenterX, cy + textBounds.height() / 2, textPaint);
                }
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
