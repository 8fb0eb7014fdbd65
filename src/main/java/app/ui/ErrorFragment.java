/*
 * Shows the progress and then the outcome of a device-open or sync operation, and reports the
 * user's choice through ErrorListener. The factory methods put the action, device and optional
 * error into the argument bundle. onCreate reads them back, and onCreateView picks the opening,
 * syncing or error screen. Later results arrive through showStatus, setError or showError, which
 * stop the spinner, set the ready flag so clicks are honoured, and size the three buttons by
 * layout weight. A success can schedule an auto-dismiss on a Timer whose task posts back to the
 * main thread. Each notify method and onDetach cancel that timer.
 */
package app.ui;

import app.device.ErrorMessages;
import app.device.OperationType;
import app.framework.DeviceInfo;
import app.notification.DeviceNameCache;
import com.brivono.lenel.omc.R;
import com.brivono.fs.trframework.FrameworkError;
import com.brivono.lenel.omc.OmcSettings;
import util.ViewUtil;
import logging2.OmcLog;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import uu.framework.ui.widgets.UUAnimatedImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows an error message.
 */
public class ErrorFragment extends DismissFragment {
    /**
     * Bundle keys for the factory arguments. ARG_ACTION holds the action as a String, so onCreate
     * rebuilds it with valueOf.
     */
    private static final String ARG_ACTION = "ARG_ACTION";
    private static final String ARG_DEVICE = "ARG_DEVICE";
    private static final String ARG_ERROR = "ARG_ERROR";
    private TextView titleText;
    private TextView messageText;
    private UUAnimatedImageView iconView;
    private LinearLayout buttonBar;
    private Button dismissButton;
    private Button tryAgainButton;
    private Button cancelButton;
    private ErrorListener listener;
    private DeviceInfo device;
    private FrameworkError error;
    private OperationType action;
    /**
     * Holds the latest auto-dismiss timer. scheduleAutoDismiss replaces it, and it is cancelled
     * before each listener callback and on detach.
     */
    private Timer autoDismissTimer;
    /**
     * Stays false while a spinner is shown, so button clicks are ignored until showStatus or
     * showError has run.
     */
    private boolean ready = false;

    /**
     * Android recreates fragments through this no-argument constructor, so state must travel in
     * the arguments bundle set by the factory methods.
     */
    public ErrorFragment() {
        // Required empty public constructor
    }

    /**
     * Only an invalidated authorization counts as not retryable. Every other code gets Cancel and
     * Try Again buttons in showError.
     */
    private boolean isRetryable(FrameworkError error) {
        switch (error.getErrorCode()) {
            case TRFrameworkErrorAuthorizationInvalidated:
                return false;
            default:
                return true;
        }
    }

    /**
     * Reads the field into a local once, so the null check and the cancel act on the same Timer.
     * Failures are only logged at debug level.
     */
    private void cancelAutoDismissTimer() {
        try {
            Timer timer = autoDismissTimer;
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception ex) {
            OmcLog.debug(getClass(), "cancelAutoDismissTimer", ex);
        }
    }

    /**
     * Serial-number-disabled and invalidated-authorization errors get the warning icon. All others
     * get the refresh icon.
     */
    private int iconForError(FrameworkError error) {
        switch (error.getErrorCode()) {
            case TRFrameworkErrorSerialNumberDisabled:
            case TRFrameworkErrorAuthorizationInvalidated:
                return R.drawable.ic_warning_white_48dp;
            default:
                return R.drawable.ic_refresh_white_48dp;
        }
    }

    /**
     * Creates an instance of the Error fragment.
     * @param action  OperationType that generated this error.
     * @param error the error to show, or null
     * @return the new fragment
     */
    public static ErrorFragment newInstance(OperationType action, FrameworkError error) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        // toString is called on the action, so it must not be null. A null error leaves ARG_ERROR
        // absent, and onCreate then keeps error null.
        args.putString(ARG_ACTION, action.toString());
        if (error != null) {
            args.putParcelable(ARG_ERROR, error);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public static ErrorFragment newInstanceForDevice(DeviceInfo device) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        // Always records OpenDevice with a device, so onCreateView starts on the opening screen.
        args.putString(ARG_ACTION, OperationType.OpenDevice.toString());
        args.putParcelable(ARG_DEVICE, device);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The three notify methods share one pattern: stop any pending auto-dismiss, read listener
     * into a local, call it, and log any exception instead of letting it propagate.
     */
    private void notifyCancel() {
        cancelAutoDismissTimer();
        try {
            ErrorListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onCancel(ErrorFragment.this);
            }
        } catch (Exception ex) {
            OmcLog.debug(getClass(), "onCancel", ex);
        }
    }

    private void notifyDismiss() {
        cancelAutoDismissTimer();
        try {
            ErrorListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onDismiss(ErrorFragment.this);
            }
        } catch (Exception ex) {
            OmcLog.debug(getClass(), "onDismiss", ex);
        }
    }
    private void notifyTryAgain() {
        cancelAutoDismissTimer();
        try {
            ErrorListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onTryAgain(ErrorFragment.this);
            }
        } catch (Exception ex) {
            OmcLog.debug(getClass(), "onTryAgain", ex);
        }
    }

    /**
     * Timer.schedule takes milliseconds: a delay of 2000 fires notifyDismiss about two seconds
     * later, unless a button press or onDetach cancels the timer first.
     */
    private void scheduleAutoDismiss(long delay) {
        try {
            // Any earlier timer is cancelled, so at most one auto-dismiss is pending. The task
            // runs on the Timer's own background thread and hands the dismiss to the UI thread.
            cancelAutoDismissTimer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Posting to the main looper makes notifyDismiss and the listener callback run
                    // on the UI thread rather than on the Timer thread.
                    new Handler(Looper.getMainLooper()).post(() -> notifyDismiss());
                }
            };
            // A fresh Timer is created each time because a cancelled java.util.Timer cannot
            // schedule further tasks.
            autoDismissTimer = new Timer();
            autoDismissTimer.schedule(task, delay);
        } catch (Exception ex) {
            OmcLog.debug(getClass(), "onTryAgain", ex);
        }
    }

    public DeviceInfo getDevice() {
        return device;
    }

    /**
     * Updates the ErrorFragment with OPEN device operation results, either a success or an error.
     * @param device DeviceInfo for the door in question.
     * @param error FrameworkError object, or null if the operation was successful.
     */
    public void showStatus(DeviceInfo device, FrameworkError error) {
        // Uses the view fields directly, so onCreateView must have run first. ready is set so the
        // buttons start responding.
        iconView.stopAnimating();
        ready = true;
        if (error == null) {
            // Success!
            ViewUtil.setTextResource(titleText, R.string.STR_STATUS_SUCCESS);
            ViewUtil.setImageResource(iconView, R.drawable.ic_check_white_48dp);
            // The weights share the button bar: on success Dismiss takes the full weight of 1.0
            // and Cancel and Try Again collapse to 0.
            ViewUtil.setLayoutWeight(dismissButton, 1.0f);
            ViewUtil.setLayoutWeight(cancelButton, 0f);
            ViewUtil.setLayoutWeight(tryAgainButton, 0f);
            ViewUtil.setVisibility(iconView, View.INVISIBLE);
            // In debug mode the success screen stays until the user taps Dismiss.
            if (!OmcSettings.isDebugModeEnabled()) {
                scheduleAutoDismiss(OmcSettings.getOpenSuccessAutoDismissDelay());
            }
        } else {
            // Error
            String titleMessage = ErrorMessages.getSyncErrorMessage(getActivity(), action, error);
            String messageMessage = ErrorMessages.getScanErrorMessage(getActivity(), action, error);
            ViewUtil.setText(titleText, titleMessage);
            ViewUtil.setText(messageText, messageMessage);
            ViewUtil.setVisibility(messageText, View.VISIBLE);
            // This branch always uses the refresh icon and two half-weight buttons. It does not
            // consult iconForError or isRetryable.
            ViewUtil.setImageResource(iconView, R.drawable.ic_refresh_white_48dp);
            ViewUtil.setLayoutWeight(dismissButton, 0f);
            ViewUtil.setLayoutWeight(cancelButton, 0.5f);
            ViewUtil.setLayoutWeight(tryAgainButton, 0.5f);
        }
        buttonBar.setVisibility(View.VISIBLE);
    }


    /**
     * A null error means success: the done icon and auto-dismiss replace an error screen.
     */
    public void setError(FrameworkError e) {
        if (e == null) {
            showPendingDismiss();
        } else {
            showError(e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity becomes the listener. Any other host throws, so the fragment cannot
        // attach to an activity lacking these callbacks.
        if (activity instanceof ErrorListener) {
            listener = (ErrorFragment.ErrorListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Each key is optional. The factory methods never store both a device and an error, so at
        // most one of them is restored here.
        if (args != null) {
            if (args.containsKey(ARG_DEVICE)) {
                device = args.getParcelable(ARG_DEVICE);
            }
            if (args.containsKey(ARG_ERROR)) {
                error = args.getParcelable(ARG_ERROR);
            }
            if (args.containsKey(ARG_ACTION)) {
                action = OperationType.valueOf(args.getString(ARG_ACTION));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_error, container, false);
        titleText = view.findViewById(R.id.txtErrorTitle);
        messageText = view.findViewById(R.id.txtErrorMessage);
        iconView = view.findViewById(R.id.imgErrorIcon);
        buttonBar = view.findViewById(R.id.errorButtonBar);
        dismissButton = buttonBar.findViewById(R.id.btnErrorDismiss);
        cancelButton = buttonBar.findViewById(R.id.btnErrorCancel);
        tryAgainButton = buttonBar.findViewById(R.id.btnErrorTryAgain);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ready check drops early clicks. The bar is also hidden then, by
                // showOpeningDevice and showSyncing.
                if (ready) {
                    notifyDismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ready) {
                    notifyCancel();
                }
            }
        });
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ready) {
                    notifyTryAgain();
                }
            }
        });

       // Picks the first screen. OpenDevice with a device shows the opening spinner, and Sync
       // without an error shows syncing. Any restored error shows the error, and otherwise the
       // layout stays as inflated. For example, newInstance(Sync, err) skips the first two
       // branches and calls showError.
       if (action == OperationType.OpenDevice && device != null) {
           showOpeningDevice();
       } else if (action == OperationType.Sync && error == null) {
           showSyncing();
       } else if (error != null) {
           showError(error);
       }
        return view;
    }




    @Override
    public void onDetach() {
        super.onDetach();
        // If a posted auto-dismiss runs after detach, notifyDismiss finds a null listener and
        // calls nothing.
        listener = null;
        cancelAutoDismissTimer();
    }



    /**
     * Each callback receives the fragment itself, so the host can act on that instance, for
     * example by calling dismiss from DismissFragment.
     */
    public interface ErrorListener {
        void onDismiss(ErrorFragment fragment);
        void onCancel(ErrorFragment fragment);
        void onTryAgain(ErrorFragment fragment);
    }

    /**
     * Shows the given error.
     * @param error the error to show
     */
    public void showError(FrameworkError error) {
        // Stores the error so the field matches what is on screen, then stops the spinner and
        // enables the buttons.
        this.error = error;
        iconView.stopAnimating();
        ready = true;
        // Error
        String titleMessage = ErrorMessages.getSyncErrorMessage(getActivity(), action, error);
        String messageMessage = ErrorMessages.getScanErrorMessage(getActivity(), action, error);

        ViewUtil.setText(titleText, titleMessage);
        ViewUtil.setText(messageText, messageMessage);
        ViewUtil.setVisibility(messageText, View.VISIBLE);
        ViewUtil.setImageResource(iconView, iconForError(error));
        ViewUtil.setVisibility(iconView, View.VISIBLE);

        // Retryable errors split the bar between Cancel and Try Again at 0.5 each, with Dismiss at
        // 0. An invalidated authorization gives Dismiss the whole width.
        if (isRetryable(error)) {
            ViewUtil.setLayoutWeight(dismissButton, 0f);
            ViewUtil.setLayoutWeight(cancelButton, 0.5f);
            ViewUtil.setLayoutWeight(tryAgainButton, 0.5f);
        } else {
            // fill up the dismiss button, since there's nothing else to do.
            ViewUtil.setLayoutWeight(dismissButton, 1f);
            ViewUtil.setLayoutWeight(cancelButton, 0f);
            ViewUtil.setLayoutWeight(tryAgainButton, 0f);
        }
        buttonBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the device opening screen, before a result is known.
     */
    public void showOpeningDevice() {
        // Falls back to the literal "Door" when no device is known. Otherwise the cache lookup
        // parses the device id as a long, so a non-numeric id throws NumberFormatException.
        String deviceName = "Door";
        if (device != null) {
            deviceName = DeviceNameCache.getInstance().getName(Long.parseLong(device.getDeviceId()), device.getDeviceName());
        }
        Resources res = getActivity().getResources();
        String title = res.getString(R.string.STR_STATUS_OPENING, deviceName);
        titleText.setText(title);
        buttonBar.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        // Buttons and message are hidden, leaving only the title and the animated loading image
        // until a result screen replaces them.
        iconView.setImageDrawable(res.getDrawable(R.drawable.loading_server));
        iconView.startAnimating();
    }

    /**
     * Shows the syncing screen, before a result is known.
     */
    public void showSyncing() {
        titleText.setText(R.string.STR_SYNC_STATUS_SYNCING);
        buttonBar.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        // Same layout as the opening screen, but with a fixed syncing title.
        iconView.setImageDrawable(getResources().getDrawable(R.drawable.loading_server));
        iconView.startAnimating();
    }

    /**
     * Called when the operation finished without an error: shows the done icon
     * and schedules the automatic dismissal.
     */
    public void showPendingDismiss() {
        // Unlike showStatus, this does not check debug mode, so the auto-dismiss is always
        // scheduled. The buttons and the ready flag are left unchanged.
        iconView.stopAnimating();
        ViewUtil.setImageResource(iconView, R.drawable.ic_done_white_48dp);
        scheduleAutoDismiss(OmcSettings.getOpenSuccessAutoDismissDelay());
    }
}
