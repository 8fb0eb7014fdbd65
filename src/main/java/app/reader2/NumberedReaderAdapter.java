/*
 * RecyclerView adapter that lists favourite readers with a 1-based number and their display name.
 * A tapped row is reported through IndexedCallback with its index and reader. The data is copied
 * at construction, so later changes to the caller's list are not shown.
 */
package app.reader2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivono.lenel.omc.R;

import device.IndexedCallback;
import app.notification.DeviceNameCache;
import app.notification.FavouriteReader;

import java.util.ArrayList;

public class NumberedReaderAdapter extends RecyclerView.Adapter {

    //region constructor
    public NumberedReaderAdapter(IndexedCallback l, ArrayList data) {
        listener = l;
        // Shallow copy: the list is new but the reader objects are shared with the caller.
        readers = new ArrayList<>(data);
    }
    //endregion

    //region RecyclerView
    public static class NumberedViewHolder extends RecyclerView.ViewHolder {
        public final TextView numberView;
        public final View rowView;
        public final Button selectButton;

        public NumberedViewHolder(View v) {
            super(v);
            numberView = (TextView) v.findViewById(R.id.reader_number);
            rowView = v.findViewById(R.id.row_action);
            selectButton = (Button) v.findViewById(R.id.name_button);
        }
    }

    public void bindItem(@NonNull NumberedViewHolder holder, int position) {
        // Rows are numbered from 1, so position 0 reads "1" and position 4 reads "5".
        holder.numberView.setText(String.valueOf(position+1));
        // The name comes from DeviceNameCache keyed by the reader's serial number, with its stored
        // device name passed along.
        String readerName = DeviceNameCache.getInstance().getName( ( (FavouriteReader)readers.get(position) ).getSerialNumber(), ((FavouriteReader)readers.get(position)).getDeviceName());

        holder.selectButton.setText(readerName);
        final int Index = position;

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the rows do nothing when tapped.
                if (listener != null) {
                    listener.onIndexedResult(Index, (FavouriteReader) readers.get(position));
                }
            }
        });
    }

    @Override
    public NumberedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_cell_numbered_reader, parent, false);
        return new NumberedViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return readers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((NumberedViewHolder) holder, position);
    }


    //endregion


    //region data
    private IndexedCallback listener;

    private ArrayList readers = new ArrayList();
    //endregion
}
