/*
 * Shows the last screen of device binding: a themed header, a message about voice control, and
 * three actions. onCreateView inflates the layout once and then runs initViews, initListeners and
 * setupView in that order, so the styling step finds the views already looked up. The skill link
 * opens the instruction fragment through AccountLoginActivity, and Done closes that activity.
 * Enable starts the com.amazon.dee.app package when a launch intent exists for it, and otherwise
 * opens that package's Play Store page.
 */
package com.galsaza.view.iotaccountcontrol;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import config.ThemeColors;

public class IotAddSuccessFragment extends BaseIotFragment
{

    private Button backButton;
    private TextView titleView;

    private RelativeLayout headerLayout;
    private LinearLayout contentLayout;
    private TextView skillView;
    private TextView labelView;
    private Button enableButton;
    private Button doneButton;


    public IotAddSuccessFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    /**
     * Cached root view: it is inflated only on the first onCreateView call, and later calls return
     * the same view, so the setup steps run once per fragment instance.
     */
    private View rootView = null;
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated without a parent, so the container is not used for layout parameters here.
            rootView           = inflater.inflate(R.layout.frag_direct_iot_add_success_default, null);
            initViews();
            initListeners();
            setupView();
            bindHeaderButtons(rootView);
        }
        return rootView;
    }


    public void initViews()
    {
        // The header helpers work on rootView, so this must run after inflation; the view lookups
        // below are what applyThemeColors later styles.
        setHeaderTitle(rootView, SkinStrings.getString("BIND DEVICE"));

        setBackVisible(rootView, true);
        setMoreVisible(rootView, false);

        headerLayout = (RelativeLayout)rootView.findViewById(R.id.vheader);
        backButton = (Button)rootView.findViewById(R.id.vback);
        titleView = (TextView)rootView.findViewById(R.id.vtitle);

        contentLayout = (LinearLayout)rootView.findViewById(R.id.content);
        enableButton = (Button)rootView.findViewById(R.id.btn_enable);
        doneButton = (Button)rootView.findViewById(R.id.btn_done);

        labelView = (TextView)rootView.findViewById(R.id.txt_label1);
        skillView = (TextView)rootView.findViewById(R.id.txt_skill);


        // The label text is the two skin strings joined directly, with no separator added between
        // them.
        labelView.setText(SkinStrings.getString("iot_Use_voice_to_control_the_light__click____Enable___to_start_the_skill__n_n") +
                SkinStrings.getString("iot_Before_enabling__please_click_on___How_to_enable_skill___"));

        enableButton.setText(SkinStrings.getString("iot_Enable"));
        doneButton.setText(SkinStrings.getString("iot_Done"));
        skillView.setText(SkinStrings.getString("iot_How_to_enable_skill"));
    }

    @Override
    public void onBackAction()
    {
        super.onBackAction();
        // Going back pops the previous fragment off the activity's back stack instead of closing
        // the screen.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public void initListeners()
    {
        skillView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSkillHelp(v);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked(v);
            }
        });

        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClicked(v);
            }
        });
    }


    private Handler handler = new  Handler(Looper.getMainLooper());

    private void openSkillHelp(View v) {
        // Assumes the host is AccountLoginActivity; for any other host the cast throws
        // ClassCastException.
        AccountLoginActivity activity = (AccountLoginActivity)getActivity();
        activity.showFragmentByTag("iot instruction helper", true);
    }

    private void onBackClicked(View v) {
        // Done ends the whole flow by asking the host activity to close.
        AccountLoginActivity activity = (AccountLoginActivity)getActivity();
        activity.closeActivity();
    }


    /**
     * Calls openAmazonApp twice: first with false only to check that a launch intent exists, then
     * with true to start it; when none exists the store page is shown instead.
     */
    private void onMoreClicked(View v)
    {
        if(openAmazonApp(false)) {
            openAmazonApp(true);
        }else{
            // Amazon Alexa in Google play
            openStorePage();
        }
    }

    public void setupView()
    {
        applyStyle();
    }

    private void applyStyle()
    {
        applyThemeColors();
    }

    private void applyThemeColors()
    {
        // Views are null-checked, so a layout without one of these ids is skipped rather than
        // failing.
        if (headerLayout != null) headerLayout.setBackgroundColor(ThemeColors.headerBackgroundColor);

        if (titleView != null) titleView.setTextColor(ThemeColors.headerTextColor);

        if (contentLayout != null) contentLayout.setBackgroundColor(ThemeColors.contentBackgroundColor);

        // The back arrow drawable is wrapped before tinting, and the tint uses a state list built
        // from the header text color and the secondary color, so the button can show different
        // colors per state.
        Drawable btnDrable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        Drawable btnDrable2 = SkinStrings.wrapDrawable(btnDrable);
        Drawable img = SkinStrings.tintDrawable(btnDrable2, SkinStrings.createColorStateList(ThemeColors.headerTextColor, ThemeColors.secondaryColor));
        if(img !=null) {
            if (backButton != null) backButton.setBackground(img);
        }


        // 设置按钮颜色
        applyButtonStyles();
        // Unlike the views above, labelView is used without a null check, so it must exist in the
        // layout.
        labelView.setTextColor(ThemeColors.labelTextColor);
    }

    private void applyButtonStyles()
    {
        // These two theme colors feed both buttons: the tint state list for Enable and the border
        // of Done.
        int color1 = ThemeColors.buttonStartColor;
        int color2 = ThemeColors.buttonEndColor;

        // ================== "Enable" 按钮渐变背景 ==================
        Drawable roundDrable = SkinStrings.getDrawableByName("shape_iot_login_bg");
        Drawable newImg = SkinStrings.tintDrawable(roundDrable, SkinStrings.createColorStateList(color1, color2));

        if (enableButton != null && newImg != null) {
            enableButton.setBackground(newImg);
        }

        // ================== "Done" 按钮边框色 ==================
        GradientDrawable returnbutton = new GradientDrawable();
        // The drawable is built in code rather than loaded, so its stroke color and corner radius
        // come straight from ThemeColors and the dimension resources; the dimensions are cast to
        // int, dropping any fraction of a pixel.
        returnbutton.setShape(GradientDrawable.RECTANGLE);

        // 颜色差异适配
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0+ 额外支持渐变边框颜色
            returnbutton.setStroke(
                    (int) WAApplication.appResources.getDimension(R.dimen.width_1),
                    SkinStrings.createColorStateList(color1, color2)
            );
        } else {
            // Android 5.0 以下版本不支持渐变边框，只能用纯色
            returnbutton.setStroke(
                    (int) WAApplication.appResources.getDimension(R.dimen.width_1),
                    ThemeColors.primaryColor
            );
        }
        // 边框圆角
        returnbutton.setCornerRadius(
                (int) WAApplication.appResources.getDimension(R.dimen.width_6)
        );
        // 填充色透明
        returnbutton.setColor(0);
        // The text uses primaryColor, the same color the stroke falls back to below Android 5.0.
        if (doneButton != null) {
            doneButton.setBackground(returnbutton);
            doneButton.setTextColor(ThemeColors.primaryColor);
        }
    }

    /**
     * Returns whether the package manager has a launch intent for com.amazon.dee.app; only when
     * openApp is true does it also start that activity. A false result never starts anything.
     */
    private boolean openAmazonApp(boolean openApp)
    {
        PackageManager localPM = WAApplication.instance.getApplicationContext().getPackageManager();
        Intent intent = localPM.getLaunchIntentForPackage("com.amazon.dee.app");
        if(intent!=null) {
            if(openApp) startActivity(intent);
            return true;
        }
        return false;
    }

    private void openStorePage()
    {
        // Opens the package's Play Store page as a plain ACTION_VIEW on an https link, so any app
        // that handles that link can open it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app");
        intent.setData(content_url);
        startActivity(intent);
    }
}
