package app.reader2;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.notification.DeviceNameCache;
import app.notification.FavouriteReader;

import java.util.ArrayList;

/**
 * The readers still available for the pathway, in DragAndDropReaderActivity's horizontal strip:
 * one cell with each reader's name.
 */
public class AvailableReaderAdapter extends RecyclerView.Adapter<AvailableReaderAdapter.ReaderViewHolder> {

    /** The screen that shows this list. */
    public interface AvailableReaderListener {
    }

    private final ArrayList readers;
    private final Context context;
    private final AvailableReaderListener listener;

    public AvailableReaderAdapter(Context context, ArrayList readers, AvailableReaderListener listener) {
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
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ReaderViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(ReaderViewHolder holder, int position) {
        FavouriteReader reader = (FavouriteReader) readers.get(position);
        holder.name.setText(DeviceNameCache.getInstance().getName(reader.getSerialNumber(), reader.getDeviceName()));
    }

    @Override
    public int getItemCount() {
        return readers.size();
    }
}
