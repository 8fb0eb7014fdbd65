// Stand-in for the UU framework's UUClearableEditText (uu.framework.ui.widgets), a library no
// registry serves: an EditText that clears its text when the clear icon at its end is tapped.
// Only what the app's layouts and screens use.
package uu.framework.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class UUClearableEditText extends AppCompatEditText {

    public UUClearableEditText(Context context) {
        super(context);
    }

    public UUClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UUClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A tap on the end compound drawable (the clear icon), when one is set, empties the field.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null) {
            int iconStart = getWidth() - getPaddingEnd() - getCompoundDrawablesRelative()[2].getIntrinsicWidth();
            if (event.getX() >= iconStart) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
