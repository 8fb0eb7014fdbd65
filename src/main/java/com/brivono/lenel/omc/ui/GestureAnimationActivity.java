/*
 * Plays a four-step tutorial for one gesture, chosen by the integer extra HINT_EXTRA. A value of 1
 * selects the PHAAB steps, 2 the shake steps, and any other value the two-factor steps. Each step
 * appends its text to stepsContainer and swaps the image, then a Timer advances to the next step
 * after four seconds; the Next button skips the wait. After the last step the button becomes Watch
 * again, which clears the texts and restarts at step 0. onDestroy cancels the timer.
 */
package com.brivono.lenel.omc.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivono.lenel.omc.R;

import app.database.ResourceIds;
import logging2.OmcLog;

import java.util.Timer;
import java.util.TimerTask;

public class GestureAnimationActivity extends BaseLocationActivity
{

	public static String HINT_EXTRA = "GESTURE_ANIMATION_HINT";

	LinearLayout stepsContainer = null;
	ImageView gestureImage = null;
	TextView titleView = null;
	/**
	 * Index of the next step to show; showNextStep increments it after each step.
	 */
	int stepIndex = 0;
	String titleText = "";
	int[] stepTextIds = null;
	int[] stepImageIds = null;
	Button nextButton = null;
	private String gestureName = "";

	/**
	 * Holds the pending auto-advance. A new one is created for each scheduled step, and Next and
	 * onDestroy cancel it.
	 */
	Timer stepTimer = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		receiverEnabled = false;
		batteryCheckEnabled = false;
		autoRequestEnabled = false;

		OmcLog.debug(getClass(), "onCreate", "onCreate");

		setContentView(R.layout.gesture_animation_frame);

		stepsContainer = (LinearLayout) findViewById(R.id.stepsLayout);
		gestureImage = (ImageView) findViewById(R.id.gestureImage);
		nextButton = (Button) findViewById(R.id.nextButton);

		titleView = (TextView) findViewById(R.id.titleText);
		titleText = getResources().getString(R.string.gesture_title_1);
		gestureName = "PHAAB";
        String titleViewId = "title_1";

        Intent intent = getIntent();
        Bundle intentData = intent.getExtras();
        if(intentData != null) {
            // Bundle.getInt returns 0 for a missing key, so extras without HINT_EXTRA fall through
            // to the two-factor branch.
            if(intentData.getInt(HINT_EXTRA) == 1) {
                stepImageIds = new int[]{R.drawable.gesture_phaab_1, R.drawable.gesture_phaab_2, R.drawable.gesture_phaab_3, R.drawable.gesture_phaab_4};
                stepTextIds = new int[]{R.string.gesture_phaab_step_1, R.string.gesture_phaab_step_2, R.string.gesture_phaab_step_3, R.string.gesture_phaab_step_4};
                titleText = getResources().getString(R.string.gesture_title_1);
                gestureName = "PHAAB";
                titleViewId = "title_1";
            }
            else if(intentData.getInt(HINT_EXTRA) == 2) {
                stepImageIds = new int[]{R.drawable.gesture_shake_1, R.drawable.gesture_shake_2, R.drawable.gesture_shake_3, R.drawable.gesture_shake_4};
                stepTextIds = new int[]{R.string.gesture_shake_step_1, R.string.gesture_shake_step_2, R.string.gesture_shake_step_3, R.string.gesture_shake_step_4};
                titleText = getResources().getString(R.string.gesture_title_2);
                gestureName = "Shake";
                titleViewId = "title_2";
            }
            else {
                stepImageIds = new int[]{R.drawable.gesture_2fa_1, R.drawable.gesture_2fa_2, R.drawable.gesture_2fa_3, R.drawable.gesture_2fa_4};
                stepTextIds = new int[]{R.string.gesture_2fa_step_1, R.string.gesture_2fa_step_2, R.string.gesture_2fa_step_3, R.string.gesture_2fa_step_4};
                titleText = getResources().getString(R.string.gesture_title_3);
                gestureName = "2_Factor";
                titleViewId = "title_3";
            }
        }
        else {
            // finish() does not stop onCreate. The title is still set, and showNextStep returns at
            // once because no steps were assigned.
            finish();
        }

		titleView.setText(titleText);
        titleView.setContentDescription(titleViewId);

		showNextStep();
	}

	@Override
	public void onBackClicked(final View v) {
		onBackPressed();

		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onDoneButtonClicked(View v) {
		onBackClicked(null);
	}

	@Override
	protected void onDestroy() {
		if (stepTimer != null) {
			stepTimer.cancel();
			stepTimer = null;
		}
		super.onDestroy();
	}

	public void onNextButtonClicked(View v) {

		// The button's text decides what Next does; it reads Watch again only after the last step.
		if (nextButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.watch_again))) {
			nextButton.setText(getResources().getString(R.string.next_step));
            nextButton.setContentDescription(getResources().getString(R.string.next_step));
			stepsContainer.removeAllViews();
			stepIndex = 0;

			showNextStep();
		}
		else {
			// Cancels the pending advance before showing the next step, so the timer cannot add a
			// second step as well.
			stepTimer.cancel();
			stepTimer = null;
			showNextStep();
		}
	}

	private void showNextStep() {

		// No steps are set when the activity was started without a hint.
		if(stepTextIds == null || stepIndex >= stepTextIds.length) {
			return;
		}

		// The text is added before stepIndex is incremented, so addStepText and the image both use
		// the current index.
		addStepText();
		gestureImage.setImageResource(stepImageIds[stepIndex]);

		// The last step (index 3 of 4) schedules no timer. Indices 0 to 2 each schedule one, so an
		// untouched run takes about twelve seconds.
		if (stepIndex == stepTextIds.length-1) {
			nextButton.setText(getResources().getString(R.string.watch_again));
            nextButton.setContentDescription(getResources().getString(R.string.watch_again));
		}
		else {
			scheduleNextStep();
		}
		stepIndex++;

	}

	private void scheduleNextStep() {
		stepTimer = new Timer();
		TimerTask scheduleTask = new TimerTask() {
			@Override
			public void run() {
				// The timer fires on its own thread, so the step is posted back to the UI thread
				// before any view is touched.
				GestureAnimationActivity.this.runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								advanceStepFromTimer(GestureAnimationActivity.this);
							}
						}
				);
			}
		};

		// Runs once, after 4000 ms.
		stepTimer.schedule(scheduleTask, 4000);
	}

	static void advanceStepFromTimer(GestureAnimationActivity activity) {
		activity.showNextStep();
	}

	private void addStepText()
	{
		TextView newStepView = new TextView(this);
        // The content description is the gesture name plus the step index, for example Shake0 for
        // the first shake step.
        newStepView.setContentDescription(gestureName + stepIndex);
		newStepView.setBackgroundColor(Color.WHITE);
		newStepView.setTextColor(getResources().getColor(R.color.text_primary));
		newStepView.setText(getResources().getString(stepTextIds[stepIndex]));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A bottom margin of 20 pixels separates the stacked step texts.
		params.setMargins(0,0,0,20);
		newStepView.setLayoutParams(params);
		stepsContainer.addView(newStepView);
	}
}
