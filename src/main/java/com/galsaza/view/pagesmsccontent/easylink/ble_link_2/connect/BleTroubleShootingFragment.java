/*
 * Shows numbered troubleshooting instructions with a continue button that sends the host activity
 * to its LINK_DIRECT_SELECT_DEVICE step, while back pops the fragment back stack. All text, colors
 * and drawables are set from applyTheme, which calls four private helpers in turn: localized
 * strings, text colors, the tinted button background, and one oval shared by the step markers.
 * Each helper null-checks the views it touches, so a view missing from the layout is simply
 * skipped. The views must be looked up before applyTheme runs, which onCreateView ensures by
 * calling initViews first.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.connect;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_2.shape.ShapeFactory;

import config.ThemeColors;

public class BleTroubleShootingFragment extends BleLinkBaseFragment {

    TextView titleView, info2View, info3View, info4View, info5View;
    View numberView1, numberView2, numberView3, numberView4;
    Button continueButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_blelink2_trouble_shooting, null);
        initViews();
        setupListeners();
        applyTheme();
        // bindButtons runs after the theme helpers have filled in the text and backgrounds.
        bindButtons(rootView);
        return rootView;
    }

    @Override
    public void initViews() {
        super.initViews();
        titleView = rootView.findViewById(R.id.tv_info1);
        info2View = rootView.findViewById(R.id.tv_info2);
        info3View = rootView.findViewById(R.id.tv_info3);
        info4View = rootView.findViewById(R.id.tv_info4);
        info5View = rootView.findViewById(R.id.tv_info5);
        numberView1 = rootView.findViewById(R.id.v_num1);
        numberView2 = rootView.findViewById(R.id.v_num2);
        numberView3 = rootView.findViewById(R.id.v_num3);
        numberView4 = rootView.findViewById(R.id.v_num4);
        continueButton = rootView.findViewById(R.id.btn_continue);
        // Passes false for the next control and true for the title and the previous control;
        // forward navigation uses continueButton instead.
        setNextVisibleOrInvisible(rootView, false);
        setTitleVisible(rootView, true);
        setPrevVisibleOrInvisible(rootView, true);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        continueButton.setOnClickListener(new View.OnClickListener() {
            // Continue jumps to a named activity step instead of returning to an earlier fragment.
            @Override
            public void onClick(View view) {
                ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
        });
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        if (getActivity() != null) {
            // Back returns to whichever fragment lies underneath on the back stack, so this page
            // needs no knowledge of the step that opened it.
            FragmentUtils.popBackStack(getActivity());
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyBackground();
    }

    /**
     * The strings are also set through this path, so the page shows no text from these keys until
     * applyTheme has run.
     */
    private void applyBackground() {
        initBluetoothAdapter();
        ensureBleReady();
        enableBluetooth();
        requestLocationPermission();
    }

    private void initBluetoothAdapter() {
        if (titleView != null) {
            // Each text comes from a skin string key and is applied only when its view exists in
            // the layout.
            titleView.setText(SkinStrings.getString("newble_012"));
        }
        if (info2View != null) {
            info2View.setText(SkinStrings.getString("newble_014"));
        }
        if (info3View != null) {
            info3View.setText(SkinStrings.getString("newble_015"));
        }
        if (info4View != null) {
            info4View.setText(SkinStrings.getString("newble_016"));
        }
        if (info5View != null) {
            info5View.setText(SkinStrings.getString("newble_017"));
        }
        if (continueButton != null) {
            continueButton.setText(SkinStrings.getString("newble_013"));
        }
    }

    private void ensureBleReady() {
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.textPrimary);
        }
        if (info2View != null) {
            // The title uses the primary text color and the four instruction lines the secondary
            // one.
            info2View.setTextColor(ThemeColors.textSecondary);
        }
        if (info3View != null) {
            info3View.setTextColor(ThemeColors.textSecondary);
        }
        if (info4View != null) {
            info4View.setTextColor(ThemeColors.textSecondary);
        }
        if (info5View != null) {
            info5View.setTextColor(ThemeColors.textSecondary);
        }
        if (continueButton != null) {
            // The button text uses its own theme color, separate from the body text colors.
            continueButton.setTextColor(ThemeColors.buttonText);
        }
    }

    // Gives the step number markers the same filled shape background.
    private void requestLocationPermission() {
        // getDimension returns a float pixel size, which the cast truncates. The same value is
        // passed to createOval twice.
        int borderSize = (int) WAApplication.appResources.getDimension(R.dimen.width_2);
        ShapeFactory shapeFactory = new ShapeFactory();
        // A single drawable instance is set on all four markers, so they share its state.
        GradientDrawable background = shapeFactory.createOval(borderSize, ThemeColors.textPrimary, borderSize, true, ThemeColors.textPrimary, 255);
        // If the factory returns null, the markers keep their layout backgrounds.
        if(background != null) {
            if (numberView1 != null) {
                numberView1.setBackground(background);
            }
            if (numberView2 != null) {
                numberView2.setBackground(background);
            }
            if (numberView3 != null) {
                numberView3.setBackground(background);
            }
            if (numberView4 != null) {
                numberView4.setBackground(background);
            }
        }
    }

    // Tints the continue button background with the normal and pressed theme colors.
    private void enableBluetooth() {
        ColorStateList colorStateList = SkinStrings.createColorStateList(ThemeColors.buttonNormal, ThemeColors.buttonPressed);
        Drawable background = SkinStrings.wrapDrawable(getResources().getDrawable(R.drawable.btn_background));
        // When no state list is built, the untinted wrapped drawable is still applied.
        if (colorStateList != null) {
            background = SkinStrings.tintDrawable(background, colorStateList);
        }
        if (background != null && continueButton != null) {
            // Bounds are set to the drawable's minimum size before it is given to the button.
            background.setBounds(0, 0, background.getMinimumWidth(), background.getMinimumHeight());
            continueButton.setBackground(background);
        }
    }


}
