package app.reader2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.ui.MainActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.database.RequestEntry;

/**
 * Pages of the card at the top of the main screen, one per layout id given. The reader page
 * (cumulus_empty) shows the title and subtitle MainActivity sets and the open button. The pathway
 * page (cumulus_pathway) shows the pathway of the selected reader with its start button and, while
 * that pathway runs, the time it has left, refreshed every second until stopTimer.
 */
public class CardPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList pageLayouts;
    private final RequestEntry pathway;
    private final MainActivity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String title = "";
    private String subtitle = "";
    private TextView titleView;
    private TextView subtitleView;
    private TextView pathwayStatusView;
    private Timer timer;

    public CardPagerAdapter(Context context, ArrayList pageLayouts, RequestEntry pathway, MainActivity activity) {
        this.context = context;
        this.pageLayouts = pageLayouts;
        this.pathway = pathway;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return pageLayouts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int layoutId = (Integer) pageLayouts.get(position);
        View page = LayoutInflater.from(context).inflate(layoutId, container, false);

        if (layoutId == R.layout.cumulus_pathway) {
            TextView name = page.findViewById(R.id.card_pathway_name);
            pathwayStatusView = page.findViewById(R.id.card_pathway_status);
            if (pathway != null) {
                name.setText(pathway.name);
            }
            page.findViewById(R.id.card_pathway_start).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startPathway(pathway, false);
                }
            });
            updatePathwayStatus();
            startTimer();
        } else {
            titleView = page.findViewById(R.id.card_title);
            subtitleView = page.findViewById(R.id.card_subtitle);
            page.findViewById(R.id.card_open_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onOpenDoorButtonClicked(v);
                }
            });
            bindTexts();
        }

        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        bindTexts();
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle == null ? "" : subtitle;
        bindTexts();
    }

    /**
     * Shows the stored texts and the pathway state again.
     */
    public void refresh() {
        bindTexts();
        updatePathwayStatus();
    }

    /**
     * Stops the once-a-second refresh of the pathway page.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void bindTexts() {
        if (titleView != null) {
            titleView.setText(title);
        }
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
        }
    }

    private void startTimer() {
        stopTimer();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePathwayStatus();
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * "15 min" while this pathway is not running; the time left, as "12 : 55", while it runs.
     * The duration is counted in minutes (userId when set and positive, else timestamp) and the
     * start time in seconds, as MainActivity's pathway timer does.
     */
    private void updatePathwayStatus() {
        if (pathwayStatusView == null || pathway == null) {
            return;
        }
        long minutes = (pathway.userId != null && pathway.userId > 0) ? pathway.userId
                : (pathway.timestamp != null ? pathway.timestamp : 0L);
        RequestEntry running = PathwayManager.getInstance().getRunningPathway();
        long startTime = OmcSettings.getPreferences().getLong(PathwayManager.SELECTED_PATHWAY_TIMESTAMP_KEY, 0L);
        if (running != null && pathway.sessionToken != null && pathway.sessionToken.equals(running.sessionToken) && startTime > 0) {
            long left = Math.max(0L, minutes * 60 - (System.currentTimeMillis() / 1000 - startTime));
            pathwayStatusView.setText(String.format("%02d : %02d", left / 60, left % 60));
        } else {
            pathwayStatusView.setText(minutes + " min");
        }
    }
}
