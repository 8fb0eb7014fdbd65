/*
 * Shows the selected readers as a row of draggable pill buttons, and lets the user reorder them or
 * drop in readers dragged from a second list. bindReader lays out each cell, draws the last entry
 * of readers as an add slot, tags each container with its position and attaches a fresh
 * ReaderDragListener. The listener reads those tags to find the source and target indices. It
 * edits the readers lists of this adapter and of the source ReaderListAdapter directly, and
 * switches the label, icon and list visibility of the enclosing screen. DragCallback reports drops
 * and exits to the owner.
 */
package app.reader2;

import android.content.ClipData;
import android.content.Context;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivono.lenel.omc.R;

import app.notification.DeviceNameCache;
import app.notification.FavouriteReader;

import java.util.ArrayList;

public class DragReaderAdapter extends RecyclerView.Adapter {

    //region constructor
    public DragReaderAdapter(Context context, ArrayList rd, DragCallback callback) {
        // readers is stored by reference, so the caller's list and the list that drop handling
        // edits are the same object.
        this.context = context;
        readers = rd;
        pathwayAdapter = callback;
    }

    //endregion

    //region RecyclerView
    public class ReaderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        Button labelButton;
        RelativeLayout placeholder;

        public ReaderViewHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.reader_item_container);
            labelButton = (Button) v.findViewById(R.id.drag_reader_container);
            placeholder = (RelativeLayout) v.findViewById(R.id.selected_readers_placeholder);
        }
    }

    /**
     * Takes the first letters of the first two space-separated words: "Front Door Lobby" gives
     * "FD" and "Lobby" gives "L". Extra spaces are ignored, and a blank input gives an empty
     * string.
     */
    private String initials(String input) {
        String acronym = "";
        String[] words = input.trim().split(" +");
        // For blank input, trim gives an empty string, and splitting that yields one empty element
        // rather than an empty array, so words[0] always exists here.
        if(words[0].isEmpty())
            return acronym;

        if(words.length > 1) {
            acronym += Character.toString(words[0].charAt(0));
            acronym += Character.toString(words[1].charAt(0));
        }else{
            acronym += Character.toString(words[0].charAt(0));
        }
        return acronym;
    }

    public void bindReader(@NonNull ReaderViewHolder holder, int position) {
        // With a single entry only the add slot is present, so the placeholder hint is shown and
        // nothing can be dragged.
        if(readers.size() == 1) {
            holder.placeholder.setVisibility(View.VISIBLE);
            holder.container.setOnLongClickListener(null);
        } else {
            holder.placeholder.setVisibility(View.GONE);

            // A long press starts a drag whose local state is the pressed container. The drop
            // listeners read its id to tell a reorder from an insert, and its tag to find the
            // source index.
            holder.container.setOnLongClickListener( new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    // Create an empty plain text ClipData.
                    ClipData dragData = ClipData.newPlainText("", "");

                    // Instantiate the drag shadow builder.
                    View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);
                    // Start the drag
                    v.startDrag(dragData,  // the data to be dragged
                            myShadow,        // the drag shadow builder
                            v,               // the dragged view as local state
                            0);          // flags

                    // The source cell stays hidden during the drag; ReaderDragListener makes it
                    // visible again on each event it gets until it has handled a drop.
                    v.setVisibility(View.INVISIBLE);
                    return true;
                }
            });
        }

        // The last entry is always drawn as the dashed, full-width add slot whatever it holds, and
        // its long press is cleared again here, overriding the listener set above. For example,
        // with four entries position 3 is the add slot and positions 0 to 2 show readers.
        if (position == readers.size() - 1) {
            holder.labelButton.setContentDescription("Add New Reader");
            holder.labelButton.setText("");

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.container.setLayoutParams(params);
            holder.labelButton.setBackground(context.getResources().getDrawable(R.drawable.background_pill_dash));
            holder.container.setOnLongClickListener(null);
        } else {
            holder.labelButton.setContentDescription("Added Reader");
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.container.setLayoutParams(params);
            holder.labelButton.setBackground(context.getResources().getDrawable(R.drawable.background_pill_drag));

            // Entries are cast to FavouriteReader; a null entry leaves the button text and colour
            // as the recycled view had them.
            FavouriteReader curItem = (FavouriteReader) readers.get(position);
            if( curItem != null) {
                // The display name comes from DeviceNameCache keyed by serial number, with the
                // stored device name passed along, and only its one or two initials are shown.
                String readerName = DeviceNameCache.getInstance().getName(curItem.getSerialNumber(), curItem.getDeviceName());
                holder.labelButton.setText(initials(readerName));
                holder.labelButton.setTextColor(context.getResources().getColor(R.color.brand_text_light));
            }
        }


        // The tag holds the adapter position that ReaderDragListener reads as the source or target
        // index, so it must be set on every bind because holders are recycled.
        holder.container.setTag(Integer.valueOf(position));
        holder.container.setContentDescription("Selected Reader");

        // A new listener per bind gives each cell its own dropHandled flag.
        holder.container.setOnDragListener(new ReaderDragListener(pathwayAdapter));
    }

    @Override
    public ReaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_cell_drag_reader, parent, false);
        return new ReaderViewHolder(v);
    }

    @Override
    public int getItemCount() {
        if(readers.size() == 0)
            return 1; //placeholder
        return readers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReader((ReaderViewHolder) holder, position);
    }
    //endregion


    //region drag

    public interface DragCallback {
            /**
             * Called with true after a reader from the other list has been inserted here;
             * onDragExited receives the tag position of the cell the drag left.
             */
            void onDropped(boolean result);

            void onDragExited(int position);
    }

    public class ReaderDragListener implements View.OnDragListener {

        /**
         * Set on the first drop this listener takes and never cleared, after which the listener no
         * longer restores the dragged view's visibility.
         */
        boolean dropHandled = false;
        DragCallback callback;

        public ReaderDragListener(DragCallback cb) {
            callback = cb;
        }
        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Every cell's listener sees DRAG_STARTED. Only drags that began in this list,
                    // recognised by the container id, switch the screen to its drop state:
                    // selected list visible, label and icon set to the drop variants.
                    View dragItem = (View)event.getLocalState();

                    if(dragItem.getId() == R.id.reader_item_container) {
                        RecyclerView container = (RecyclerView) v.getRootView().findViewById(R.id.selected_reader_list);
                        container.setVisibility(View.VISIBLE);

                        TextView label = (TextView) v.getRootView().findViewById(R.id.drag_reader_label);
                        label.setText(context.getString(R.string.drop));

                        ImageView icon = (ImageView) v.getRootView().findViewById(R.id.drag_reader_icon);
                        icon.setImageResource(R.drawable.drop_icon);
                    }
                   break;

                case DragEvent.ACTION_DROP:

                    // Dropped, reassign View to ViewGroup
                    dropHandled = true;
                    View itemView = (View) event.getLocalState();
                    // A reader_list_item local state means the drag came from the
                    // ReaderListAdapter list. The reader is read and removed there at the dragged
                    // view's tag, then inserted here at the target cell's tag, so it lands just
                    // before the cell it was dropped on.
                    if(itemView.getId() == R.id.reader_list_item) {
                        // Moved from the reader list into the selected readers
                        RecyclerView readerItems = (RecyclerView) v.getRootView().findViewById(R.id.reader_recyclerview);
                        ReaderListAdapter readerAdapter = (ReaderListAdapter) readerItems.getAdapter();

                        int droppedReaderIndex = (Integer) itemView.getTag();

                        FavouriteReader fr = (FavouriteReader)readerAdapter.readers.get(droppedReaderIndex);
                        readerAdapter.readers.remove(droppedReaderIndex);
                        readerAdapter.notifyDataSetChanged();

                        RecyclerView selectedItems = (RecyclerView) v.getParent();
                        int containerIndex = (Integer) v.getTag();

                        DragReaderAdapter reAdapter = (DragReaderAdapter)selectedItems.getAdapter();
                        reAdapter.readers.add(containerIndex, fr);
                        reAdapter.notifyDataSetChanged();

                        callback.onDropped(true);

                    } else {

                        // Otherwise this is a reorder within this list. Because of remove then
                        // add, the moved reader ends at the target index: in [A,B,C,add], dragging
                        // A (0) onto C (2) gives [B,C,A,add]. Moves from or onto the add slot
                        // leave the list unchanged.
                        RecyclerView selectedItems = (RecyclerView) v.getParent();

                        int droppedIndex = (Integer) itemView.getTag();
                        int overContainerIndex = (Integer) v.getTag();

                        DragReaderAdapter reAdapter = (DragReaderAdapter) selectedItems.getAdapter();
                        FavouriteReader fr = (FavouriteReader) reAdapter.readers.get(droppedIndex);

                        //can't move the last item in the list
                        if(droppedIndex != reAdapter.readers.size() - 1 &&
                                overContainerIndex != reAdapter.readers.size() - 1) {
                            reAdapter.readers.remove(droppedIndex);
                            reAdapter.readers.add(overContainerIndex, fr);

                            reAdapter.notifyDataSetChanged();
                        }
                        // Only this reorder branch restores the drag label and icon and hides the
                        // selected list again.
                        TextView label = (TextView) v.getRootView().findViewById(R.id.drag_reader_label);
                        label.setText(context.getString(R.string.drag));

                        RecyclerView container = (RecyclerView) v.getRootView().findViewById(R.id.selected_reader_list);
                        container.setVisibility(View.INVISIBLE);

                        ImageView icon = (ImageView) v.getRootView().findViewById(R.id.drag_reader_icon);
                        icon.setImageResource(R.drawable.drag_icon);
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    // The cell's tag is unboxed to report which position the drag left.
                    callback.onDragExited((int)v.getTag());
                break;
                case DragEvent.ACTION_DRAG_ENDED:
                break;

                default:
                break;
            }
            // The local state is always the dragged view. So every listener that has not handled a
            // drop makes it visible again on each event, including DRAG_ENDED after a drop on
            // another cell.
            if(dropHandled == false)
                ((View) event.getLocalState()).setVisibility(View.VISIBLE);

            // Returning true for every action, DRAG_STARTED included, keeps this cell receiving
            // the rest of the drag's events and marks a drop as accepted.
            return true;
        }
    }
    //endregion

    //region data
    ArrayList readers = new ArrayList();
    Context context;

    /**
     * Handed to every ReaderDragListener created in bindReader, which calls it on drops from the
     * other list and on drag exits.
     */
    DragCallback pathwayAdapter;
    //endregion
}
