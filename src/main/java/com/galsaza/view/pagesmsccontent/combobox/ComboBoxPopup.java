/*
 * Wraps the string adapter in a focusable pop-up window holding a pull-to-refresh list, so a
 * caller can offer a choice of strings and learn which one was tapped. The constructor builds the
 * views, creates the adapter and hooks the list's click handler before it installs the content
 * view. After that, setItems and setSelectedPosition pass straight through to the adapter, and
 * taps go to whichever listener was set last.
 */
package com.galsaza.view.pagesmsccontent.combobox;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.qasplayer.R;

import java.util.List;

public class ComboBoxPopup extends PopupWindow {
    private View contentView = null;
    private AdapterView.OnItemClickListener itemClickListener = null;
    private List<String> items = null;
    private PTRListView listView;
    private ComboBoxAdapter adapter;
    private Context context;
    private RelativeLayout listLayout;

    public ComboBoxPopup(Context context, int width, int height) {
        super(context, null, R.style.CustomDialog);
        this.context = context;
        setWidth(width);
        setHeight(height);
        // An empty bitmap drawable gives the window a background. Focusable lets the window take
        // touch and key input ahead of the screen beneath it.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.pull_down_menu_style);
        contentView = LayoutInflater.from(context).inflate(R.layout.dlg_commbox_item, null);

        // initViews must run before bindListeners, which attaches to the list that initViews looks
        // up.
        initViews();
        bindListeners();

        setContentView(contentView);
    }

    private void initViews() {
        listView = contentView.findViewById(R.id.vcombox_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setJustScrolling(true);
        adapter = new ComboBoxAdapter(context);
        listView.setAdapter(adapter);
        listLayout = contentView.findViewById(R.id.vcombox_list_layout);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null){
                    itemClickListener.onItemClick(parent,view, position ,id);
                }
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        itemClickListener = listener;
    }

    public void setItems(List<String> items){
        // The list is kept here and also handed to the adapter, which triggers a redraw.
        this.items = items;
        adapter.setItems(items);
    }

    /**
     * Only the adapter stores the selection. -1 or any index with no matching row highlights
     * nothing.
     */
    public void setSelectedPosition(int position){
        adapter.setSelectedPosition(position);
    }
}
