/*
 * Shows a list of strings, one per row of the text_list layout, and reuses a recycled row whenever
 * one is passed in.
 */
package com.meldatec.findmyblutooth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class Adapter extends BaseAdapter {
    Context context;
    List<String> myStrings;



    public Adapter(Context c, List<String> strings) {
        context = c;
        myStrings = strings;
    }

    @Override
    public int getCount() {
        return myStrings.size();
    }

    @Override
    public Object getItem(int position) {
        return myStrings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.text_list, parent, false);

        }
        TextView line_text = convertView.findViewById(R.id.line_text);
        // The list is read by position on each call, so the row shows whatever string the list
        // holds at that index when the row is bound.
        line_text.setText(myStrings.get(position));
        return convertView;
    }
}
