/*
 * List adapter of scan results keyed by their mac field, showing each in the item_radio_button row
 * layout. onScanResult puts new results at the top. For a mac already seen it only refreshes the
 * stored object's rssi, so rows stay in order of first sighting, newest first.
 */
package com.telnolor.prsadapter.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnovio.cherosdk.bluetooth.ChScanResult;
import com.telnolor.prsadapter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScanResultAdapter extends BaseAdapter {

    /**
     * Maps mac to the same object held in mResults, so a change made through the map changes that
     * row's data.
     */
    private HashMap<String, ChScanResult> mIndexMap = new HashMap<>();

    private List<ChScanResult> mResults = new ArrayList<>();

    public void onScanResult(ChScanResult item) {
        if (mResults == null) {
            mResults = new ArrayList<>();
        }
        ChScanResult old = mIndexMap.get(item.mac);
        if (old != null) {
            // Only rssi is copied; other fields of the newer result are dropped.
            old.rssi = item.rssi;
        } else {
            // Inserting at index 0 shifts earlier results down; results A then B show as B, A.
            mResults.add(0, item);
            mIndexMap.put(item.mac, item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mResults != null) {
            return mResults.size();
        }
        return 0;
    }

    @Override
    public ChScanResult getItem(int position) {
        if (mResults != null && position < mResults.size()) {
            return mResults.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int p) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater =

                    LayoutInflater.from(parent.getContext());

            convertView = layoutInflater.inflate(R.layout.item_radio_button, null);
        }
        TextView txt = convertView.findViewById(R.id.item_text);
        bindData(txt, getItem(position));
        return convertView;
    }

    // Only results of type 2 carry a device number to show
    private void bindData(TextView txt, ChScanResult item) {
        if (item.type == 2) {
            txt.setText("设备号：" + item.pid);
        } else {
            txt.setText("");
        }
    }

    private TextView createView(Context context) {
        TextView txt = new TextView(context);
        txt.setHeight(getDensityDimen(50));
        txt.setWidth(getDensityDimen(200));
        txt.setGravity(Gravity.CENTER);
        txt.setTextSize(18.0f);
        txt.setTextColor(context.getColor(R.color.active));
        return txt;
    }

    public static int getDensityDimen(int dim)
    {
        // Uses the system display density, not a context's; 50 at density 2.75 gives round(137.5)
        // = 138 pixels.
        float density =  Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dim*density);
    }


}
