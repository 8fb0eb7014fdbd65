/*
 * Keeps one shared door-open state machine for the selected device and reports every state change
 * to registered DoorDelegate listeners. openDoor moves lockedState to unLockingState and asks
 * DoorScanManager to open the device. The reply arrives in onOpenComplete, which updates scan
 * state, notifies the delegates or the PathwayManager counter, and returns the door to
 * lockedState. cancelDoorOpen moves unLockingState to cancellingState, and the door ends in
 * lockedState when the framework's cancel callback fires. Every finished attempt ends by reloading
 * doors in DoorScanManager.
 */
package com.brivono.lenel.omc.manager;

import com.brivono.fs.trframework.FrameworkError;
import com.brivono.fs.trframework.TrErrorCode;
import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;

import device.DeviceSecurity;

import app.framework.DeviceInfo;
import app.framework.ErrorState;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import logging2.OmcLog;

import app.notification.CounterStore;

import utils.AppUtils;

import java.util.ArrayList;

public class DoorManager {
	/**
	 * Package-private callback that hands the scan manager's open result back to onOpenComplete.
	 */
	interface DoorOpenCallback {
		void onComplete(ErrorState errorState);
	}

	/**
	 * Only lockedState accepts setupDevice and openDoor; only unLockingState accepts
	 * cancelDoorOpen.
	 */
	public enum DoorState {
		lockedState,
		unLockingState,
		unLockedState,
		cancellingState
	}

	public interface DoorDelegate {
		void onLocked();
		void onUnlocking();
		void onCancelling();
		void onUnlocked();
		void onDoorOpened(DeviceInfo device);
		void onCancelComplete(DeviceInfo device);
		void onDoorOpenFailed(FrameworkError error, DeviceInfo device);
	}

    /**
     * Created eagerly when the class loads, so getInstance returns it without a null check.
     */
    static DoorManager instance = new DoorManager();
	private DoorState doorState = DoorManager.DoorState.lockedState;
	private DeviceInfo device;
	/**
	 * Raw list of DoorDelegate objects; entries are cast back when iterated.
	 */
	private ArrayList delegates = new ArrayList();

	public static DoorManager getInstance() {
		return instance;
	}

	public void setupDevice(DeviceInfo device) {
		// A new device is accepted only while the door is locked, so a door that is opening or
		// cancelling keeps its device.
		if (this.doorState != DoorState.lockedState) {
			OmcLog.debug(this.getClass(), "setupTRDevice", "doorState != DoorState.lockedState. return. Device: " + device.getDeviceName());
			return;
		}
		this.device = device;
		OmcLog.debug(this.getClass(), "setupTRDevice", "Device " + device.getDeviceName() + ". set to locked state.");
		// Sets lockedState again so that delegates get onLocked for the new device.
		setDoorState(DoorState.lockedState);
	}

	/**
	 * Duplicates are skipped by equals. A newly added delegate is told about an open or cancel
	 * already under way, but not about a locked or unlocked state.
	 */
	public void addDelegate(DoorDelegate callback) {
		for (Object _delegate : delegates) {
			if (((DoorDelegate) _delegate).equals(callback)) {
				return;
			}
		}
		delegates.add(callback);

		if (doorState == DoorState.unLockingState) {
			callback.onUnlocking();
		} else if (doorState == DoorState.cancellingState) {
			callback.onCancelling();
		}
	}

	public void removeDelegate(DoorDelegate callback) {
		delegates.remove(callback);
	}

	/**
	 * Stores the state and passes it to every delegate even when it equals the old state;
	 * cancelDoorOpen relies on this to re-broadcast.
	 */
	public void setDoorState(DoorState state) {
		doorState = state;
		OmcLog.debug(this.getClass(), "setDoorState", "Door state - set to " + doorState);
		for (Object _delegate : delegates) {
			DoorDelegate delegate = (DoorDelegate) _delegate;
			switch (state) {
				case lockedState:
					OmcLog.debug(this.getClass(), "setDoorState", "lockedState");
					delegate.onLocked();
					break;
				case unLockingState:
					OmcLog.debug(this.getClass(), "setDoorState", "unLockingState");
					delegate.onUnlocking();
					break;
				case unLockedState:
					OmcLog.debug(this.getClass(), "setDoorState", "unLockedState");
					delegate.onUnlocked();
					break;
				case cancellingState:
					OmcLog.debug(this.getClass(), "setDoorState", "cancellingState");
					delegate.onCancelling();
					break;
			}
		}
	}

	public void openDoor() {
		OmcLog.debug(this.getClass(), "OpenDoor_Flow", "Attempt to Open door");
		// A refused open still calls setDoorState(lockedState), so from unLockingState or
		// cancellingState the state is forced back to locked and delegates hear onLocked.
		if (device == null || doorState != DoorState.lockedState) {
			OmcLog.debug(this.getClass(), "OpenDoor_Flow", "Open door failed. Either device is null or the current state is not in locked state.");
			setDoorState(DoorState.lockedState);
			return;
		}
		setDoorState(DoorState.unLockingState);
		DoorScanManager.getInstance().requestDoorOpen(this.device, new DoorOpenCallback() {
			@Override
			public void onComplete(ErrorState errorState) {
				onOpenComplete(errorState);
			}
		});
	}

	public boolean isDoorOpening() {
		if ((device != null) && (doorState == DoorState.cancellingState || doorState == DoorState.unLockingState)) {
			OmcLog.debug(DoorManager.this.getClass(), "isDoorOpening", "Door is Opening. return");
			return true;
		}
		OmcLog.debug(DoorManager.this.getClass(), "isDoorOpening", "Door not Opening");
		return false;
	}

	/**
	 * A null ErrorState, or one without a framework error, counts as success.
	 */
	public void onOpenComplete(ErrorState errorState) {

		FrameworkError error = errorState == null ? null : errorState.getTrError();

		OmcLog.debug(this.getClass(), "openDoor", "onComplete");
		if (error == null) {
			OmcLog.debug(this.getClass(), "openDoor", "Door open successful");
			// If the open was successful reset the "Out of Range" state
			DoorScanManager.getInstance().clearOutOfRange();
			// door opened successfully, inform the scan manager
			ArrayList _clone = (ArrayList) delegates.clone();
			// The loop walks a copy of the delegate list, so delegates can add or remove
			// themselves inside their callbacks. With no delegates, the opened door's id is stored
			// as the last serial and the running pathway's trigger count rises. With delegates,
			// each one gets onDoorOpened instead.
			if (_clone.isEmpty()) {
				OmcLog.debug(this.getClass(), "openDoor", "_delegates.isEmpty");
				DoorScanManager.getInstance().setLastDoorSerial(Long.parseLong(device.getDeviceId()));
				PathwayManager.getInstance().incrementTriggerCount();
			} else {
				OmcLog.debug(this.getClass(), "openDoor", "Inform to Delegates. Delegates Count: " + _clone.size());
				for (Object _delegate : _clone) {
					DoorDelegate delegate = (DoorDelegate) _delegate;
					delegate.onDoorOpened(device);
				}
			}
			setDoorState(DoorState.unLockedState);
			// The device id has to parse as a long here and above, or Long.parseLong throws.
			DoorScanManager.getInstance().onDoorOpened(Long.parseLong(device.getDeviceId()));
			// Wrapped-key devices always record their RSSI under WRAPPED_KEY. Other devices record
			// under SHAKE_TO_OPEN only when shake-to-open is enabled.
			if (AppUtils.isWrappedKey(device.getDeviceName())) {
				OmcSettings.saveScenarioBasedShakeRssi(CounterStore.WRAPPED_KEY, device.getLastRssi());
			} else {
				if (OmcSettings.isShakeToOpenDoorFunctionality()) {
					OmcSettings.saveScenarioBasedShakeRssi(CounterStore.SHAKE_TO_OPEN, device.getLastRssi());
				}
			}

			// unLockedState is transient: the delayed task returns the door to lockedState, and
			// until it runs openDoor refuses new attempts.
			DeviceSecurity.runDelayed(new Runnable() {
				@Override
				public void run() {
					setDoorState(DoorState.lockedState);
				}
			}, 2);
		} else {
			OmcLog.debug(this.getClass(), "openDoor", "Door open failed due to " + error.getMessage());
			// inform the scan manager a door has failed
			ArrayList _clone = (ArrayList) delegates.clone();

			// Without delegates, only the counter rises. For a time-validation failure or an
			// RTC-update download failure, DoorScanManager.syncIfNeeded is also asked to sync.
			if (_clone.isEmpty()) {

				OmcLog.debug(this.getClass(), "openDoor", "_delegates.isEmpty()");
				PathwayManager.getInstance().incrementTriggerCount();

				// Check if need / or perform sync
				if (error.getErrorCode() == TrErrorCode.TRFrameworkErrorTimeValidationFailed || error.getErrorCode() == TrErrorCode.TRFrameworkErrorRemoteRtcUpdateDownloadFailed) {
					DoorScanManager.getInstance().syncIfNeeded();
				}
			} else {
				// With delegates present, the failed door is marked out of range under its id as a
				// string, along with its last RSSI.
				DoorScanManager.getInstance().markOutOfRange("" + device.getDeviceId(), device.getLastRssi());

				for (Object _delegate : _clone) {
					DoorDelegate delegate = (DoorDelegate) _delegate;
					OmcLog.debug(this.getClass(), "openDoor", "Inform to Delegates. Delegates Count: " + _clone.size());
					delegate.onDoorOpenFailed(error, device);
				}
			}

			// Failure returns to lockedState at once, with no delay as on success.
			setDoorState(DoorState.lockedState);
		}
		OmcLog.debug(this.getClass(), "openDoor", "Loading Doors. On Door open complete.");
		// Runs after both success and failure.
		DoorScanManager.getInstance().loadDoors();
	}

	public void cancelDoorOpen() {

		OmcLog.debug(this.getClass(), "openDoor", "Attempt to cancel door opening");

		// A rejected cancel keeps the current state and broadcasts it again.
		if (device == null || doorState != DoorState.unLockingState) {
			OmcLog.debug(this.getClass(), "cancelDoorOpening", "Cancel Door Opening failed. Either device is nil or the current state is not in unLockingState state.");
			setDoorState(doorState);
			return;
		}

		setDoorState(DoorState.cancellingState);

		// Runs when the framework finishes the cancel. The success flag is ignored, so both
		// outcomes end in lockedState, then onCancelComplete to every delegate, then a door
		// reload.
		Function2<Boolean, DeviceInfo, Unit> cancelCallback = new Function2<Boolean, DeviceInfo, Unit>() {
			@Override
			public Unit invoke(Boolean isSucess, DeviceInfo deviceInfo) {
				OmcLog.debug(getClass(), "onComplete", "onComplete");
				setDoorState(DoorState.lockedState);
				for (Object _delegate : delegates) {
					DoorDelegate delegate = (DoorDelegate) _delegate;
					OmcLog.debug(getClass(), "cancelDoorOpen", "Delegates size " + delegates.size());
					delegate.onCancelComplete(deviceInfo);
				}
				OmcLog.debug(this.getClass(), "cancelDoorOpening", "Door Open cancelled successfully");
				OmcLog.debug(this.getClass(), "cancelDoorOpen", "Loading Doors. On Door cancel complete.");
				DoorScanManager.getInstance().loadDoors();
				return null;
			}
		};

		CredentialSyncManager.getSharedFramework().cancelDeviceRequest(this.device, cancelCallback);
	}

	public DoorState getDoorState() {
		return doorState;
	}


}
