/*
 * Feeds a ChoiceDialog's items list into its ListView, one row per item, showing the item's
 * toString() in the row layout's title view.
 */
package com.qihoo360.reader.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo360.reader.R;

class ChoiceAdapter extends BaseAdapter {
    final ChoiceDialog dialog;

    ChoiceAdapter(ChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so ListView never asks getView for a position in that
        // case.
        return dialog.items != null ? dialog.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // The Integer 0 fallback covers only a null list.
        return dialog.items != null ? dialog.items.get(position) : Integer.valueOf(0);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses a recycled row and inflates a new one only when none is given.
        if (view == null) {
            view = LayoutInflater.from(dialog.context)
                    .inflate(R.layout.rd_common_custom_dialog_item, null);
        }
        // update view content
        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText(getItem(position).toString());
        return view;
    }

}
