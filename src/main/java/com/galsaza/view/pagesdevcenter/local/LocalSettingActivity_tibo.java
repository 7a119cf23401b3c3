/*
 * Alternative settings screen whose entries come from the skin's "list_setting" string array.
 * onCreate fills settingList with one map per key, binds a BaseAdapter over it, wires the back
 * button and item clicks, and registers the activity with ActivityStack. As an Observer, it reacts
 * to skin change events by calling refreshSkin.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.skin.SkinStrings;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.action.skin.SkinViewUtils;
import com.galsaza.app.ActivityStack;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.ViewUtils2;
import com.galsaza.view.pagesmsccontent.FragmentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class LocalSettingActivity_tibo extends FragmentActivity implements Observer {
    private ImageView backButton = null;
    private String[] settingItems;
    private ListView listView;
    private BaseAdapter adapter;

    private RelativeLayout headerView;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_local_settings_tibo);
        initViews();
        setListeners();
        setupTheme();
        ActivityStack.getInstance().addActivity(this);
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.vback);

        // Holds string keys; each is looked up again with SkinStrings.getString to get the text
        // that is displayed.
        settingItems = SkinStrings.getStringArray("list_setting");
        headerView = (RelativeLayout) findViewById(R.id.vheader);
        titleView = findViewById(R.id.vtitle);
        if (titleView != null)
            titleView.setText(SkinStrings.getString("setting_Settings"));

        int N = settingItems.length;

        listView = (ListView) findViewById(R.id.vlist);
        // settingList is a field initialised when the activity is constructed, so it already
        // exists here even though it is declared near the end of the class.
        for (int i = 0; i < N; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("setting", SkinStrings.getString(settingItems[i]));
            map.put("image", R.drawable.icon_local_more_n);
            settingList.add(map);
        }
        adapter = createAdapter();
        listView.setAdapter(adapter);
    }

    public void setListeners() {
        findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pairs with the addActivity call in onCreate: the activity is both registered and
                // closed through ActivityStack.
                ActivityStack.getInstance().finishActivity(LocalSettingActivity_tibo.this);
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are fixed: 0 opens AboutFragment and 1 opens QualityChooseFragment,
                // each replacing the content of vcontent. Any other position does nothing,
                // whatever the array holds there.
                if (position == 0) {
                    AboutFragment aboutFragment = new AboutFragment();
                    FragmentUtils.replaceFragment(LocalSettingActivity_tibo.this, R.id.vcontent, aboutFragment, true);
                } else if (position == 1) {
                    QualityChooseFragment f = new QualityChooseFragment();
                    FragmentUtils.replaceFragment(LocalSettingActivity_tibo.this, R.id.vcontent, f, true);
                }
            }
        });
    }

    private BaseAdapter createAdapter() {
        // The instance is stored in the field here, and the caller assigns the same instance
        // again.
        adapter = new BaseAdapter() {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so the text and skin are reapplied on every bind, not only
                // when a row is inflated.
                if (convertView == null) {
                    convertView = LayoutInflater.from(LocalSettingActivity_tibo.this).inflate(R.layout.item_setting_layout, null);
                }

                TextView textView = (TextView) convertView.findViewById(R.id.item_setting_text);
                textView.setText((CharSequence) settingList.get(position).get("setting"));
                SkinViewUtils.applySkin(convertView);
                SkinViewUtils.applySkin(textView);
                ViewUtils2.applyViewStyle((ViewGroup) convertView);
                return convertView;
            }

            @Override
            public Object getItem(int position) {
                // Returns the position itself, not the map, so callers that need the data must
                // index settingList.
                return position;
            }

            @Override
            public int getCount() {
                // Counts the array keys, which matches settingList because initViews adds exactly
                // one map per key.
                return settingItems.length;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };
        return adapter;
    }

    public void setupTheme() {

    }

    public void refreshSkin() {

    }

    List<Map<String, Object>> settingList = new ArrayList<Map<String, Object>>();

    @Override
    public void update(Observable observable, Object data) {
        // Only skin change events are acted on; any other notification is ignored.
        if (data instanceof SkinInstaller.SkinChangeEvent) {
            refreshSkin();
        }
    }
}
