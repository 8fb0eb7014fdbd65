/*
 * Builds dialogs for the authentication flow and logs each one through AuthFramework. The error
 * dialog is shown at once with an "ok" button that dismisses it. The progress dialog is inflated
 * through data binding, given its message, made non-cancellable and returned without being shown.
 */
package app.auth.ual;

import kotlin.jvm.internal.Intrinsics;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import databinding.FwCustomProgressBarBinding;

public abstract class DialogHelper {
    public static final void showErrorDialog(Context context, String message) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(message, "message");
        AuthFramework.INSTANCE.log("Showing Error Dialog.");
        // The dialog is shown at once; its only button closes it through dismiss and takes no
        // further action.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("ok", (DialogInterface dialog, int which) -> dismiss(dialog, which)).show();
    }

    public static final Dialog createProgressDialog(Context context, String message) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(message, "message");
        AuthFramework.INSTANCE.log("Creating custom progressbar.");

        // Inflated with no parent, so the root view gets its layout only when setContentView
        // attaches it to the dialog.
        ViewDataBinding inflated = DataBindingUtil.inflate(LayoutInflater.from(context), ResourceIds.progressLayout, null, false);
        Intrinsics.checkNotNullExpressionValue(inflated, "inflate(...)");
        // The cast relies on progressLayout producing FwCustomProgressBarBinding; any other
        // binding type throws ClassCastException here.
        FwCustomProgressBarBinding binding = (FwCustomProgressBarBinding) inflated;
        Dialog dialog = new Dialog(context);
        dialog.setContentView(binding.getRoot());

        binding.messageText.setText(message);
        // Back presses and outside taps do not close it, so the caller must both show it and
        // dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    private static final void dismiss(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
