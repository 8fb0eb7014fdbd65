/*
 * Builds a three-page onboarding pager from string and image resources, draws one tappable
 * indicator dot per page, and keeps the dots and the button label in step with the selected page.
 * onCreate has to load the items before creating the adapter, and set the adapter before
 * setupDots, because the dots array is sized from the adapter count and the page listener indexes
 * into it. Finishing the last page records a setting and replaces this activity with MainActivity.
 */
package com.brivono.lenel.omc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.database.StatusInfo;
import app.reader2.OnBoardingPagerAdapter;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import device.DeviceSecurity;

import java.util.ArrayList;

/**
 * Onboarding pager with one dot per page. Tapping a dot jumps to that page, and nextButton steps
 * through the pages and, on the last one, ends onboarding and opens MainActivity.
 */
public class OnBoardingActivity extends RestartingActivity {

    private OnBoardingPagerAdapter adapter;
    private Button nextButton;
    private ViewPager viewPager;
    private LinearLayout dotsContainer;
    private ImageView[] dots;
    private int dotCount;
    /**
     * Set by the page listener to the selected index plus one; onNextButtonClicked reads the
     * pager's own current item rather than this field.
     */
    int currentPage = 0;

    /**
     * Raw list of StatusInfo items, appended to by loadItems and handed to the adapter in
     * onCreate.
     */
    ArrayList onBoardingItems = new ArrayList<>();

    /**
     * Returning true consumes the touch. Down, move and up events each call setCurrentItem with
     * the same index, so repeats land on the same page.
     */
    private boolean onDotTouched(int index, View v, MotionEvent event) {
        viewPager.setCurrentItem(index);
        return true;
    }

    /**
     * finish() takes this activity off the back stack after MainActivity is started.
     */
    private void completeOnboarding() {
        OmcSettings.setOnboardWelcomeServiceEnabled(true);;
        Intent main = new Intent(this, MainActivity.class);
        startActivity(main);
        finish();
    }

    /**
     * Must run after the adapter is set, since the dot count comes from adapter.getCount(). With a count
     * of 0, the dots[0] line throws ArrayIndexOutOfBoundsException.
     */
    private void setupDots() {
        dotCount = adapter.getCount();
        dots = new ImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setContentDescription("Button_"+i);
            dots[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.onboarding_dot_background_inactive));
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(dpToPx(12), dpToPx(12));
            params.setMargins(0, 0, dpToPx(4), 0);
            // The lambda can only capture an effectively final variable, so each dot gets its own
            // copy of the loop index.
            int finalI = i;
            dots[i].setOnTouchListener((v, event) -> onDotTouched(finalI, v, event));
            dotsContainer.addView(dots[i], params);
        }

        // The listener was added after setCurrentItem(0), so it never marked the first page; the
        // first dot is made active here instead.
        dots[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.onboarding_dot_background_active));
    }

    private int dpToPx(int dp) {
        // The int cast truncates the float from DeviceSecurity.dpToPx toward zero.
        return (int) DeviceSecurity.dpToPx(dp, getApplicationContext());
    }

    /**
     * Loops over images.length, so names and message must be at least that long or an
     * ArrayIndexOutOfBoundsException is thrown, and extra entries in them are ignored. Each item's
     * code holds the image resource id. Items are appended, so a second call would add duplicate
     * pages.
     */
    public void loadItems(int[] names, int[] message, int[] images) {
        StatusInfo next_item;
        for (int i = 0; i < images.length; i++) {
            next_item = new StatusInfo();
            next_item.setCode(images[i]);
            next_item.setName(getResources().getString(names[i]));
            next_item.setMessage(getResources().getString(message[i]));
            onBoardingItems.add(next_item);
        }
    }

    /**
     * Left empty so the back key does nothing; the button is the only way out.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding);

        nextButton = (Button) findViewById(R.id.nextbutton);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        dotsContainer = findViewById(R.id.dotsContainer);


        // Gives three pages, in order. The second page uses the same string for its title and
        // message. The images in the third array are stored as each item's code.
        loadItems(
            new int[] {
                    R.string.title_auto_enrollment,
                    R.string.onboarding_setup_title,
                    R.string.data_usage},
            new int[] {
                    R.string.bluetooth_description_short,
                    R.string.onboarding_setup_title,
                    R.string.data_usage_description} ,
            new int[] {
                    R.mipmap.on_boarding_activity_7f0e0050,
                    R.mipmap.on_boarding_activity_7f0e002a,
                    R.mipmap.on_boarding_activity_7f0e004a} );

        adapter = new OnBoardingPagerAdapter(this, onBoardingItems);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        // The listener reads dots and dotCount, which setupDots fills later in this method.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {

                for (int s = 0; s < dotCount; s++) {
                    dots[s].setImageDrawable(ContextCompat.getDrawable(OnBoardingActivity.this, R.drawable.onboarding_dot_background_inactive));
                }
                dots[i].setImageDrawable(ContextCompat.getDrawable(OnBoardingActivity.this, R.drawable.onboarding_dot_background_active));

                // currentPage holds i + 1. The label becomes Finish on the last index and Next
                // on any other.
                int next = i + 1;
                // With three pages, selecting index 2 gives next = 3, which equals dotCount, so
                // the label reads Finish.
                if (next ==  dotCount) {
                    nextButton.setText(R.string.finish);
                } else {
                    nextButton.setText(R.string.next);
                }
                currentPage = next;
            }
        });


        // Each click advances one page, or completes onboarding on the last page.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextButtonClicked(v);
            }
        });

        setupDots();

    }

    /**
     * Compares against the adapter count, so with three pages a click on index 2 completes
     * onboarding and clicks on 0 or 1 move forward one page; onPageSelected then updates the dots
     * and label.
     */
    public void onNextButtonClicked(View view) {
        int page = viewPager.getCurrentItem();
        if (page == viewPager.getAdapter().getCount() - 1)
            completeOnboarding();
        else
            viewPager.setCurrentItem(++page);
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

}
