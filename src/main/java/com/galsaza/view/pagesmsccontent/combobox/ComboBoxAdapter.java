/*
 * Draws a drop-down list of strings, one row per string, and marks one chosen row with a highlight
 * background and white text while every other row gets a white background and black text. Both
 * setters ask the list to redraw at once, and the chosen row is found only by comparing its index
 * with each row position.
 */
package com.galsaza.view.pagesmsccontent.combobox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;

import java.util.List;

public class ComboBoxAdapter extends BaseAdapter {
    private List<String> items = null;
    private LayoutInflater inflater = null;
    /**
     * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public ComboBoxAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<String> items){
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position){
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list draws no rows before setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // Rows are recycled: a new row stores its TextView in the view tag, and a reused row reads
        // it back instead of searching the layout again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.combobox_item, null);
            textView = convertView.findViewById(R.id.id_txt);
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        textView.setText(items.get(position));
        // Both branches set the background and the text color because a recycled row may still
        // carry the highlight from an earlier position.
        if (selectedPosition == position){
            textView.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setBackgroundDrawable(new ColorDrawable(WAApplication.instance.getResources().getColor(R.color.white)));
            textView.setTextColor(Color.BLACK);
        }

        return convertView;
    }
}
