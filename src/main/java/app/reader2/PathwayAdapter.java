/*
 * RecyclerView adapter that lists pathways by name from a copy of the given RequestEntry list.
 * Tapping a name opens EditPathwayActivity for that pathway, and tapping the row action hands the
 * entry to ReceivedCallback. Both are refused with a dialog when the entry's sessionToken matches
 * that of the running pathway from PathwayManager, compared ignoring case. The adapter itself
 * never removes entries from its list.
 */
package app.reader2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.ui.EditPathwayActivity;

import app.database.RequestEntry;
import device.ReceivedCallback;
import dialogs.DialogHelper;

import java.util.ArrayList;

public class PathwayAdapter extends RecyclerView.Adapter {

    //region constructor
    public PathwayAdapter(ReceivedCallback l, ArrayList data) {
        listener = l;
        // Shallow copy, so later changes to the caller's list do not shift the indices captured by
        // the click listeners.
        pathways = new ArrayList<>(data);
    }
    //endregion

    //region RecyclerView
    public static class PathwayViewHolder extends RecyclerView.ViewHolder {
        public final Button nameButton;
        public final View removeView;

        public PathwayViewHolder(View v) {
            super(v);
            nameButton = (Button) v.findViewById(R.id.name_button);
            removeView = v.findViewById(R.id.row_action);
        }
    }

    public void bindItem(@NonNull PathwayViewHolder holder, int position) {
        holder.nameButton.setText(((RequestEntry) pathways.get(position)).name);
        final int Index = position;

        holder.nameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running pathway cannot be edited
                if (PathwayManager.getInstance().getRunningPathway() != null && PathwayManager.getInstance().getRunningPathway().sessionToken.equalsIgnoreCase(((RequestEntry) pathways.get(Index)).sessionToken))
                {
                    // The running pathway is looked up on each tap, so the guard reflects the
                    // pathway running at click time, not at bind time.
                    Resources res = CredentialSyncManager.getApplicationContext().getResources();
                    // The item view's context is cast to Activity for the dialog, so the list must
                    // be shown in an Activity.
                    DialogHelper.showConfirmDialog((Activity)holder.itemView.getContext(), res.getString(R.string.pathway_edit_disabled_msg), res.getString(R.string.alert_acquire_ok), new DialogHelper.ButtonCallback() {
                        @Override
                        public void onButtonClicked(DialogHelper.ButtonType result) {
                            if(result == DialogHelper.ButtonType.Positive){

                            }
                        }
                    });
                }
                else {
                    // The editor receives the pathway's sessionToken as its id under
                    // "BUNDLE_PATHWAY_ID".
                    Intent intent = new Intent(holder.itemView.getContext(), EditPathwayActivity.class);
                    intent.putExtra("BUNDLE_PATHWAY_ID", ((RequestEntry) pathways.get(Index)).sessionToken);
                    holder.itemView.getContext().startActivity(intent);
                }
            }
        });

        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same running-pathway guard as the name button, checked again at tap time.
                Resources res = CredentialSyncManager.getApplicationContext().getResources();
                // The running pathway cannot be removed
                if (PathwayManager.getInstance().getRunningPathway() != null && PathwayManager.getInstance().getRunningPathway().sessionToken.equalsIgnoreCase(((RequestEntry) pathways.get(Index)).sessionToken))
                {
                    DialogHelper.showConfirmDialog((Activity)holder.itemView.getContext(), res.getString(R.string.pathway_remove_disabled_msg), res.getString(R.string.alert_acquire_ok), new DialogHelper.ButtonCallback() {
                        @Override
                        public void onButtonClicked(DialogHelper.ButtonType result) {
                            if(result == DialogHelper.ButtonType.Positive){

                            }
                        }
                    });
                }
                else {
                    // Removal is left to the listener, which gets the entry; with a null listener
                    // the action does nothing.
                    if (listener != null) {
                        listener.onReceived((RequestEntry) pathways.get(Index));
                    }
                }
            }
        });
    }

    @Override
    public PathwayAdapter.PathwayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_cell_pathway, parent, false);
        return new PathwayAdapter.PathwayViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return pathways.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PathwayViewHolder) holder, position);
    }
    //endregion

    //region data
    private ReceivedCallback listener;

    private ArrayList pathways = new ArrayList();
    //endregion
}
