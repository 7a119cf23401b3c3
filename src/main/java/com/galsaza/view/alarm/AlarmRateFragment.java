/*
 * Lets the user pick the weekdays an alarm repeats on, or choose "once". The caller seeds the
 * selection through setDays. onCreateView builds one row per week name from the skin, checks the
 * rows already selected, then wires click handlers that keep selectedDays and each row's checked
 * flag in step. Row 0 stands for day 6 and row r for day r - 1. Back and Done both write the
 * selection into the hosting AlarmSettingMainActivity's alarm bean, notify listeners, and pop this
 * fragment.
 */
package com.galsaza.view.alarm;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.qasplayer.R;
import com.galsaza.view.alarm.adapter.AlarmRateAdapter;
import com.galsaza.view.alarm.bean.AlarmDays;
import com.galsaza.view.alarm.bean.AlarmRateItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;
import config.ThemeColors;

public class AlarmRateFragment extends AlarmFragmentBase {

    private Button backButton;
    TextView titleView;
    private Button doneButton = null;

    private RelativeLayout headerLayout;
    LinearLayout lineContainer;
    TextView onceView;

    private View rootView3;
    private ListView listView;
    private RelativeLayout rateLayout;
    private ImageView onceIcon;
    private List<AlarmRateItem> rateItems = new ArrayList<>();
    private String[] weekNames = null;

    AlarmRateAdapter adapter;
    // out params
    AlarmDays selectedDays = new AlarmDays();

    /**
     * Stores days.getDays() into this fragment's own selectedDays instead of keeping the passed
     * object. It must run before onCreateView for the rows to start out checked, because
     * getListView reads selectedDays when it builds them.
     */
    public void setDays(AlarmDays days){
        selectedDays.setDays(days.getDays());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is inflated only once and reused whenever the fragment's view is created again.
        if (rootView3 == null) {
            rootView3 = inflater.inflate(R.layout.frag_alarm_rate, null);
        } else {
            // 缓存的rootView需要判断是否已经被加过parent，
            // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView3.getParent();
            if (parent != null) {
                parent.removeView(rootView3);
            }
        }
        // Order matters: getListView finds the views and builds the rows, getGridView attaches
        // listeners to those views, and refreshTheme tints the once icon that getListView found.
        getListView();
        getGridView();
        refreshTheme();
        return rootView3;
    }

    @Override
    public void getListView() {
        listView = (ListView) rootView3.findViewById(R.id.frg_rate_listview);
        rateLayout=(RelativeLayout) rootView3.findViewById(R.id.relative_rate_0);
        onceIcon=(ImageView) rootView3.findViewById(R.id.alarm_rate_once);

        backButton = (Button) rootView3.findViewById(R.id.vback);
        doneButton = (Button) rootView3.findViewById(R.id.vmore);
        titleView = (TextView) rootView3.findViewById(R.id.vtitle);

        weekNames = SkinStrings.getStringArray("alarm_Rate_Weeks");
        titleView.setText(SkinStrings.getString("alarm_Rate"));

        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText(SkinStrings.getString("alarm_Done"));

        // initPageView gives the header buttons icon backgrounds, so the Done button's background
        // is cleared afterwards and it shows only its text.
        initPageView(rootView3);
        doneButton.setBackground(null);
        // rateItems is cleared first, so each call rebuilds one full set of week rows in the
        // same list.
        rateItems.clear();
        for (int i=0; i < weekNames.length; i++) {
            AlarmRateItem item = new AlarmRateItem();
            // Each entry of the week-name array is itself a string key, which is looked up again
            // to get the row label.
            item.name = SkinStrings.getString(weekNames[i]);
            rateItems.add(item);
        }

        adapter = new AlarmRateAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setItems(rateItems);

        // In once mode no row is checked and only the once icon shows.
        if(selectedDays.isOnce()) {
            onceIcon.setVisibility(View.VISIBLE);
        } else {
            onceIcon.setVisibility(View.GONE);

            // Day indexes 0 to 5 check rows 1 to 6, and day 6 checks row 0. For example, a
            // selection holding days 0 and 6 checks rows 1 and 0.
            for (int i = 0; i < weekNames.length; i++) {
                if(i < 6) {
                    if(selectedDays.containsDay(i)) {
                        AlarmRateItem item = rateItems.get(i + 1);
                        item.checked = 1;
                    }
                } else {
                    if(selectedDays.containsDay(i)) {
                        AlarmRateItem item = rateItems.get(0);
                        item.checked = 1;
                    }
                }
            }
        }
        // Checked flags were changed after setItems, so the list must be redrawn to show them.
        adapter.notifyDataSetChanged();

        headerLayout = (RelativeLayout) rootView3
                .findViewById(R.id.vheader);
        lineContainer = (LinearLayout) rootView3
                .findViewById(R.id.line_container);
        onceView = (TextView) rootView3.findViewById(R.id.tv_once);
        onceView.setText(SkinStrings.getString("alarm_Once"));
        onceView.setTextColor(ThemeColors.contentText);

    }

    @Override
    public void getGridView() {
        // Returning true consumes each touch on the root, so it is not handled further.
        rootView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Each tap toggles the row's checked flag and the matching day together. For
                // example, a tap on row 3 adds or removes day 2.
                AlarmRateItem item = rateItems.get(position);
                // the first row maps to day 6, the others to position - 1
                if(position != 0) {
                    if(item.checked == 0) {   // choose
                        item.checked = 1;
                        selectedDays.addDay(position - 1);
                    } else {  // unchoose
                        item.checked = 0;
                        selectedDays.removeDay(position - 1);
                    }
                } else {
                    if(item.checked == 0) {   // choose
                        item.checked = 1;
                        selectedDays.addDay(6);
                    } else {  // unchoose
                        item.checked = 0;
                        selectedDays.removeDay(6);
                    }
                }
                adapter.notifyDataSetChanged();

                // Once mode follows the selection: an empty selection means once, and any selected
                // day clears it.
                if(selectedDays.hasDays()) {
                    onceIcon.setVisibility(View.GONE);
                    selectedDays.setOnce(false);
                } else {
                    onceIcon.setVisibility(View.VISIBLE);
                    selectedDays.setOnce(true);
                }
            }
        });

        // Tapping the once row unchecks every row and shows the once icon, but only when some day
        // is selected. It does not set the once flag itself.
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedDays.hasDays()) {
                    onceIcon.setVisibility(View.VISIBLE);
                    for (int i = 0; i < rateItems.size(); i++) {
                        AlarmRateItem item = rateItems.get(i);
                        item.checked = 0;
                        // Days are removed by loop index rather than by the row-to-day mapping, so
                        // with seven rows days 0 to 6 are all removed.
                        selectedDays.removeDay(i);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Leaving by either Back or Done saves the current selection before the page closes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDeezerOptions();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDeezerOptions();
            }
        });
    }

    private void initDeezerOptions() {
        // The cast requires the hosting activity to be an AlarmSettingMainActivity; any other host
        // throws ClassCastException here.
        AlarmSettingMainActivity activity = (AlarmSettingMainActivity)getActivity();
        AlarmDays bean = activity.getAlarmBean();
        bean.setDays(selectedDays.getDays());
        // Listeners receive the updated bean before this fragment is popped.
        AlbumInfoNotifier.getInstance().notifyAlarmContextChanged(bean);
        FragmentNavigator.popBackStack(activity);
    }

    @Override
    public void refreshTheme() {
        initIHeartRadioOptions();
    }

    /**
     * Tints the check icon with the accent color in both states. Nothing is set if onceIcon has
     * not been found yet or if tinting returns null.
     */
    private void initIHeartRadioOptions() {
        Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.global_choice_an);
        d = SkinStrings.wrapDrawable(d);
        ColorStateList cr = SkinStrings.createIconColorStateList(ThemeColors.accent, ThemeColors.accent);
        Drawable dl = SkinStrings.tintDrawable(d, cr);
        if(onceIcon != null && dl != null){
            onceIcon.setImageDrawable(dl);
        }
    }
}
