/*
 * List adapter for phone-as-badge readers, one row per ReaderDevice with its cached display name,
 * a badge icon and a delete icon. The name and the badge both lead to openRegister, which reads
 * the row position back from the clicked view's tag and opens PhAABRegisterActivity for that
 * reader. A serial number of 0 marks the 'All Readers' row: its badge is hidden and openRegister
 * only logs. The delete icon asks PhaabReaderManager to remove the reader and then redraws.
 */
package app.reader2;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.PhaabReaderManager;
import com.brivono.lenel.omc.ui.PhAABRegisterActivity;
import com.brivono.lenel.omc.ui.settings.SettingPhoneasBadgeActivity;

import logging2.OmcLog;
import app.notification.DeviceNameCache;

import java.util.ArrayList;

public class PhoneBadgeReaderAdapter extends ArrayAdapter {

    //region constructor

    ArrayList readers;

    private Activity activity;

    public PhoneBadgeReaderAdapter(Activity context, ArrayList readers, SettingPhoneasBadgeActivity act) {

        super(context, R.layout.readerrow, readers);
        this.readers  = readers;
        this.activity = context;
    }

    private void openRegister(View v) {
        // The tag set in getView holds the row position, so one method serves both the name and
        // the badge views.
        int position = (int)v.getTag();

        PhaabReaderManager.ReaderDevice readerBean = (PhaabReaderManager.ReaderDevice) readers.get(position);

        // The stored reader name is sent on, not the DeviceNameCache display name shown in the
        // row.
        String readerOriginalName = readerBean.getName();

        Long readerSerialNumberLong = readerBean.getSerialNumber();
        if (readerSerialNumberLong == 0) {
            OmcLog.debug("Phone as a Badge Settings Activity: 'All Readers' clicked. Returning.");

        }
        else
        {
            final Intent intent = new Intent(activity, PhAABRegisterActivity.class);
            intent.putExtra("readerSerialNumber", readerSerialNumberLong);

            intent.putExtra("readerOriginalName", readerOriginalName);

            activity.startActivity(intent);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final int pos = position;
        PhaabReaderManager.ReaderDevice readerBean = (PhaabReaderManager.ReaderDevice) readers.get(position);

        View rowView = convertView;

        if(rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Rows use readerrow_editing; the readerrow layout given to the superclass is only
            // used by the default getView, which this method replaces.
            rowView = inflater.inflate(R.layout.readerrow_editing, parent, false);
        }

        TextView readerName = (TextView) rowView.findViewById(R.id.readerName);
        String name = DeviceNameCache.getInstance().getName(readerBean.getSerialNumber(), readerBean.getName());
        readerName.setText(name);

        ImageView badge = (ImageView) rowView.findViewById(R.id.img_badge);
        // Tags are set on every call because recycled rows keep the tags of their previous
        // position.
        badge.setTag(pos);

        readerName.setTag(pos);

        if (readerBean.getSerialNumber() == 0)
        {
            // This is 'All Readers', so hide badge icon.
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
        }

        readerName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                openRegister(view);
            }
        });

        badge.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                openRegister(view);
            }
        });

        ImageView imgDeleteReader = (ImageView) rowView.findViewById(R.id.img_delete_reader);
        imgDeleteReader.setTag(pos);

        imgDeleteReader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                PhaabReaderManager.ReaderDevice item = (PhaabReaderManager.ReaderDevice)(readers.get(pos));

                // The adapter's readers list is not edited here; notifyDataSetChanged redraws from
                // whatever that list holds after the manager's removal.
                PhaabReaderManager.getInstance().removeReader(item);
                notifyDataSetChanged();

            }
        });

        return rowView;
    }
}
