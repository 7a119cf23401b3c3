package com.galsaza.view.pagesdevconfig.bt_transmitter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtil;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows device names in a list, with clicks reported by position to an ItemClickListener.
 */
public class SpeakerListAdapter extends BaseAdapter
{

    private Context                context;
    private List<BTDeviceItem>     deviceItems = new ArrayList<>();
    private ItemClickListener      listener;

    // 是否可选中
    private boolean selectable = false;

    public SpeakerListAdapter(Context context)
    {
        this.context = context;
    }

    public void setDeviceItems(List<BTDeviceItem> deviceItems)
    {
        // The list is kept as given, not copied, so the caller and the adapter share one list;
        // null gives an empty list.
        this.deviceItems = deviceItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return deviceItems == null ? 0 : deviceItems.size();
    }

    @Override
    public Object getItem(int i)
    {
        // Returns the position, not the device; callers read the device from their own list.
        return i;
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup)
    {
        final ViewHolder holder;
        if(convertView == null)
        {
            holder = new ViewHolder();
            // Inflated with a null parent, so layout params from the root of the item layout are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_available_speaker, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.itemView = convertView;
            // 设置标签
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        BTDeviceItem item = deviceItems.get(position);
        if(StringUtil.isEmpty(item.name))
        {
            // 如果名称为空使用设备mac
            holder.nameView.setText(item.ad);
        }
        else
        {
            holder.nameView.setText(item.name);
        }

        // 根据ct设置字体颜色
        if(1 == item.ct)
        {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.prog_fg));
        }
        else if(item.ct == 0)
        {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // 是否可选中
        if(selectable)
        {
            holder.itemView.setEnabled(true);
        }
        else
        {
            holder.itemView.setEnabled(false);
        }

        // The listener is set again on every bind so that a recycled row reports its current
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(listener != null)
                {
                    listener.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Only takes effect on rows bound after it is called; callers must refresh the list, as
     * setDeviceItems does.
     */
    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    public void setItemClickListener(ItemClickListener listener)
    {
        this.listener = listener;
    }

    public interface ItemClickListener
    {
        void onItemClick(int position);
    }

    public class ViewHolder
    {
        public TextView nameView;
        public View     itemView;
    }
}
