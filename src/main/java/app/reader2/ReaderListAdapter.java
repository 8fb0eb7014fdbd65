package app.reader2;

import android.content.ClipData;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivono.lenel.omc.R;

import app.notification.DeviceNameCache;
import app.notification.FavouriteReader;

import java.util.ArrayList;

/**
 * The favourite readers a pathway can be built from (DragAndDropReaderActivity's grid). A long
 * press starts a drag of the reader's cell (id reader_list_item, tag = its position in readers);
 * DragReaderAdapter takes the dropped reader out of readers and into the pathway.
 */
public class ReaderListAdapter extends RecyclerView.Adapter<ReaderListAdapter.ReaderViewHolder> {

    /** The screen that shows this list. */
    public interface ReaderSelectionListener {
    }

    public ArrayList readers;
    private final Context context;
    private final ReaderSelectionListener listener;

    public ReaderListAdapter(Context context, ArrayList readers, ReaderSelectionListener listener) {
        this.context = context;
        this.readers = readers;
        this.listener = listener;
    }

    public static class ReaderViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ReaderViewHolder(TextView v) {
            super(v);
            name = v;
        }
    }

    @Override
    public ReaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView cell = new TextView(parent.getContext());
        cell.setId(R.id.reader_list_item);
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ReaderViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(ReaderViewHolder holder, int position) {
        FavouriteReader reader = (FavouriteReader) readers.get(position);
        holder.name.setText(DeviceNameCache.getInstance().getName(reader.getSerialNumber(), reader.getDeviceName()));
        holder.name.setTag(Integer.valueOf(position));
        holder.name.setContentDescription("Available Reader");
        holder.name.setOnLongClickListener(v -> {
            View.DragShadowBuilder shadow = new View.DragShadowBuilder(v);
            v.startDrag(ClipData.newPlainText("", ""), shadow, v, 0);
            v.setVisibility(View.INVISIBLE);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return readers.size();
    }
}
