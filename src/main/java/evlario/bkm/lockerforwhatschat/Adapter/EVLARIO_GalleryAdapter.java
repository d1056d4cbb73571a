/*
 * Supplies one row per locked name to a list: each row shows the name and a delete control whose
 * click passes the row position to the Playinterface callback. Removing the name and refreshing
 * the list are left to the caller.
 */
package evlario.bkm.lockerforwhatschat.Adapter;

import evlario.bkm.lockerforwhatschat.EVLARIO_Addlocklist;
import evlario.bkm.lockerforwhatschat.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the locked names. It keeps the list it is given, so removals made by the caller show
 * after notifyDataSetChanged.
 */
public class EVLARIO_GalleryAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<String> names;
    EVLARIO_Addlocklist.Playinterface pif;

    public EVLARIO_GalleryAdapter(Context context, ArrayList<String> names, EVLARIO_Addlocklist.Playinterface pif) {
        this.mContext = context;
        this.names = names;
        this.pif = pif;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever an earlier name is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their views; the text and the click listener are both reset below, so
        // a reused row never keeps another name or position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.evlario_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(names.get(position));
        convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pif.onRemoveClick(position);
            }
        });
        return convertView;
    }
}
