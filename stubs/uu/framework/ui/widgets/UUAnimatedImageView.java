// Stand-in for the UU framework's UUAnimatedImageView (uu.framework.ui.widgets), a library no
// registry serves: an ImageView that starts and stops its drawable's animation. Only what the
// app's error screen uses.
package uu.framework.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class UUAnimatedImageView extends AppCompatImageView {

    public UUAnimatedImageView(Context context) {
        super(context);
    }

    public UUAnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the drawable's animation, when the drawable is animatable. */
    public void startAnimating() {
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    /** Stops the drawable's animation, when the drawable is animatable. */
    public void stopAnimating() {
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }
}
