/*
 * List adapter of measuring-time choices that keeps items unique by their text and draws each row
 * from the item_radio_button layout. A text-keyed map mirrors the list so addItem and initItems
 * can skip duplicates. initItems() with no argument fills it with six preset durations.
 */
package com.telnolor.prsadapter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnolor.prsadapter.R;
import com.telnolor.prsadapter.resource.MeasuringTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeasuringTimeAdapter extends BaseAdapter {

    /**
     * Maps text to item and is kept in step with mResults, so any text appears at most once in the
     * list.
     */
    private HashMap<String, MeasuringTime> mIndexMap = new HashMap<>();

    private List<MeasuringTime> mResults = new ArrayList<>();

    @Override
    public int getCount() {
        if (mResults != null) {
            return mResults.size();
        }
        return 0;
    }

    @Override
    public MeasuringTime getItem(int position) {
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

            // Inflated with a null parent; recycled views skip this and only get their text reset.
            convertView = layoutInflater.inflate(R.layout.item_radio_button, null);
        }
        TextView txt = convertView.findViewById(R.id.item_text);
        txt.setText(getItem(position).getText());
        return convertView;
    }

    public void addItem(MeasuringTime item) {
        if (mResults == null) {
            mResults = new ArrayList<>();
        }
        // An item whose text is already present is ignored even if its other values differ, and no
        // change is notified.
        MeasuringTime old = mIndexMap.get(item.getText());
        if (old != null) {
            return;
        }
        mResults.add(item);
        mIndexMap.put(item.getText(), item);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and its index. Of items sharing a text, only the first is kept.
     */
    public void initItems(List<MeasuringTime> items) {

        mResults = new ArrayList<>();
        mIndexMap.clear();
        items.forEach(item -> {
            MeasuringTime old = mIndexMap.get(item.getText());
            if (old == null) {
                mResults.add(item);
                mIndexMap.put(item.getText(), item);
            }
        });
        notifyDataSetChanged();
    }

    public void initItems() {

        List<MeasuringTime> items = new ArrayList<>();

        // The second arguments are products of 1000, 60, 60 and 24; the largest, 48*60*60*1000 =
        // 172,800,000, stays below the int maximum of 2,147,483,647.
        items.add(new MeasuringTime("1分钟", 60 * 1000));
        items.add(new MeasuringTime("5分钟", 5 * 60 * 1000));
        items.add(new MeasuringTime("30分钟", 30 * 60 * 1000));
        items.add(new MeasuringTime("60分钟", 60 * 60 * 1000));
        items.add(new MeasuringTime("24小时", 24 * 60 * 60 * 1000));
        items.add(new MeasuringTime("48小时", 48 * 60 * 60 * 1000));

        initItems(items);
    }

}
