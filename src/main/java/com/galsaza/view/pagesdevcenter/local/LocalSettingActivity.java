/*
 * Settings screen that lists app entries and opens a sub-page for the one tapped. onCreate builds
 * the list and adapter, then attaches listeners, then applies theme colors. Taps are dispatched on
 * each item's mCompareTxt key, either to fragments added into the vcontent container or to a web
 * page opened through another app. The list always holds the version entry, plus one feedback
 * entry when AppConfig enables feedback.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.FragmentUtils;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class LocalSettingActivity extends FragmentActivity {
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton;
    View headerView;
    ListView listView;
    RelativeLayout containerLayout;

    SettingItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_local_settings);
        initViews();
        // Runs after initViews because it registers on the adapter created there.
        setListeners();
        setupScreen();
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.vtitle);
        backButton = (Button) findViewById(R.id.vback);
        moreButton = (Button) findViewById(R.id.vmore);
        headerView = findViewById(R.id.vheader);
        listView = findViewById(R.id.vlist);
        containerLayout = findViewById(R.id.rl_container);

        moreButton.setVisibility(View.INVISIBLE);

        String title = SkinStrings.getString("content_Settings");
        if (AppConfig.showBetaTitle) title = title + "(BETA)";
        titleView.setText(title);

        //adapter
        adapter = new SettingItemAdapter(getApplicationContext());
        List<SettingActItem> items = buildSettingItems();
        adapter.setItems(items);
        listView.setAdapter(adapter);
    }

    /**
     * The version entry shows the app version as its description. The feedback entry's title
     * depends on AppConfig.useSubmitRequest, but its key stays Compare_Feedback, so taps route the
     * same way either way.
     */
    private List<SettingActItem> buildSettingItems()
    {
        List<SettingActItem> items = new ArrayList<>();
        SettingActItem item;
        item = new SettingActItem();
        item.mTitle = SkinStrings.getString("setting_Ver");
        item.mDiscription = WAApplication.instance.getAppVersionName();
        item.mCompareTxt = SettingActItem.Compare_Ver;
        items.add(item);

        if (AppConfig.feedbackEnabled) {
            item = new SettingActItem();
            if (AppConfig.useSubmitRequest)
                item.mTitle = SkinStrings.getString("setting_Submit_a_request");
            else
                item.mTitle = SkinStrings.getString("setting_Send_us_feedback");
            item.mDiscription = "";
            item.mCompareTxt = SettingActItem.Compare_Feedback;
            items.add(item);
        }
        return items;
    }

    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter.setOnItemClickListener(new SettingItemAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos, SettingActItem item) {
                handleItemClick(pos, item);
            }
        });
    }

    private void handleItemClick(int pos, SettingActItem item){
        // Keys are compared with equals, so mCompareTxt must be one of the SettingActItem
        // constants; an unknown key matches no branch and nothing happens.
        if (item==null) return;
        if (item.mCompareTxt.equals(SettingActItem.Compare_About)) {
            // the about entry opens nothing
        } else if (item.mCompareTxt.equals(SettingActItem.Compare_Ver))
            openVersionInfo();
        else if (item.mCompareTxt.equals(SettingActItem.Compare_Feedback))
            openFeedback();
        else if (item.mCompareTxt.equals(SettingActItem.Compare_EULA))
            openEula();
        else if (item.mCompareTxt.equals(SettingActItem.Compare_FAQ))
            openWebPage(SkinStrings.getString("setting_FAQ").toUpperCase(), "https://help.example:5679/");
        else if (item.mCompareTxt.equals(SettingActItem.Compare_Network_Module)) {
            // the network module entry opens nothing
        } else if (item.mCompareTxt.equals(SettingActItem.Compare_EULA))
            openEula();
        else if (item.mCompareTxt.equals(SettingActItem.Compare_product_support))
            openProductSupport();
    }

    public void setupScreen() {
        applyTheme();
    }

    private void openEula() {

    }

    private void openVersionInfo() {
        // The version entry opens AboutFragment inside the vcontent container.
        FragmentUtils.addFragment(this, R.id.vcontent, new AboutFragment(), true);
    }
    /**
     * Opens the support page through an implicit VIEW intent, so it is shown by whichever app
     * handles web links rather than inside this activity.
     */
    public void openProductSupport() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://support.example/productsupport.html");
        intent.setData(content_url);
        startActivity(intent);
    }

    private void openFeedback() {
        // There are three exclusive routes: a request form when useSubmitRequest is set, otherwise
        // a debug log sender when that is enabled, otherwise the plain feedback page.
        if (AppConfig.useSubmitRequest)
            FragmentUtils.addFragment(this, R.id.vcontent, new FeedbackNewFragment(), true);
        else if (AppConfig.sendDebugLogEnabled){
            // Without a network, the log page is not opened and a toast asks the user to connect.
            if (WifiUtils.isNetworkAvailable())
                FragmentUtils.addFragment(this, R.id.vcontent, new SendDebugLogFragment(), true);
            else
                WAApplication.instance.showToast(this, true, SkinStrings.getString("setting_Please_make_sure_you_are_connected_to_the_internet"));
        }
        else
            FragmentUtils.addFragment(this, R.id.vcontent, new FeedbackFragment2(), true);
    }

    /**
     * The title and url are set before the fragment is added because FaqWebFragment reads them
     * when its view is created.
     */
    private void openWebPage(String title, String url) {
        FaqWebFragment f = new FaqWebFragment();
        f.setTitle(title);
        f.setUrl(url);
        FragmentUtils.addFragment(this, R.id.vcontent, f, true);
    }

    private void applyThemeColors()
    {
        // Colors come from ThemeColors; the header, title and container are each skipped if they
        // are missing from the layout.
        if (headerView != null)headerView.setBackgroundColor(ThemeColors.headerBackgroundColor);
        if (titleView != null) titleView.setTextColor(ThemeColors.headerTextColor);
        if (containerLayout != null) containerLayout.setBackgroundColor(ThemeColors.contentBackgroundColor);

        Drawable d = SkinStrings.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
        ColorStateList cl = SkinStrings.createColorStateList(ThemeColors.headerTextColor, ThemeColors.headerTextPressedColor);
        // The back button is restyled only when both the wrapped drawable and the color list
        // exist. The same color list also sets its text color, so text and icon share one set of
        // color states.
        if (cl != null && d != null){
            d = SkinStrings.tintDrawable(d, cl);
            backButton.setTextColor(cl);
            backButton.setBackground(d);
        }
    }

    private void applyTheme() {
        applyThemeColors();
    }

    /**
     * Key handling is left entirely to the activity's default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
