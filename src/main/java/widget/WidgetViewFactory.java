package widget;

import android.content.Context;
import android.content.Intent;

import com.brivono.lenel.omc.manager.PathwayManager;

import app.database.RequestEntry;

import java.util.List;

/**
 * Rows of the widget's pathway list: one row per saved pathway, showing its name. A tap fills
 * the list's MainActivity template with PATHWAY_READER_CELL_CLICKED = the pathway's session
 * token, which MainActivity starts.
 */
public class WidgetViewFactory extends RowListFactory<RequestEntry> {

    public WidgetViewFactory(Context context, Intent intent) {
        super(context);
    }

    @Override
    List<?> load() {
        return PathwayManager.getInstance().getPathways();
    }

    @Override
    String nameOf(RequestEntry pathway) {
        return pathway.name;
    }

    @Override
    void putExtra(Intent fillIn, RequestEntry pathway) {
        fillIn.putExtra("PATHWAY_READER_CELL_CLICKED", pathway.sessionToken);
    }
}
