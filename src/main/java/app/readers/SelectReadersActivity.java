/*
 * Base screen for choosing readers, a location and a timeout before submitting. onCreate builds
 * localized minute labels, then calls loadReaders, bindViews and onViewsBound in that order, so
 * subclasses fill the shared readers list before the adapter wraps it. The submit button is
 * enabled only while the search text is non-blank and readers is non-empty, rechecked on each text
 * change, on start and after a removal. onIndexedResult asks for confirmation before removing a
 * reader by index. The location is picked in a separate activity under request code 2345 and comes
 * back as a serializable extra, while the timeout is picked from a single-choice dialog.
 */
package app.readers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.RequestEntry;
import device.IndexedCallback;
import dialogs.DialogHelper;
import app.notification.DeviceNameCache;
import app.notification.FavouriteReader;
import app.reader.ReaderInfo;
import app.reader2.NumberedReaderAdapter;

import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.ui.BaseLocationActivity;
import com.brivono.lenel.omc.ui.UpdatedSetLocationActivity;

import logging2.OmcLog;

import java.util.ArrayList;

public abstract class SelectReadersActivity extends BaseLocationActivity implements IndexedCallback
{
	public CheckBox checkBox;

	protected EditText searchField;

	private RecyclerView readerList;

	private NumberedReaderAdapter adapter;

	private Button submitButton;

	/**
	 * Attached to the submit button only while it is enabled; disableSubmit detaches it so taps do
	 * nothing.
	 */
	private View.OnClickListener nextClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			onNextClicked();
		}
	};

	/**
	 * Hands every check change to the onReaderCheckChanged hook.
	 */
	public CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			onReaderCheckChanged(buttonView, isChecked);
		}
	};

	protected ReaderInfo selectedLocation;

	protected View locationSetView;

	protected View emptyLocationView;

	protected RequestEntry currentSite;

	/**
	 * The adapter is built around this list, so any change must be followed by refreshAdapter for
	 * the screen to show it.
	 */
	protected ArrayList readers = new ArrayList();

	/**
	 * Empty until onCreate fills it with one label per minute value, so updateTimeoutLabel can
	 * only run after that.
	 */
	private String[] timeoutOptions = new String[0];

	/**
	 * Holds the same values, in the same order, as the labels built in onCreate, so an index into
	 * timeoutOptions picks the minutes here; for example, index 4 is 15 minutes.
	 */
	protected int[] timeoutValues = new int[]{1, 2, 5, 10, 15, 20, 25, 30};

	protected int selectedTimeoutIndex = 4;

	/**
	 * Holds the choice inside the timeout dialog until OK copies it to selectedTimeoutIndex.
	 */
	protected int pendingTimeoutIndex = 4;

	private TextView timeoutLabel;

	/**
	 * Trims first, so whitespace-only input such as two spaces counts as empty and keeps submit
	 * disabled.
	 */
	private void updateSubmitButton() {
		String query = this.searchField.getText().toString().trim();
		if (query.isEmpty() || this.readers.isEmpty()) {
			this.disableSubmit();
		} else {
			this.enableSubmit();
		}

	}

	/**
	 * Wraps readers in the adapter and shows the current timeout label, so loadReaders and the
	 * label building in onCreate must come first; it also focuses the search field and forces the
	 * soft keyboard visible once the field has focus.
	 */
	private void bindViews() {
		this.checkBox = (CheckBox)this.findViewById(2131361964);
		this.searchField = (EditText)this.findViewById(2131362103);
		this.searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					SelectReadersActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}

			}
		});
		this.searchField.requestFocus();
		this.searchField.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				SelectReadersActivity.this.updateSubmitButton();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		this.readerList = (RecyclerView)this.findViewById(2131362416);
		// 1 is LinearLayoutManager.VERTICAL, and false keeps the normal top-to-bottom order.
		this.readerList.setLayoutManager(new LinearLayoutManager(this, 1, false));
		this.adapter = new NumberedReaderAdapter(this, this.readers);
		this.readerList.setAdapter(this.adapter);
		this.timeoutLabel = (TextView)this.findViewById(2131362747);
		this.updateTimeoutLabel();
		this.locationSetView = this.findViewById(2131362271);
		this.emptyLocationView = this.findViewById(2131362558);
		this.submitButton = (Button)this.findViewById(2131361949);
	}

	/**
	 * Reverses what a successful location result does: it drops the selection and swaps the
	 * location row back to the empty placeholder.
	 */
	private void clearLocation() {
		this.selectedLocation = null;
		this.locationSetView.setVisibility(View.GONE);
		this.emptyLocationView.setVisibility(View.VISIBLE);
	}

	private void updateTimeoutLabel() {
		this.timeoutLabel.setText(String.valueOf(this.timeoutOptions[this.selectedTimeoutIndex]));
	}

	public void addMoreReaders(View v) {

    }

	/**
	 * Builds a new adapter instead of notifying the old one, so the whole list redraws after
	 * readers changes.
	 */
	protected void refreshAdapter() {
		this.adapter = new NumberedReaderAdapter(this, this.readers);
		this.readerList.setAdapter(this.adapter);
	}

	@Override
	public void onIndexedResult(final int index, FavouriteReader reader) {
		// The name shown comes from DeviceNameCache, looked up by the reader's serial number with
		// its device name as the second argument.
		Object[] formatArgs = new Object[]{DeviceNameCache.getInstance().getName(reader.getSerialNumber(), reader.getDeviceName())};
		String message = String.format(this.getResources().getString(2131821041), formatArgs);
		DialogHelper.showConfirmation(this, "", message, this.getResources().getString(2131821173), this.getResources().getString(2131820961), new DialogHelper.ButtonCallback() {
			public void onButtonClicked(DialogHelper.ButtonType which) {
				if(which == DialogHelper.ButtonType.Positive) {
					// index is captured when the dialog opens and the removal happens only on the
					// positive button; after it the list is rebuilt and submit rechecked, so
					// removing the last reader disables submit.
					SelectReadersActivity.this.readers.remove(index);
					SelectReadersActivity.this.refreshAdapter();
					SelectReadersActivity.this.updateSubmitButton();
				}

			}
		});
	}

	/**
	 * Greys the button to half opacity and drops its listener rather than calling setEnabled.
	 */
	public void disableSubmit() {
		this.submitButton.setOnClickListener(null);
		this.submitButton.setAlpha(0.5F);
	}

	public void enableSubmit() {
		this.submitButton.setOnClickListener(this.nextClickListener);
		this.submitButton.setAlpha(1.0F);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results for the location request code are taken, and they show the
		// location row in place of the placeholder.
		if(resultCode == RESULT_OK && requestCode == 2345) {
			this.selectedLocation = (ReaderInfo)data.getSerializableExtra("LOCATION_CELL");
			this.locationSetView.setVisibility(View.VISIBLE);
			this.emptyLocationView.setVisibility(View.GONE);
		}

	}

	public void onCloseClicked(View v) {
		this.onBackPressed();
		// Sets the transition animation for leaving the screen once back has been handled.
		this.overridePendingTransition(2130772002, 2130772000);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OmcLog.debug(this.getClass(), "onCreate", "onCreate");
		this.setContentView(2131558438);
		Resources res = this.getResources();
		// Same values and order as timeoutValues, so label i describes timeoutValues[i].
		Integer[] minuteValues = new Integer[]{1, 2, 5, 10, 15, 20, 25, 30};
		ArrayList labels = new ArrayList();
		for(int i = 0; i < minuteValues.length; ++i) {
			Integer val = minuteValues[i];
			String label;
			// A value of 1 uses one format string and all other values use a second one.
			if(val.intValue() == 1) {
				Object[] minText = new Object[]{val};
				 label = String.format(res.getString(2131820910), minText);
			} else {
				Object[] formatArgs = new Object[]{val};
				 label = String.format(res.getString(2131820911), formatArgs);
			}
			labels.add(label);
		}

		this.timeoutOptions = (String[])labels.toArray(new String[labels.size()]);
		this.loadReaders();
		this.bindViews();
		this.onViewsBound();
	}

	protected void onStart() {
		super.onStart();
		OmcLog.debug(this.getClass(), "onStart", "onStart");
		// Rechecks submit state each time the screen becomes visible.
		this.updateSubmitButton();
		// Rejects input that contains anything other than letters, digits or whitespace.
		InputFilter filter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// An empty source is a deletion, which is always passed through.
				if(source.equals("")) {
					return source;
				} else {
					for(int i = 0; i < source.length(); ++i) {
						char c = source.charAt(i);
						if(!Character.isWhitespace(c) && !Character.isLetterOrDigit(c)) {
							// One disallowed character rejects the whole inserted chunk; for
							// example, pasting "ab-c" inserts nothing.
							return "";
						}
					}

					return source;
				}
			}
		};
		// setFilters replaces any filters already on the field, leaving this one as the only
		// filter.
		this.searchField.setFilters(new InputFilter[]{filter});
	}

	/**
	 * Hook for subclasses to fill readers; it runs before bindViews, so the adapter is built on
	 * the loaded list.
	 */
	public void loadReaders() {

    }

	/**
	 * Runs when the submit button is tapped while enabled.
	 */
	public void onNextClicked() {

    }

	public void onReaderCheckChanged(CompoundButton buttonView, boolean isChecked) {

    }

	/**
	 * Called once every view has been bound, the last step of onCreate.
	 */
	public void onViewsBound() {

    }

	public void removeLocationClicked(View v) {
		this.clearLocation();
	}

	public void selectLocation(View v) {
		String currentToken = this.currentSite == null?"":this.currentSite.sessionToken;
		RequestEntry activePathway = PathwayManager.getInstance().getActivePathway();
		// Refuses to open the picker while no location is chosen and an active pathway's session
		// token differs, case-insensitively, from the current site's; with a location already
		// chosen the picker always opens, preloaded with it.
		if(this.selectedLocation == null && activePathway != null && !currentToken.equalsIgnoreCase(activePathway.sessionToken)) {
			DialogHelper.showMessage(this, this.getResources().getString(2131821040), this.getResources().getString(2131820986), null);
		} else {
			Intent intent = new Intent(this, UpdatedSetLocationActivity.class);
			if(this.selectedLocation != null) {
				intent.putExtra("LOCATION_CELL", this.selectedLocation);
			}

			// The request code must match the one checked in onActivityResult.
			this.startActivityForResult(intent, 2345);
		}

	}

	public void selectTimeout(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(v.getContext(), 2131886381));
		Resources res = this.getResources();
		builder.setTitle(res.getString(2131821100));
		// Starts the dialog from the confirmed choice, so a choice from an earlier cancelled
		// dialog does not carry over.
		this.pendingTimeoutIndex = this.selectedTimeoutIndex;
		builder.setSingleChoiceItems(this.timeoutOptions, this.selectedTimeoutIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SelectReadersActivity.this.pendingTimeoutIndex = which;
			}
		});
		builder.setPositiveButton(res.getString(2131821109), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SelectReadersActivity.this.selectedTimeoutIndex = SelectReadersActivity.this.pendingTimeoutIndex;
				SelectReadersActivity.this.updateTimeoutLabel();
			}
		});
		// Cancel closes without touching selectedTimeoutIndex.
		builder.setNegativeButton(res.getString(2131820628), (DialogInterface.OnClickListener) null);
		AlertDialog dialog = builder.create();
		// Only the two buttons can close the dialog, so every exit goes through OK or Cancel.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
