package widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.brivono.lenel.omc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What the widget's two row factories share: the rows are reloaded from the app's saved list on
 * each data change, and each row shows one name; a tap fills the list's MainActivity template
 * with the extra the subclass puts in.
 */
abstract class RowListFactory<T> implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private final ArrayList<T> items = new ArrayList<>();

    RowListFactory(Context context) {
        this.context = context;
    }

    /** The saved list the rows show, or null. */
    abstract List<?> load();

    abstract String nameOf(T item);

    abstract void putExtra(Intent fillIn, T item);

    @Override
    public void onCreate() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDataSetChanged() {
        items.clear();
        List<?> saved = load();
        if (saved != null) {
            for (Object each : saved) {
                items.add((T) each);
            }
        }
    }

    @Override
    public void onDestroy() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_reader_row);
        if (position < 0 || position >= items.size()) {
            return row;
        }
        T item = items.get(position);
        row.setTextViewText(R.id.widgetReaderName, nameOf(item));
        Intent fillIn = new Intent();
        putExtra(fillIn, item);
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
