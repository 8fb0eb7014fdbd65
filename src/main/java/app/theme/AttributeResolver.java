package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.resources.TextAppearance;

/**
 * Utility methods for resolving specific attribute types
 * from themed version of {@link TypedArray}.
 *
 */
public abstract class AttributeResolver {

    /**
     * Returns {@link ColorStateList} from an attribute value.
     */
    public static ColorStateList resolveColorStateList(Context context, TypedArray array, int type) {
        // An absent attribute falls through to the array's own lookup, which returns null for an
        // index with no value.
        if (!array.hasValue(type)) {
            return array.getColorStateList(type);
        }
        int resourceId = array.getResourceId(type, 0);
        ColorStateList list;
        // A referenced resource is loaded through AppCompatResources first. An inline value (id 0) or
        // a null result falls back to the array.
        if (resourceId != 0 && (list = AppCompatResources.getColorStateList(context, resourceId)) != null) {
            return list;
        }
        return array.getColorStateList(type);
    }

    /**
     * Returns {@link ColorStateList} from an attribute value.
     */
    public static ColorStateList resolveColorStateListCompat(Context context, TintTypedArray array, int type) {
        // This follows the same order as resolveColorStateList, but for TintTypedArray.
        if (!array.hasValue(type)) {
            return array.getColorStateList(type);
        }
        int resourceId = array.getResourceId(type, 0);
        ColorStateList list;
        if (resourceId != 0 && (list = AppCompatResources.getColorStateList(context, resourceId)) != null) {
            return list;
        }
        return array.getColorStateList(type);
    }

    /**
     * Returns a dimension in pixels from an attribute value, resolving theme attribute references.
     */
    public static int resolveDimensionPixelSize(Context context, TypedArray array, int type, int typedAttributeResId) {
        TypedValue typedValue = new TypedValue();
        // type 2 is a reference to a theme attribute
        if (array.getValue(type, typedValue) && typedValue.type == 2) {
            // For an attribute reference, data holds the attribute id, which is looked up in the
            // current theme.
            TypedArray themed = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
            // typedAttributeResId is the default pixel size in both branches, not a resource id.
            // The size is read before the themed array is recycled.
            int size = themed.getDimensionPixelSize(0, typedAttributeResId);
            themed.recycle();
            return size;
        }
        return array.getDimensionPixelSize(type, typedAttributeResId);
    }

    /**
     * Returns {@link Drawable} from an attribute value.
     */
    public static Drawable resolveDrawable(Context context, TypedArray array, int type) {
        if (!array.hasValue(type)) {
            return array.getDrawable(type);
        }
        int resourceId = array.getResourceId(type, 0);
        Drawable drawable;
        // A referenced drawable goes through AppCompatResources, falling back to the array when the
        // id is 0 or the result is null.
        if (resourceId != 0 && (drawable = AppCompatResources.getDrawable(context, resourceId)) != null) {
            return drawable;
        }
        return array.getDrawable(type);
    }

    /*
     * Returns the given index if the array has a value there, else the fallback index.
     */
    static int pickIndexIfPresent(TypedArray array, int type, int fallback) {
        if (array.hasValue(type)) {
            return type;
        }
        return fallback;
    }




    /**
     * Returns text style from android:attr/textAppearance style attribute.
     */
    public static TextAppearance resolveTextAppearance(Context context, TypedArray array, int textAppearance) {
        if (array.hasValue(textAppearance)) {
            int resourceId = array.getResourceId(textAppearance, 0);
            // Returns null when the attribute is missing or is not a resource reference.
            TextAppearance text = resourceId != 0 ? new TextAppearance(context, resourceId) : null;
            return text;
        }
        return null;
    }

    public static boolean isLargeFontScale(Context context) {
        Resources r = context.getResources();
        float scale;
        // Both thresholds are inclusive, so a scale of 2.0 counts as both large and extra large.
        if ((scale = r.getConfiguration().fontScale) >= 1.30f) {
            return true;
        }
        return false;
    }

    public static boolean isExtraLargeFontScale(Context context) {
        Resources r = context.getResources();
        float scale;
        if ((scale = r.getConfiguration().fontScale) >= 2.00f) {
            return true;
        }
        return false;
    }

}
