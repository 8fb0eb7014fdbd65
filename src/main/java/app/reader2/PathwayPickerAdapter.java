/*
 * RecyclerView adapter that lists pathways by name, each as a button, and hands the tapped
 * RequestEntry to CompletedCallback as the user's pick. The list is a shallow copy made at
 * construction and is never changed, so the indices captured at bind time stay valid for the
 * adapter's life.
 */
package app.reader2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivono.lenel.omc.R;

import app.database.RequestEntry;
import device.CompletedCallback;

import java.util.ArrayList;

public class PathwayPickerAdapter extends RecyclerView.Adapter {

    //region constructor
    public PathwayPickerAdapter(CompletedCallback l, ArrayList data) {
        listener = l;
        pathways = new ArrayList<>(data);
    }
    //endregion

    //region RecyclerView
    public static class SelectablePathwayViewHolder extends RecyclerView.ViewHolder {
        public final Button nameButton;

        public SelectablePathwayViewHolder(View v) {
            super(v);
            nameButton = (Button) v.findViewById(R.id.name_button);
        }
    }

    public void bindItem(@NonNull SelectablePathwayViewHolder holder, int position) {
        holder.nameButton.setText(((RequestEntry) pathways.get(position)).name);
        // The position captured at bind time matches the list because this adapter never changes
        // its copy.
        final int Index = position;

        holder.nameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps do nothing.
                if (listener != null)
                    listener.onCompleted((RequestEntry) pathways.get(Index));
            }
        });
    }

    @Override
    public PathwayPickerAdapter.SelectablePathwayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_cell_selectable_pathway, parent, false);
        return new PathwayPickerAdapter.SelectablePathwayViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return pathways.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SelectablePathwayViewHolder) holder, position);
    }
    //endregion

    //region data
    private CompletedCallback listener;

    private ArrayList pathways = new ArrayList();
    //endregion

}
