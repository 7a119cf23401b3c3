/*
 * Shows a bottom-anchored, full-width list of Alexa locales taken from
 * AlexaDeviceImages.getLanguages() and reports the tapped one to an AlexaAccountCallback. The
 * constructor builds the views, wires the listeners and then fills the inner LanguageAdapter,
 * whose rows are followed by a cancel footer row. A locale tap calls the callback and dismisses
 * the dialog. The footer's cancel view removes the footer and dismisses without a result. The
 * adapter and the item-click handler share the list index, so the footer's position sits just past
 * the adapter's count.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.skin.SkinViews;
import com.galsaza.app.WAApplication;
import com.galsaza.model.alexa.AlexaLocale;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.amazon.AlexaDeviceImages;

import java.util.List;

public class AlexaLanguageDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private TextView tipView;
    private ListView listView;
    private TextView cancelView;
    private AlexaAccountCallback listener;

    View footerView;

    LanguageAdapter adapter;

    public AlexaLanguageDialog(Context context, AlexaAccountCallback listener) {
        super(context, R.style.ShareDialog);
        this.context = context;
        // initViews must run first because setListeners and loadAlexaLanguages use listView,
        // cancelView and footerView. The callback is stored last, which still comes before any
        // tap, since the click handler reads the field only when a row is clicked.
        this.initViews();
        this.setListeners();
        this.loadAlexaLanguages();
        this.listener = listener;

    }

    private void initViews() {
        View root = View.inflate(this.getContext().getApplicationContext(), R.layout.dlg_alexalanguage, null);
        this.tipView = root.findViewById(R.id.tip);
        this.listView = root.findViewById(R.id.lan_list);

        SkinViews.setText(tipView, SkinStrings.getString("alexa_Choose_Alexa_Language"), 0);

        this.setContentView(root);
        // The cancel view lives in this footer layout, not in the dialog root, so it is looked up
        // on the footer.
        this.footerView = LayoutInflater.from(this.context).inflate(R.layout.item_alexa_lan_cancel, null);
        this.cancelView = footerView.findViewById(R.id.cancel);

        SkinViews.setText(cancelView, SkinStrings.getString("alexa_Cancel"), 0);

        // 设置窗口位置
        Window dialogWindow = this.getWindow();
        // Pins the window to the bottom of the screen at full width, with height following the
        // content.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    private void setListeners() {
        this.cancelView.setOnClickListener(this);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The footer occupies the position just after the last locale. With three locales,
                // positions 0 to 2 are locales and position 3 (equal to getCount) is the cancel
                // row, which is ignored here and handled by onClick instead.
                if (adapter.getCount() <= i){
                    return;
                }

                Object obj = adapter.getItem(i);
                if (obj == null) return;
                if (!(obj instanceof AlexaLocale)) return;

                // Without a callback the tap is dropped and the dialog stays open.
                if (listener != null){
                    listener.onResult((AlexaLocale) obj);
                    AlexaLanguageDialog.this.dismiss();
                }
            }
        });
    }

    private void loadAlexaLanguages(){
        List<AlexaLocale> lans = AlexaDeviceImages.getLanguages();
        adapter = new LanguageAdapter();
        this.listView.setAdapter(adapter);
        // setItems calls notifyDataSetChanged, so the list refreshes after the adapter is
        // attached; a null list yields zero rows.
        adapter.setItems(lans);
        if (footerView != null) {
            this.listView.addFooterView(footerView);
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel){
            if (footerView != null){
                // Detaching the footer and clearing the field means a repeated cancel skips the
                // removal. Only the cancel id is handled here.
                this.listView.removeFooterView(footerView);
                footerView = null;
            }

            this.dismiss();
            return;
        }


    }

    class LanguageAdapter extends BaseAdapter {

        private List<AlexaLocale> items;

        public void setItems(List<AlexaLocale> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (items == null) return 0;
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            if (items == null) return null;
            if (items.size() <= i) return null;
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // All rows share id 0; selection goes by position through getItem, not by id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView item = null;
            // Recycled rows keep their TextView in the tag, so inflation and lookup happen only
            // for new rows.
            if (view == null){
                view = LayoutInflater.from(context).inflate(R.layout.item_alexa_language1, null);
                item = view.findViewById(R.id.txt_lan);
                view.setTag(item);
            }else{
                item = (TextView) view.getTag();
            }

            String name = this.items.get(i).displayName;
            item.setText(name);

            // The background is set on every bind because a recycled row may previously have been
            // the last one. With three locales, index 2 gets the last-item shape and indexes 0 and
            // 1 get plain white.
            if (i == this.items.size() - 1){
                item.setBackground(createLastItemBackground());
            }else {
                item.setBackground(createNormalBackground());
            }

            return view;
        }

        private Drawable createNormalBackground() {

            return new ColorDrawable(0xffffffff);
        }

        private Drawable createLastItemBackground() {
            return WAApplication.instance.getResources().getDrawable(R.drawable.shape_alexalanguage_dlg2);
        }

    }
}
