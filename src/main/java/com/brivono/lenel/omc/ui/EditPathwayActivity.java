/*
 * Edits one stored pathway, building on the reader-selection screen from SelectReadersActivity.
 * loadReaders looks up the pathway given by BUNDLE_PATHWAY_ID and copies its name, readers,
 * location and timeout into the inherited fields; onStart closes the screen if none was found.
 * Readers are changed through DragAndDropReaderActivity, whose returned list replaces readers.
 * Saving in onNextClicked validates the fields, removes the stored pathway, inserts a rebuilt one
 * at the same index and re-adds its geofence. Closing with unsaved changes asks the user first.
 */
package com.brivono.lenel.omc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brivono.lenel.omc.R;

import app.database.RequestEntry;
import app.geofence.GeofenceManager;
import app.notification.DeviceNameCache;
import app.notification.FavouriteReader;
import app.notification.NotificationHelper;
import app.readers.SelectReadersActivity;
import dialogs.DialogHelper;
import com.brivono.lenel.omc.manager.PathwayManager;
import device.IndexedCallback;
import logging2.OmcLog;

import java.util.ArrayList;

public class EditPathwayActivity extends SelectReadersActivity implements IndexedCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		OmcLog.debug(getClass(), "onCreate", "onCreate");
	}

	@Override
	public void loadReaders() {
		// The base load runs first, so the assignments below overwrite what it set.
		super.loadReaders();
		if (getIntent().hasExtra("BUNDLE_PATHWAY_ID")) {
			String pathwayId = getIntent().getStringExtra("BUNDLE_PATHWAY_ID");
			RequestEntry requestEntry = PathwayManager.getInstance().getPathwayById(pathwayId);
			currentSite = requestEntry;
			if(requestEntry != null) {
				// A copy, so changes to readers leave the stored entries intact until a save.
				// hasUnsavedChanges depends on this when it compares the two lists.
				readers = new ArrayList<>(currentSite.entries);
				selectedLocation =  currentSite.callback;
				// Picks the timeout option equal to the stored timestamp. If no option matches,
				// both indices keep their previous values.
				for (int i = 0; i < timeoutValues.length; i++) {
					if (timeoutValues[i] == currentSite.timestamp.longValue()) {
						selectedTimeoutIndex = i;
						pendingTimeoutIndex = i;
						break;
					}
				}
			}
		}
	}

	@Override
	public void addMoreReaders(View v) {
		super.addMoreReaders(v);

		// Passing the current readers makes DragAndDropReaderActivity return the edited list
		// through setResult instead of going on to pathway creation.
		Intent intent = new Intent(v.getContext(), DragAndDropReaderActivity.class);
		intent.putExtra("BUNDLE_FAVORITE_READERS_LIST", readers);
		startActivityForResult(intent, 2346);
	}

	@Override
	public void onViewsBound() {
		super.onViewsBound();

		if (currentSite != null) {
			searchField.setText(currentSite.name);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result without the reader list, for example when the drag screen is closed, keeps
		// readers but still refreshes the adapter.
		if (requestCode == 2346) {
			if (data != null && data.hasExtra("BUNDLE_FAVORITE_READERS_LIST")) {
				ArrayList<FavouriteReader> favouriteReaders = (ArrayList<FavouriteReader>) data.getSerializableExtra("BUNDLE_FAVORITE_READERS_LIST");
				readers = new ArrayList<FavouriteReader>(favouriteReaders);
			}

			refreshAdapter();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		OmcLog.debug(getClass(), "onStart", "onStart");

		// The listener is detached while the stored value is set, so this programmatic change does
		// not trigger it. The screen closes if the pathway id matched no stored pathway.
		if (currentSite == null) {
			finish();
			return;
		}
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(currentSite.sent);
		checkBox.setOnCheckedChangeListener(checkChangeListener);

		// Exactly one of the two location views is shown, depending on whether a location is set.
		if (selectedLocation != null) {
			locationSetView.setVisibility(View.VISIBLE);
			emptyLocationView.setVisibility(View.GONE);
		}
		else {
			locationSetView.setVisibility(View.GONE);
			emptyLocationView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onCloseClicked(final View v) {
		// Negative closes the screen and discards the edits. The other button runs the full save
		// in onNextClicked, which keeps the screen open if validation fails.
		if (hasUnsavedChanges()) {
			DialogHelper.showChoice(this,
					getResources().getString(R.string.close_without_saving_title),
					getResources().getString(R.string.close_without_saving_description),
					getResources().getString(R.string.ok),
					getResources().getString(R.string.no_thanks),
					new DialogHelper.ButtonCallback() {
						@Override
						public void onButtonClicked(DialogHelper.ButtonType button) {
							if (button == DialogHelper.ButtonType.Negative) {
								EditPathwayActivity.super.onCloseClicked(v);
							}
							else {
								onNextClicked();
							}
						}
					});
		}
		else {
			super.onCloseClicked(v);
		}
	}

	/**
	 * Reports a change at the first field that differs, checked in this order: name (trimmed,
	 * case-insensitive), timeout, whether a location is set, its subtitle and detail, then
	 * readers. A candidate entry is built from the screen state so the same values a save would
	 * store are compared. For example, a stored name of "Lobby" and a typed " lobby " count as
	 * unchanged. The location title is not compared.
	 */
	private boolean hasUnsavedChanges() {
		boolean unsavedChanges = false;

		String trimmedName = searchField.getText().toString().trim();
		if (!currentSite.name.equalsIgnoreCase(trimmedName)) {
			unsavedChanges = true;
		}
		else {
			RequestEntry entry = new RequestEntry(
					trimmedName,
					readers,
					Long.valueOf(timeoutValues[selectedTimeoutIndex]),
					selectedLocation,
					(selectedLocation != null) ? selectedLocation.title : "");

			// Unsaved changes to the timeout.
			if (currentSite.timestamp.longValue() != entry.timestamp.longValue()) {
				unsavedChanges = true;
			}
			// Unsaved changes to location.
			else if (currentSite.callback == null && entry.callback != null) {
				unsavedChanges = true;
			}
			else if (currentSite.callback != null && entry.callback == null) {
				unsavedChanges = true;
			}
			else if (currentSite.callback != null &&
					(!currentSite.callback.subtitle.equalsIgnoreCase(entry.callback.subtitle) ||
					 !currentSite.callback.detail.equalsIgnoreCase(entry.callback.detail))) {
				unsavedChanges = true;
			}
			// Unsaved changes to readers.
			else if (!sameReaders(currentSite.entries, entry.entries)) {
				unsavedChanges = true;
			}
		}

		return unsavedChanges;
	}

	/**
	 * Order-sensitive comparison by serial number. Two null lists match, and a single null list
	 * does not. Sizes must be equal before elements are compared, so [A, B] against [B, A] differs
	 * at index 0.
	 */
	private boolean sameReaders(ArrayList<FavouriteReader> list1, ArrayList<FavouriteReader> list2) {
		boolean matched = true;
		if (list1 == null && list2 == null) {
			// Matched.
		}
		else if (list1 == null || list2 == null) {
			matched = false;
		}
		else {
			if (list1.size() != list2.size()) {
				matched = false;
			}
			else {
				for (int i = 0; i < list1.size(); i++) {
					FavouriteReader fav1 = list1.get(i);
					FavouriteReader fav2 = list2.get(i);
					if (fav1.serialNumber != fav2.serialNumber) {
						matched = false;
					}
				}
			}
		}
		return matched;
	}

	/**
	 * Validates name field and reader selection.
	 */
	@Override
	public void onNextClicked() {
		super.onNextClicked();

		String trimmedName = searchField.getText().toString().trim();

		if (TextUtils.isEmpty(trimmedName)) {
			DialogHelper.showMessage(EditPathwayActivity.this, getResources().getString(R.string.no_pathway_name), getResources().getString(R.string.ok), null);
			return;
		}

		// A name used by another pathway is rejected, but keeping this pathway's own name in any
		// letter case passes.
		if (PathwayManager.getInstance().hasPathwayNamed(trimmedName) && !trimmedName.equalsIgnoreCase(currentSite.name)) {
			// Name in use.
			DialogHelper.showMessage(EditPathwayActivity.this, String.format(getResources().getString(R.string.pathway_name_reuse), trimmedName),
					getResources().getString(R.string.ok),
					null);
			return;
		}

		// The list must be non-empty because the checks below read readers.get(0).
		if (readers.isEmpty()) {
			DialogHelper.showMessage(EditPathwayActivity.this, String.format(getResources().getString(R.string.no_included_readers)),
					getResources().getString(R.string.ok),
					null);

			return;
		}

		// Another pathway already starts with this reader.
		RequestEntry pathwayFound = PathwayManager.getInstance().findPathwayByIdentifier(((FavouriteReader) readers.get(0)).getSerialNumber());
		// Matches are told apart by sessionToken, so finding this same pathway by its first reader
		// is allowed.
		if (pathwayFound != null && !pathwayFound.sessionToken.equalsIgnoreCase(currentSite.sessionToken)) {
				DialogHelper.showMessage(EditPathwayActivity.this,
						String.format(getResources().getString(R.string.pathway_top_reader_reuse), DeviceNameCache.getInstance().getName(((FavouriteReader) readers.get(0)).getSerialNumber(), ((FavouriteReader) readers.get(0)).getDeviceName())),
						getResources().getString(R.string.ok), null);
			return;
		}
		// Another pathway is already the default one.
		RequestEntry defaultPathway = PathwayManager.getInstance().getDefaultPathway();
		// Making this pathway the default is refused while another pathway is the default.
		if(checkBox.isChecked() && defaultPathway != null && !defaultPathway.sessionToken.equalsIgnoreCase(currentSite.sessionToken)) {
				DialogHelper.showMessage(EditPathwayActivity.this,
						getResources().getString(R.string.pathway_display_on_guide),
						getResources().getString(R.string.ok), null);
			return;
		}

		//update the pathway
		int position =  PathwayManager.getInstance().getPathways().indexOf(currentSite);
		// The position is read before removal so the rebuilt entry goes back where the old one
		// stood, which keeps list order. The old notification is dismissed because its entry is
		// being replaced.
		NotificationHelper.getInstance(this).dismissPathway(currentSite);
		PathwayManager.getInstance().removePathway(currentSite);
		RequestEntry newEntry = new RequestEntry(
				trimmedName,
				readers,
				Long.valueOf(timeoutValues[selectedTimeoutIndex]),
				selectedLocation,
				(selectedLocation != null) ? selectedLocation.title : "");
		// The checkbox is stored in the sent flag, which onStart reads back into the checkbox.
		newEntry.sent = checkBox.isChecked();
		PathwayManager.getInstance().insertPathway(newEntry, position);
		// A geofence is added only when a location was chosen, keyed by the new entry's
		// sessionToken.
		if (newEntry.callback != null) {
			GeofenceManager.addGeofence(this, newEntry.sessionToken, newEntry.callback.subtitle, newEntry.callback.detail);
		}

		// RESULT_OK tells the caller the pathway was saved.
		setResult(RESULT_OK);
		finish();
	}
}
