/*
 * Lists alarms from an AlarmStatusInfoItem list, one row each, showing a numbered label, a time
 * and a source. Row taps are forwarded as adapter positions to AlarmStatusClickListener. Items
 * arrive through setItems, which keeps the caller's list by reference and does not refresh the
 * view. A null list gives zero rows.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmStatusInfoItem;

import java.util.ArrayList;
import java.util.List;

public class AlarmStatusAdapter extends RecyclerView.Adapter<AlarmStatusAdapter.AlarmStatusViewHolder> {

    private List<AlarmStatusInfoItem> items = new ArrayList<>();
    private AlarmStatusClickListener clickListener;
    private LayoutInflater inflater;

    public AlarmStatusAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<AlarmStatusInfoItem> items) {
        this.items = items;
    }

    @Override
    public AlarmStatusViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_alexa_alarm, null);
        return new AlarmStatusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlarmStatusViewHolder alarmStatusViewHolder, final int i) {
        AlarmStatusInfoItem alarm = items.get(i);
        // If the element or the holder is null, the row is left unbound, so a recycled holder
        // keeps the text it showed for its previous item.
        if (alarm == null) {
            return;
        }
        if (alarmStatusViewHolder == null) {
            return;
        }

        // Labels are numbered from one by position, not by alarm id: position 0 shows "Alarm 1"
        // and position 2 shows "Alarm 3".
        alarmStatusViewHolder.nameView.setText("Alarm " + (i + 1));
        String localTime = alarm.getLocalTime();
        // The local time is shown first; the time field is used only when StringUtils2 reports the
        // local time empty.
        alarmStatusViewHolder.typeView.setText(StringUtils2.isEmpty(localTime) ? alarm.getTime() : localTime);
        String source = alarm.getSource();
        alarmStatusViewHolder.sourceView.setText(StringUtils2.isEmpty(source) ? "" : source);

        // The listener is checked at bind time. A listener registered after a row is bound has no
        // effect on that row until it is bound again, and a recycled row bound while no listener
        // is set keeps the click handler from its earlier binding.
        if (alarmStatusViewHolder.rootView != null && clickListener != null) {
            alarmStatusViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(i);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setClickListener(AlarmStatusClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface AlarmStatusClickListener {
        void onItemClick(int position);
    }

    static class AlarmStatusViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView typeView;
        TextView sourceView;
        View rootView;

        public AlarmStatusViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            nameView = (TextView) rootView.findViewById(R.id.tv_name);
            typeView = (TextView) rootView.findViewById(R.id.tv_type);
            sourceView = (TextView) rootView.findViewById(R.id.tv_source);
        }
    }
}
