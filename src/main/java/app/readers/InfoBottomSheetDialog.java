/*
 * Shows a bottom sheet with a title that, when tapped, opens a full message dialog through
 * DialogHelper and closes the sheet. Callers set the text with setTitleAndMessage before the sheet
 * is built, because setupDialog copies the title into the view and the tap handler reads title and
 * message when it runs. A static currentInstance points at the sheet once setupDialog has run and
 * is cleared on dismissal, while dismiss also clears the static pendingError. onCreateDialog
 * installs a show listener that makes the sheet container's background transparent.
 */
package app.readers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dialogs.DialogHelper;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brivono.fs.trframework.FrameworkError;

public class InfoBottomSheetDialog extends BottomSheetDialogFragment {
	private String title;

	private String message;

	public static BottomSheetDialogFragment currentInstance = null;

	TextView titleView;

	View rootView;

	public static FrameworkError pendingError;

	/**
	 * Casts to BottomSheetDialog, so it expects the dialog built in onCreateDialog; if the view is
	 * not found the background is left as it is.
	 */
	private void makeBackgroundTransparent(DialogInterface dialogInterface) {
		if (dialogInterface != null) {
			View bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(2131362053);
			if (bottomSheet != null) {
				bottomSheet.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	public void dismiss() {
		super.dismiss();
		// Clears both statics after the parent dismissal, so the next sheet starts with no pending
		// error and no registered instance.
		InfoBottomSheetDialog.pendingError = null;
		currentInstance = null;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		super.onDismiss(dialogInterface);
		// Clears the static reference only while it still points at this sheet, so a newer sheet
		// that has registered itself is not forgotten.
		if (currentInstance == this) {
			currentInstance = null;
		}
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				InfoBottomSheetDialog.this.makeBackgroundTransparent(dialog);
			}
		});
		return dialog;
	}

	public void setTitleAndMessage(String title, String message) {
		this.title = title;
		this.message = message;
	}

	public void setupDialog(Dialog dialog, int style) {
		this.rootView = View.inflate(this.getContext(), 2131558585, null);
		dialog.setContentView(this.rootView);
		this.getDialog().getWindow().setDimAmount(0.0F);
		RelativeLayout relativeLayout = (RelativeLayout) this.rootView.findViewById(2131362353);
		this.titleView = (TextView) this.rootView.findViewById(2131362718);
		this.titleView.setText(this.title);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message dialog needs an Activity, so a tap on a detached sheet does nothing
				// and the sheet stays open.
				if (InfoBottomSheetDialog.this.getActivity() != null) {
					DialogHelper.showMessageWithButton(InfoBottomSheetDialog.this.getActivity(), InfoBottomSheetDialog.this.title, InfoBottomSheetDialog.this.message, InfoBottomSheetDialog.this.getResources().getString(2131820734), null);
					InfoBottomSheetDialog.currentInstance = null;
					InfoBottomSheetDialog.this.dismiss();
				}
			}
		});
		View closeButton = this.rootView.findViewById(2131361982);
		closeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				InfoBottomSheetDialog.this.dismiss();
			}
		});
		// Registers this sheet as the current one before the parent setup runs.
		currentInstance = this;
		super.setupDialog(dialog, style);
	}
}
