/*
 * Base class for the DuerOS pages. It holds the data info, profile and login info that a caller
 * hands over before the page is shown, and gives each page the shared launch-image background and
 * header styling. It also has a common way to open the extension page. Subclasses inflate their
 * own layout into rootView and call initPageView themselves, so the base class never creates
 * views.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.skills;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.PresetFragment;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginResult;

import config.theme.colors.ButtonThemeColors;

public class DuerosBaseFragment extends PresetFragment {

  /**
   * These three fields are package-private, so subclasses and their click listeners read them
   * directly. Each stays null until its setter runs, so a caller has to set them before the page
   * builds its views.
   */
  DuerosDataInfo dataInfo = null;
  DuerosLoginResult profile = null;
  DuerosLoginInfo loginInfo = null;
  /**
   * Assigned by each subclass in onCreateView; every helper here and in the subclasses reads views
   * through it.
   */
  public View rootView;

  public void setProfile(DuerosLoginResult result) {
    profile = result;
  }

  public void setDataInfo(DuerosDataInfo dataInfo) {
    this.dataInfo = dataInfo;
  }

  public void setLoginInfo(DuerosLoginInfo info) {
    this.loginInfo = info;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void initPageView(View rootView) {
    super.initPageView(rootView);
    // The launch image is set before the header lookup, so a layout without a header still gets
    // the background.
    rootView.setBackground(WAApplication.appResources.getDrawable(R.drawable.launchflow_launchimage_001_an));

    // A layout with no vheader view keeps the background but skips the header styling.
    View header = rootView.findViewById(R.id.vheader);
    if (header == null) {
      return;
    }

    if (header == null) {
      return;
    }

    styleHeader(header);
  }

  /**
   * Clears the header background. When both the skinned drawable and the color state list resolve,
   * the back button gets the tinted drawable and the themed text color and is then set to GONE.
   */
  private void styleHeader(View header) {
    header.setBackgroundColor(WAApplication.appResources.getColor(R.color.transparent));

    View backButton = header.findViewById(R.id.vback);
    if (backButton != null && backButton instanceof Button) {

      Drawable backDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
      backDrawable = SkinStrings.getSkinDrawable(backDrawable);

      ColorStateList csl = SkinStrings.getColorStateList(ButtonThemeColors.textNormal, ButtonThemeColors.textPressed);
      if (csl != null && backDrawable != null) {

        Button button = (Button) backButton;
        button.setTextColor(csl);

        backDrawable = SkinStrings.tintDrawable(backDrawable, csl);
        backButton.setBackground(backDrawable);
        backButton.setVisibility(View.GONE);
      }
    }

    // The title gets the themed color only if the view found is really a TextView.
    View titleView = header.findViewById(R.id.vtitle);
    if (titleView != null && titleView instanceof TextView) {

      TextView title = (TextView) titleView;
      title.setTextColor(ButtonThemeColors.titleColor);
    }
  }

  /**
   * Does nothing while detached or before setDataInfo. Otherwise it pushes a new
   * DuerosExtensionFragment into the container dataInfo.frameId with the flag true, handing on
   * only dataInfo.
   */
  protected void initDeezerOptions() {
    if (getActivity() == null || dataInfo == null) {
      return;
    }


    DuerosExtensionFragment fragment = new DuerosExtensionFragment();
    fragment.setDataInfo(dataInfo);
    FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, fragment, true);
  }
}
