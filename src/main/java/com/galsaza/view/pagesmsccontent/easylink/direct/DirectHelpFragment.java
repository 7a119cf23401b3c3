/*
 * Shows a help page for the direct-link setup flow, with a help paragraph and a row that opens the
 * feedback screen. The paragraph has its device-name placeholder filled in and its embedded
 * address made tappable. onCreateView inflates the layout once, then initViews looks up the text
 * views and sets the header, after which the feedback listener and the theme colors are applied to
 * the views it found. Only the back control is shown, and pressing it pops this page off the
 * fragment back stack.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentUtils;

import config.ThemeColors;

public class DirectHelpFragment extends EasyLinkBaseFragment {
    private View rootView = null;
    private TextView helpText;
    private TextView stepTwoText;
    private TextView hintOneText;
    private TextView hintTwoText;
    private TextView hintThreeText;
    private TextView hintFourText;
    private TextView hintFiveText;
    private TextView feedbackLink;
    private Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("EZLINK", "FragDirectHelp_Android_O onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept for the fragment's lifetime, so a rebuilt view reuses the same
        // tree and initViews below runs its lookups on it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_help_android_o, null);
        }
        resources = WAApplication.instance.getResources();

        // initViews must run first: setupFeedbackButton and applyStyles read the view fields it
        // assigns.
        initViews();
        setupFeedbackButton();
        applyStyles();
        bindButtons(rootView);
        return rootView;

    }


    public void initViews() {
        helpText = (TextView) rootView.findViewById(R.id.vtxt1);
        stepTwoText = (TextView) rootView.findViewById(R.id.vtxt2);
        hintOneText = (TextView) rootView.findViewById(R.id.vtxt_hint1);
        hintTwoText = (TextView) rootView.findViewById(R.id.vtxt_hint2);
        hintThreeText = (TextView) rootView.findViewById(R.id.vtxt_hint3);
        hintFourText = (TextView) rootView.findViewById(R.id.vtxt_hint4);
        hintFiveText = (TextView) rootView.findViewById(R.id.vtxt_hint5);
        feedbackLink = (TextView) rootView.findViewById(R.id.vtxt_hint6);

        // The header is the localized help title in upper case; only the previous button is made
        // visible, and the next control stays hidden.
        setTitle(rootView, SkinStrings.get("adddevice_Help").toUpperCase());
        setNextVisibleOrInvisible(rootView, false);
        setPrevVisibleOrInvisible(rootView, true);
        setupHelpText();
    }

    private void setupHelpText() {
        String originalText = SkinStrings
                .get("adddevice_Before_setting_up_the_speaker__please_be_sure_the_router_is_running_on_a_2_4_GHz_Wi_Fi_band_network_");
        // The device name from the shared static header field replaces each "Zentalia" in the
        // text, and selectModel in the base class can change that field. Both calls here use
        // replaceAll, so both patterns are read as regular expressions.
        String Xplaylist = originalText.replaceAll("Zentalia", deviceNameHeader);
        String finalString = Xplaylist.replaceAll("_XXXX","--xxxx");
        String link = "http://10.10.10.254";
        // indexOf gives -1 when the address is absent, so the span is added only for a match found
        // after the first character; otherwise the text is shown without a link.
        int fromIndex = finalString.indexOf(link);
        SpannableString content = new SpannableString(finalString);

        if (fromIndex > 0) {
            // The span covers exactly the address characters, from fromIndex to fromIndex plus the
            // link length; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of it.
            content.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    // Keeps the default link paint, then overrides its color with the theme link
                    // color.
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.linkColor);
                    ds.setUnderlineText(false); //去掉下划线
                }

                @Override
                public void onClick(View widget) {
                    // Opens the address with a VIEW intent, so the system chooses an app, such as
                    // a browser, to show it.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(link);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }, fromIndex, fromIndex + link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        helpText.setText(content);
        // 设置高亮色 如果不设置会有一个按下时的背景色
        helpText.setHighlightColor(0);
        // 设置可点击文本 这一步很重要
        helpText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setupFeedbackButton() {
        // findViewById returns null when the layout has no such view, so the listener is attached
        // only if the row exists.
        if (feedbackLink != null) {
            feedbackLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), com.galsaza.view.pagesmsccontent.FeedbackActivity.class);
                    startActivity(intent);

                }
            });
        }

    }

    public void applyStyles() {
        applyTextColors();
    }

    private void applyTextColors() {
        applyTheme(rootView);
        // Set after applyTheme, so this color is the last one applied to the help text.
        helpText.setTextColor(ThemeColors.primaryTextColor);
    }


    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        // Pops only while attached, because getActivity returns null after the fragment is
        // detached.
        if (getActivity() != null)
            FragmentUtils.popBackStack(getActivity());
    }

    /**
     * Left empty; the next control is hidden in initViews.
     */
    @Override
    public void onNextClicked() {

    }

    @Override
    protected boolean shouldTranslateHeader() {
        return false;
    }

}
