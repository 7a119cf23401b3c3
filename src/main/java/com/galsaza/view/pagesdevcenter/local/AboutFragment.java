/*
 * Shows a mostly static about screen built from one cached layout. onCreateView inflates the
 * layout once, then calls initViews, bindListeners and applySkin in that order, because the later
 * two use the views that initViews looks up. initViews fills the address lines, title, version
 * line and upgrade controls with strings from SkinStrings. The upgrade controls are shown or
 * hidden according to two AppConfig flags. bindListeners wires back navigation through
 * FragmentNavigator, and applySkin colors the background, header and back button from ThemeColors.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

/**
 * About Fragment
 */
public class AboutFragment extends Fragment {

    /**
     * Kept across onCreateView calls, so the same view tree and its field references are reused
     * each time the fragment's view is recreated.
     */
    private View rootView;

    private View headerView;
    private TextView versionText, titleText;
    private Button backButton, moreButton, upgradeButton;
    private TextView authorText, websiteText, versionNoteText;
    private TextView descriptionText;
    private Resources globalResources = null;
    TextView companyName;
    TextView streetAddress;
    TextView cityAddress;
    TextView countryName;
    TextView phoneNumber;
    TextView faxNumber;
    TextView emailAddress;
    TextView websiteLink;
    TextView dunsNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a reused rootView, it is first detached from its previous parent, because Android
        // throws IllegalStateException when a view that still has a parent is added to another
        // container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_logo, null);
        } else {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) {
                vg.removeView(rootView);
            }
        }
        // Must run first: bindListeners and applySkin dereference upgradeButton, backButton and
        // versionText, which only initViews assigns.
        initViews();
        bindListeners();
        applySkin();
        return rootView;
    }


    public void initViews() {
        globalResources = WAApplication.instance.getResources();
        companyName = (TextView) rootView.findViewById(R.id.vtxt1);
        streetAddress = (TextView) rootView.findViewById(R.id.vtxt2);
        cityAddress = (TextView) rootView.findViewById(R.id.vtxt3);
        countryName = (TextView) rootView.findViewById(R.id.vtxt4);
        phoneNumber = (TextView) rootView.findViewById(R.id.vtxt5);
        faxNumber = (TextView) rootView.findViewById(R.id.vtxt6);
        emailAddress = (TextView) rootView.findViewById(R.id.vtxt7);
        websiteLink = (TextView) rootView.findViewById(R.id.vtxt8);
        dunsNumber = (TextView) rootView.findViewById(R.id.vtxt9);

        // Each of the nine address views is null-checked, so the layout may leave any of
        // vtxt1–vtxt9 out; each text is passed to SkinStrings.getString as its key before display.
        if (companyName != null) {
            companyName.setText(SkinStrings.getString("Northwind Acoustics Ltd"));
        }
        if (streetAddress != null) {
            streetAddress.setText(SkinStrings.getString("Sample Street 1"));
        }
        if (cityAddress != null) {
            cityAddress.setText(SkinStrings.getString("D-00000 Sample City"));
        }
        if (countryName != null) {
            countryName.setText(SkinStrings.getString("Germany"));
        }
        if (phoneNumber != null) {
            phoneNumber.setText(SkinStrings.getString("+00 (0)000 / 000 00-0"));
        }
        if (faxNumber != null) {
            faxNumber.setText(SkinStrings.getString("+00 (0)000 / 000 00-01"));
        }
        if (emailAddress != null) {
            emailAddress.setText(SkinStrings.getString("info@northwind-acoustics.example"));
        }
        if (websiteLink != null) {
            websiteLink.setText(SkinStrings.getString("www.northwind-acoustics.example"));
        }
        if (dunsNumber != null) {
            dunsNumber.setText(SkinStrings.getString("D-U-N-S® number 000000000"));
        }

        headerView = rootView.findViewById(R.id.vheader);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        descriptionText = (TextView) rootView.findViewById(R.id.vdescrip);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // INVISIBLE keeps the button's space in the header, unlike GONE, which the unused
        // description view gets. moreButton is not null-checked, so the layout must contain vmore.
        moreButton.setVisibility(View.INVISIBLE);
        if (descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
        }
        authorText = (TextView) rootView.findViewById(R.id.txt_author);
        websiteText = (TextView) rootView.findViewById(R.id.txt_website);
        versionText = (TextView) rootView.findViewById(R.id.app_version);
        versionNoteText = (TextView) rootView.findViewById(R.id.app_version_note);
        upgradeButton = (Button) rootView.findViewById(R.id.btn_upgrade);
        upgradeButton.setText(SkinStrings.getString("devicelist_Upgrade"));
        //set app version
        String version = WAApplication.instance.getAppVersionName();
        // The version line is the looked-up label, a colon and the version name with no space. For
        // example, a label "Ver" and version "2.1.0" give "Ver:2.1.0".
        versionText.setText(SkinStrings.getString("setting_Ver") + ":" + version);
        versionText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setText(SkinStrings.getString("setting_About").toUpperCase());

        upgradeButton.setText(SkinStrings.getString("devicelist_Upgrade"));
        // Visibility rules: with isNewVersionTest false, the note and the upgrade button are both
        // hidden. With it true, the note is shown, and the button appears only if isNeedUpgrade is
        // also true.
        if (!AppConfig.isNewVersionTest) {
            versionNoteText.setVisibility(View.INVISIBLE);
            upgradeButton.setVisibility(View.INVISIBLE);
        } else {
            versionNoteText.setVisibility(View.VISIBLE);
            if (AppConfig.isNeedUpgrade) {
                upgradeButton.setVisibility(View.VISIBLE);
            } else {
                upgradeButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void bindListeners() {
        // Returning true consumes every touch that reaches the root, so taps on empty areas of
        // this screen do not fall through to views behind it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });
        // Looks up vback again instead of using backButton. Both refer to the same view in this
        // layout.
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity();
            }
        });

        BaseAdapter adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                // A single row whose only text is the disclaimer-and-privacy string.
                return 1;
            }

            @Override
            public long getItemId(int arg0) {
                return arg0;
            }

            @Override
            public Object getItem(int arg0) {
                return null;
            }

            @Override
            public View getView(int position, View v, ViewGroup arg2) {
                TextView tv = null;
                // A recycled row keeps its TextView in its tag, so findViewById only runs when a
                // row is first inflated.
                if (v == null) {
                    LayoutInflater layoutFactory = LayoutInflater.from(getActivity());
                    v = layoutFactory.inflate(R.layout.item_logo_menu_setting, null);
                    tv = (TextView) v.findViewById(R.id.vitem);
                    v.setTag(tv);
                } else {
                    tv = (TextView) v.getTag();
                }

                tv.setText(SkinStrings.getString("setting_Disclaimer_and_privacy_information"));

                return v;
            }
        };
    }

    public void applySkin() {
        applyTheme();
    }

    private void updateTheme() {
        rootView.setBackgroundColor(ThemeColors.contentBackground);
        if (headerView != null)
            headerView.setBackgroundColor(ThemeColors.headerBackground);
        if (titleText != null)
            titleText.setTextColor(ThemeColors.headerText);

        versionText.setTextColor(ThemeColors.contentText);

        // The back icon is wrapped and then tinted with a two-state color list, the normal and
        // pressed header text colors. The button's text color and background are replaced only
        // when both the color list and the drawable are non-null.
        Drawable drawable_back = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        drawable_back = SkinStrings.wrapDrawable(drawable_back);
        ColorStateList cslt = SkinStrings.createColorStateList(ThemeColors.headerText, ThemeColors.headerTextPressed);
        if (cslt != null) {
            if (drawable_back != null) {
                drawable_back = SkinStrings.tintDrawable(drawable_back, cslt);
                backButton.setTextColor(cslt);
                backButton.setBackground(drawable_back);
            }
        }
    }

    private void applyTheme() {
        updateTheme();
    }

}
