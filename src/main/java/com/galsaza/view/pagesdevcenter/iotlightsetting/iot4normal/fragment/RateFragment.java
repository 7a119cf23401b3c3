/*
 * Edits which weekdays a rate entry applies to. An "Everyday" row sits first, followed by seven
 * day rows. The initial checks come from the rate string of an IOT4NormalRateItem, which must be
 * set before the view is created. Row taps go from the adapter listener through a Handler to
 * either toggle one row or toggle every row, and the Everyday row is kept in step with the day
 * rows. Pressing back posts the chosen rows as an IOT4NormalEventMessage on EventBus and pops the
 * fragment.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalEventMessage;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalRateItem;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalWeekdayItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.PresetFragment;
import config.ThemeColors;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RateFragment extends PresetFragment {

    View header_view;
    TextView title;
    Button back_button;
    RecyclerView mRecyclerview;
    WeekdayAdapter mAdapter;
    List<IOT4NormalWeekdayItem> mWeekdays;
    DeviceItem device;
    /**
     * Must be set through setRateItem before onCreateView, because createWeekdays and submitRate
     * both read it.
     */
    private IOT4NormalRateItem rateItem;

    public void setRateItem(IOT4NormalRateItem rateItem) {
        this.rateItem = rateItem;
    }

    /**
     * The no-argument Handler is tied to the looper of the thread that builds the fragment. Tap
     * handling is queued there instead of running inside the adapter callback.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int flags = msg.what;
            Bundle bundle = msg.getData();
            // What 1 is a single-day tap. The item is toggled and written back at its index, so
            // mWeekdays holds the toggled state either way. The Everyday row is then checked when
            // all other rows are on, and unchecked otherwise.
            if (flags == 1) {
                int pos = bundle.getInt("index");
                IOT4NormalWeekdayItem item = (IOT4NormalWeekdayItem) bundle.getSerializable("item");
                boolean isEnable = item.isEnable();
                isEnable = !isEnable;
                item.setEnable(isEnable);
                mWeekdays.set(pos, item);
                mAdapter.notifyItemChanged(pos);
                if (allDaysEnabled()) {
                    setEverydayEnabled(true);
                } else {
                    setEverydayEnabled(false);
                }
            } else if (flags == 2) {
                IOT4NormalWeekdayItem item = (IOT4NormalWeekdayItem) bundle.getSerializable("item");
                if (item.isEnable()) {
                    setAllWeekdays(false);
                } else {
                    setAllWeekdays(true);
                }
            }
        }
    };


    /**
     * Returns false at the first disabled row, skipping any row whose title equals the
     * alarm_Everyday skin string. An empty list returns true.
     */
    private boolean allDaysEnabled() {
        for (int i = 0; i < mWeekdays.size(); i++) {
            IOT4NormalWeekdayItem item = mWeekdays.get(i);
            if (!item.getTitle().equals(SkinStrings.getString("alarm_Everyday")) && !item.isEnable()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the first row whose title matches alarm_Everyday is changed, and only that row is
     * redrawn.
     */
    private void setEverydayEnabled(boolean enabled) {
        for (int i = 0; i < mWeekdays.size(); i++) {
            IOT4NormalWeekdayItem item = mWeekdays.get(i);
            if (item.getTitle().equals(SkinStrings.getString("alarm_Everyday"))) {
                item.setEnable(enabled);
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private void setAllWeekdays(boolean enabled) {
        for (int i = 0; i < mWeekdays.size(); i++) {
            IOT4NormalWeekdayItem item = mWeekdays.get(i);
            item.setEnable(enabled);
        }
        // Every row changed, so the whole list is redrawn.
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept root view is detached from its old parent before being returned again, because a
        // view cannot be added to two parents.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot4normal_rate, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        initViews();
        bindListeners();
        applyTheme();
        return rootView;
    }

    @Override
    public void initViews() {
        // With no last device, initViews stops before any views are set up, and bindListeners
        // skips binding as well.
        device = WAApplication.instance.lastDevice;
        if (device == null) {
            return;
        }
        header_view = rootView.findViewById(R.id.vheader);
        title = (TextView) rootView.findViewById(R.id.vtitle);
        back_button = (Button) rootView.findViewById(R.id.vback);
        mRecyclerview = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerview.setLayoutManager(manager);
        mAdapter = new WeekdayAdapter(getActivity());
        // Rows are rebuilt from rateItem on every view creation, so toggles that were not
        // submitted are dropped.
        mAdapter.setWeekdays(createWeekdays());
        mRecyclerview.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerview.setAdapter(mAdapter);
        title.setText(SkinStrings.getString("Rate").toUpperCase());
    }

    /**
     * Rows follow the order of AllWeekday rows 0 to 7, with row 0 as Everyday. All matching uses
     * substring tests on the rate string, and a null rateItem fails here.
     */
    private List<IOT4NormalWeekdayItem> createWeekdays() {
        if (mWeekdays == null) {
            mWeekdays = new ArrayList<>();
        }
        mWeekdays.clear();
        boolean flags = false;
        IOT4NormalWeekdayItem item = new IOT4NormalWeekdayItem();
        item.setTitle(SkinStrings.getString("iot_Everyday"));
        item.setAbbreviation(IOT4NormalWeekdayItem.AllWeekday[0][0]);
        item.setNumber(IOT4NormalWeekdayItem.AllWeekday[0][1]);
        if (rateItem.getRate().contains(IOT4NormalWeekdayItem.AllWeekday[0][0])) {
            item.setEnable(true);
            // Records whether Everyday is on; if so, every day row below is enabled whatever the
            // rate string says.
            flags = true;
        } else {
            item.setEnable(false);
            flags = false;
        }
        mWeekdays.add(item);


        IOT4NormalWeekdayItem item1 = new IOT4NormalWeekdayItem();
        item1.setTitle(SkinStrings.getString("iot_Sunday"));
        item1.setAbbreviation(IOT4NormalWeekdayItem.AllWeekday[1][0]);
        item1.setNumber(IOT4NormalWeekdayItem.AllWeekday[1][1]);
        // The negated test reduces to "Everyday on, or this day's abbreviation appears in the
        // rate". Example: when the rate lacks AllWeekday[0][0] but contains AllWeekday[1][0],
        // Everyday is off and the Sunday row is on.
        if (!(flags == false && !rateItem.getRate().contains(IOT4NormalWeekdayItem.AllWeekday[1][0]))) {
            item1.setEnable(true);
        } else {
            item1.setEnable(false);
        }
        mWeekdays.add(item1);

        IOT4NormalWeekdayItem item2 = new IOT4NormalWeekdayItem();
        item2.setTitle(SkinStrings.getString("iot_Monday"));
        item2.setAbbreviation(IOT4NormalWeekdayItem.AllWeekday[2][0]);
        item2.setNumber(IOT4NormalWeekdayItem.AllWeekday[2][1]);
        if (!(flags == false && !rateItem.getRate().contains(IOT4NormalWeekdayItem.AllWeekday[2][0]))) {
            item2.setEnable(true);
        } else {
            item2.setEnable(false);
        }
        mWeekdays.add(item2);

        IOT4NormalWeekdayItem item3 = new IOT4NormalWeekdayItem();
        item3.setTitle(SkinStrings.getString("iot_Tuesday"));
        item3.setAbbreviation(IOT4NormalWeekdayItem.AllWeekday[3][0]);
        item3.setNumber(IOT4NormalWeekdayItem.AllWeekday[3][1]);
        if (!(flags == false && !rateItem.getRate().contains(IOT4NormalWeekdayItem.AllWeekday[3][0]))) {
            item3.setEnable(true);
        } else {
            item3.setEnable(false);
        }
        mWeekdays.add(item3);

        IOT4NormalWeekdayItem item4 = new IOT4NormalWeekdayItem();
        item4.setTitle(SkinStrings.getString("iot_Wednesday"));
        item4.setAbbreviation(IOT4NormalWeekdayItem.AllWeekday[4][0]);
        item4.setNumber(IOT4NormalWeekdayItem.AllWeekday[4][1]);
        if (!(flags == false && !rateItem.getRate().contains(IOT4NormalWeekdayItem.AllWeekday[4][0]))) {
            item4.setEnable(true);
        } else {
            item4.setEnable(false);
        }
        mWeekdays.add(item4);

        IOT4NormalWeekdayItem item5 = new IOT4NormalWeekdayItem();
        item5.setTitle(SkinStrings.getString("iot_Thursday"));
        item5.setAbbreviation(IOT4NormalWeekdayItem.AllWeekday[5][0]);
        item5.setNumber(IOT4NormalWeekdayItem.AllWeekday[5][1]);
        if (!(flags == false && !rateItem.getRate().contains(IOT4NormalWeekdayItem.AllWeekday[5][0]))) {
            item5.setEnable(true);
        } else {
            item5.setEnable(false);
        }
        mWeekdays.add(item5);

        IOT4NormalWeekdayItem item6 = new IOT4NormalWeekdayItem();
        item6.setTitle(SkinStrings.getString("iot_Friday"));
        item6.setAbbreviation(IOT4NormalWeekdayItem.AllWeekday[6][0]);
        item6.setNumber(IOT4NormalWeekdayItem.AllWeekday[6][1]);
        if (!(flags == false && !rateItem.getRate().contains(IOT4NormalWeekdayItem.AllWeekday[6][0]))) {
            item6.setEnable(true);
        } else {
            item6.setEnable(false);
        }
        mWeekdays.add(item6);

        IOT4NormalWeekdayItem item7 = new IOT4NormalWeekdayItem();
        item7.setTitle(SkinStrings.getString("iot_Saturday"));
        item7.setAbbreviation(IOT4NormalWeekdayItem.AllWeekday[7][0]);
        item7.setNumber(IOT4NormalWeekdayItem.AllWeekday[7][1]);
        if (!(flags == false && !rateItem.getRate().contains(IOT4NormalWeekdayItem.AllWeekday[7][0]))) {
            item7.setEnable(true);
        } else {
            item7.setEnable(false);
        }
        mWeekdays.add(item7);

        return mWeekdays;
    }

    @Override
    public void bindListeners() {
        if (device == null) {
            return;
        }
        // The back button submits the selection; leaving through it always posts a message.
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRate();

            }
        });

        mAdapter.setOnWeekdayClickListener(new WeekdayAdapter.WeekdayClickListener() {
            @Override
            public void onWeekdayClick(IOT4NormalWeekdayItem item, int position) {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                // A row titled with the iot_Everyday string goes out as what 2; every other row
                // goes out as what 1, along with its position.
                if (item.getTitle().equals(SkinStrings.getString("iot_Everyday"))) {
                    msg.what = 2;
                } else {
                    msg.what = 1;
                }
                bundle.putInt("index", position);
                bundle.putSerializable("item", item);
                msg.setData(bundle);
                myHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void applyTheme() {
        applyThemeStyle();
    }

    /**
     * When every counted row is on, only the Everyday row is sent. Otherwise every enabled row is
     * sent, including Everyday if it is enabled. The message carries the type from rateItem.
     */
    public void submitRate() {
        IOT4NormalEventMessage message = new IOT4NormalEventMessage();
        message.setType(rateItem.getType());
        List<IOT4NormalWeekdayItem> mCurrList = new ArrayList<>();
        if (allDaysEnabled()) {
            for (int i = 0; i < mWeekdays.size(); i++) {
                if (mWeekdays.get(i).getTitle().equals(SkinStrings.getString("iot_Everyday"))) {
                    mCurrList.add(mWeekdays.get(i));
                    break;
                }
            }
        } else {
            for (int i = 0; i < mWeekdays.size(); i++) {
                if (mWeekdays.get(i).isEnable()) {
                    mCurrList.add(mWeekdays.get(i));
                }
            }
        }
        message.setmCurrList(mCurrList);

        EventBus.getDefault().post(message);
        FragmentNavigator.popBackStack(getActivity());
    }


    private void applyThemeStyle() {
        applyThemeColors();
    }

    /**
     * The null checks cover the case where initViews returned early and left the views unassigned.
     */
    private void applyThemeColors() {
        if (header_view != null)
            header_view.setBackgroundColor(ThemeColors.headerBackgroundColor);

        if (title != null) {
            title.setTextColor(ThemeColors.headerTextColor);
        }

        if (rootView != null) {
            rootView.setBackgroundColor(ThemeColors.contentBackgroundColor);
        }
        Drawable back_drawale = WAApplication.instance.getResources()
                .getDrawable(R.drawable.select_icon_menu_back);
        back_drawale = SkinStrings.wrapDrawable(back_drawale);
        back_drawale = SkinStrings.tintDrawable(back_drawale, SkinStrings.createColorStateList(ThemeColors.headerTextColor, ThemeColors.headerTextPressedColor));
        if (back_drawale != null && back_button != null) {
            back_button.setBackground(back_drawale);
        }
    }
}
