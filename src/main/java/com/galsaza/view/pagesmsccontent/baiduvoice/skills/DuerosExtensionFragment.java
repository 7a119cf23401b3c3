/*
 * Shows the DuerOS extension page, which has a back button and a single row that leads to the
 * skills store. onCreateView inflates the layout and then runs initViews, bindListeners and
 * applyTheme in that order. Listeners and theming use the fields that initViews fills, so moving
 * either call ahead of it would dereference null views. Only dataInfo passes on to the next page.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.skills;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

public class DuerosExtensionFragment extends DuerosBaseFragment {
  TextView titleView;
  Button backButton;
  TextView iheartradioTitleView;

  View header;

  private Handler handler = new Handler();

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.frag_dueros_extension, container, false);
    initViews();
    bindListeners();
    applyTheme();
    return rootView;
  }

  @Override
  public void initViews() {
    header = rootView.findViewById(R.id.vheader);
    titleView = rootView.findViewById(R.id.vtitle);
    backButton = rootView.findViewById(R.id.vback);
    iheartradioTitleView = rootView.findViewById(R.id.vtitle_dueros);
  }

  @Override
  public void bindListeners() {
    // Both handlers ignore the clicked view and act on the fragment's own state.
    backButton.setOnClickListener(v -> finishPage(v));
    rootView.findViewById(R.id.vcontainer_dueros).setOnClickListener(v -> openSkillsStore(v));
  }

  /**
   * Returns quietly if the fragment is no longer attached, so a late click cannot reach a null
   * activity.
   */
  private void finishPage(View view) {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }

    FragmentNavigator.popBackStack(activity);
  }

  /**
   * Needs an attached activity and a dataInfo set by the caller. DuerosSkillsFragment replaces
   * this page in the same container dataInfo.frameId with the flag true. Profile and login info
   * are not passed on.
   */
  private void openSkillsStore(View view) {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }

    if (dataInfo == null) {
      return;
    }

    DuerosSkillsFragment fragment = new DuerosSkillsFragment();
    fragment.setDataInfo(dataInfo);
    FragmentNavigator.replaceFragment(activity, dataInfo.frameId, fragment, true);
  }

  @Override
  public void applyTheme() {
    initIHeartRadioOptions();
  }

  /**
   * header is used without a null check, so the layout must contain vheader. The page title and
   * the store row label come from SkinStrings keys, so the displayed text depends on the active
   * skin.
   */
  private void initIHeartRadioOptions() {
    header.setBackgroundColor(ThemeColors.headerBackground);
    if (titleView != null) {
      titleView.setTextColor(ThemeColors.titleTextColor);
      titleView.setText(SkinStrings.getString("dueros_extension_page"));
    }

    if (iheartradioTitleView != null) {
      iheartradioTitleView.setText(SkinStrings.getString("dueros_skills_store"));
    }

    FrameLayout frameLayout = rootView.findViewById(R.id.fl_content_container);

    if (frameLayout != null) {
      frameLayout.setBackgroundColor(ThemeColors.contentBackground);
    }

    // The arrow is skinned and then tinted with iconTint for both the normal and pressed states,
    // so its color does not change when pressed.
    Drawable nextDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.global_next_highlighted);
    nextDrawable = SkinStrings.getSkinDrawable(nextDrawable);

    ColorStateList csl = SkinStrings.getColorStateList(ThemeColors.iconTint, ThemeColors.iconTint);
    nextDrawable = SkinStrings.tintDrawable(nextDrawable, csl);

    ImageView moreButton = rootView.findViewById(R.id.vmore_dueros);
    // The arrow is set only when the view exists and the skinned, tinted drawable is not null;
    // otherwise the layout's own image stays.
    if (moreButton != null && nextDrawable != null) {
      moreButton.setImageDrawable(nextDrawable);
    }
  }
}
