package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * The app's simple alert dialogs: a message with one button, or a choice between a positive and a
 * negative button. The pressed button is reported to the optional callback; a null callback just
 * closes the dialog. Texts come as strings or as string resource ids.
 */
public final class DialogHelper {

    public enum ButtonType {
        Positive,
        Negative
    }

    /**
     * Told which button closed the dialog.
     */
    public interface ButtonCallback {
        void onButtonClicked(ButtonType buttonType);
    }

    private DialogHelper() {
    }

    /**
     * Builds and shows the dialog. An empty title shows none; a null negative text shows only the
     * positive button. The dialog can only be left through its buttons.
     */
    private static AlertDialog build(Context context, String title, String message, String positive, String negative, final ButtonCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positive != null ? positive : context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onButtonClicked(ButtonType.Positive);
                }
            }
        });
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onButtonClicked(ButtonType.Negative);
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /** Title, message and two buttons. */
    public static AlertDialog showDialog(Context context, String title, String message, String positive, String negative, ButtonCallback callback) {
        return build(context, title, message, positive, negative, callback);
    }

    /** Title, message and one button. */
    public static AlertDialog showDialog(Context context, String title, String message, String button, ButtonCallback callback) {
        return build(context, title, message, button, null, callback);
    }

    /** Title and message from resources, with an OK button. */
    public static AlertDialog showDialog(Context context, int title, int message, ButtonCallback callback) {
        return build(context, context.getString(title), context.getString(message), null, null, callback);
    }

    /** Title, message and two buttons, all from resources. */
    public static AlertDialog show(Context context, int title, int message, int positive, int negative, ButtonCallback callback) {
        return build(context, context.getString(title), context.getString(message), context.getString(positive), context.getString(negative), callback);
    }

    /** Same as {@link #show(Context, int, int, int, int, ButtonCallback)}. */
    public static AlertDialog showChoiceDialog(Context context, int title, int message, int positive, int negative, ButtonCallback callback) {
        return show(context, title, message, positive, negative, callback);
    }

    /** Title, message and two buttons. */
    public static AlertDialog showChoice(Context context, String title, String message, String positive, String negative, ButtonCallback callback) {
        return build(context, title, message, positive, negative, callback);
    }

    /** Title, message and two buttons. */
    public static AlertDialog showConfirmation(Context context, String title, String message, String positive, String negative, ButtonCallback callback) {
        return build(context, title, message, positive, negative, callback);
    }

    /** Title, message and two buttons. */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, String positive, String negative, ButtonCallback callback) {
        return build(context, title, message, positive, negative, callback);
    }

    /** A message without title and one button. */
    public static AlertDialog showConfirmDialog(Context context, String message, String button, ButtonCallback callback) {
        return build(context, null, message, button, null, callback);
    }

    /** Title, message and one button. */
    public static AlertDialog showConfirmationDialog(Context context, String title, String message, String button, ButtonCallback callback) {
        return build(context, title, message, button, null, callback);
    }

    /** A message without title and one button. */
    public static AlertDialog showMessage(Context context, String message, String button, ButtonCallback callback) {
        return build(context, null, message, button, null, callback);
    }

    /** A message without title and one button. */
    public static AlertDialog showAlert(Context context, String message, String button, ButtonCallback callback) {
        return build(context, null, message, button, null, callback);
    }

    /** Title and message with an OK button. */
    public static AlertDialog showMessageDialog(Context context, String title, String message, ButtonCallback callback) {
        return build(context, title, message, null, null, callback);
    }

    /** Title, message and one button. */
    public static AlertDialog showMessageWithButton(Context context, String title, String message, String button, ButtonCallback callback) {
        return build(context, title, message, button, null, callback);
    }

    /** Title, message and one button. */
    public static AlertDialog showInfoDialog(Context context, String title, String message, String button, ButtonCallback callback) {
        return build(context, title, message, button, null, callback);
    }
}
