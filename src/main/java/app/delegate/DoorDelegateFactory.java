package app.delegate;

import com.brivono.fs.trframework.FrameworkError;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.DoorManager;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.ui.MainActivity;

import app.device.DeviceTracker;
import app.device.ErrorMessages;
import app.device.OperationType;
import app.framework.DeviceInfo;
import app.notification.DeviceNameCache;

/**
 * Builds the door delegate through which the main screen follows a door opening: the reader list
 * is locked while the door opens, the card shows "Opening ..." and then "Success", and a failure
 * is shown in the message sheet. Delegates made for the same activity are equal, so the one added
 * in onResume is the one removed in onPause.
 */
public final class DoorDelegateFactory {

    private DoorDelegateFactory() {
    }

    public static DoorManager.DoorDelegate create(MainActivity activity) {
        return new MainScreenDoorDelegate(activity);
    }

    static final class MainScreenDoorDelegate implements DoorManager.DoorDelegate {
        private final MainActivity activity;

        MainScreenDoorDelegate(MainActivity activity) {
            this.activity = activity;
        }

        /** Door state changes may come from the framework's threads. */
        private void onUi(Runnable action) {
            activity.runOnUiThread(action);
        }

        private String selectedDoorName() {
            DeviceTracker selected = DoorScanManager.selectedDevice;
            if (selected == null) {
                return "";
            }
            return DeviceNameCache.getInstance().getName(selected.getDeviceId(), selected.getName());
        }

        @Override
        public void onLocked() {
            onUi(new Runnable() {
                @Override
                public void run() {
                    activity.setReaderListEnabled(true);
                    activity.selectReader(-1, null);
                }
            });
        }

        @Override
        public void onUnlocking() {
            onUi(new Runnable() {
                @Override
                public void run() {
                    activity.setReaderListEnabled(false);
                    activity.setTitleText(activity.getString(R.string.STR_STATUS_OPENING, selectedDoorName()));
                }
            });
        }

        @Override
        public void onCancelling() {
            onUi(new Runnable() {
                @Override
                public void run() {
                    activity.setReaderListEnabled(false);
                }
            });
        }

        @Override
        public void onUnlocked() {
            onUi(new Runnable() {
                @Override
                public void run() {
                    activity.setTitleText(activity.getString(R.string.STR_STATUS_SUCCESS));
                }
            });
        }

        @Override
        public void onDoorOpened(DeviceInfo device) {
            onUi(new Runnable() {
                @Override
                public void run() {
                    activity.refreshReaderList();
                }
            });
        }

        @Override
        public void onCancelComplete(DeviceInfo device) {
            onUi(new Runnable() {
                @Override
                public void run() {
                    activity.setReaderListEnabled(true);
                    activity.selectReader(-1, null);
                }
            });
        }

        @Override
        public void onDoorOpenFailed(final FrameworkError error, DeviceInfo device) {
            onUi(new Runnable() {
                @Override
                public void run() {
                    activity.setReaderListEnabled(true);
                    activity.selectReader(-1, null);
                    if (error != null) {
                        activity.showMessageSheet(ErrorMessages.getScanErrorMessage(activity, OperationType.OpenDevice, error));
                    }
                }
            });
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof MainScreenDoorDelegate && ((MainScreenDoorDelegate) other).activity == activity;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(activity);
        }
    }
}
