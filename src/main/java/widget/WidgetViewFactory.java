package widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.PathwayManager;

import app.database.RequestEntry;

import java.util.ArrayList;

/**
 * Rows of the widget's pathway list: one row per saved pathway, showing its name. A tap fills
 * the list's MainActivity template with PATHWAY_READER_CELL_CLICKED = the pathway's session
 * token, which MainActivity starts.
 */
public class WidgetViewFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private final ArrayList<RequestEntry> pathways = new ArrayList<>();

    public WidgetViewFactory(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        pathways.clear();
        ArrayList saved = PathwayManager.getInstance().getPathways();
        if (saved != null) {
            for (Object each : saved) {
                pathways.add((RequestEntry) each);
            }
        }
    }

    @Override
    public void onDestroy() {
        pathways.clear();
    }

    @Override
    public int getCount() {
        return pathways.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_reader_row);
        if (position < 0 || position >= pathways.size()) {
            return row;
        }
        RequestEntry pathway = pathways.get(position);
        row.setTextViewText(R.id.widgetReaderName, pathway.name);
        Intent fillIn = new Intent();
        fillIn.putExtra("PATHWAY_READER_CELL_CLICKED", pathway.sessionToken);
        row.setOnClickFillInIntent(R.id.widgetReaderName, fillIn);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
