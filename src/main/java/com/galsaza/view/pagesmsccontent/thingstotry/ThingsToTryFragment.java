/*
 * Shows nine lines of suggestion text, each picked at random from a small set of skin strings, and
 * draws a fresh random set whenever the refresh button is tapped. The root view is built once and
 * reused across onCreateView calls, so the views and the click handler are set up only on first
 * creation. Each line is an auto-fitting text view that shrinks from the larger skin size down to
 * no less than the smaller one. Because each line is drawn independently, the same string can
 * appear more than once in a set.
 */
package com.galsaza.view.pagesmsccontent.thingstotry;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;

import java.util.Random;

import me.grantland.widget.AutofitTextView;

public class ThingsToTryFragment extends Fragment {

    private View rootView;
    private ImageButton refreshButton;
    private LinearLayout contentLayout;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the root view keeps the first set of lines when the fragment's view is
        // recreated. A new set appears only on refresh.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_things_to_try, null);

            bindViews();
            // bindViews must run first, because it looks up the button that this handler attaches
            // to.
            bindRefresh();
            initUi();
        }

        return rootView;
    }

    private void initUi() {
        afterInit();
    }

    private void bindViews() {
        refreshButton = (ImageButton) rootView.findViewById(R.id.btn_refresh);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.layout_txt);

        contentLayout.removeAllViews();
        fillTextViews();
    }

    private void fillTextViews() {
        // Nine lines are made, and each one picks its text independently, so duplicates are
        // possible.
        for (int i = 0; i<9; ++i){
            AutofitTextView textView = new AutofitTextView(getActivity());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,SkinStrings.getDimension(WAApplication.instance, 0, "font_18"));
            textView.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
            textView.setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, SkinStrings.getDimension(WAApplication.instance, 0, "font_18"));
            textView.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, SkinStrings.getDimension(WAApplication.instance, 0, "font_12"));
            String txt = randomText();
            // When the lookup gives empty text, the line is left without text but is still added
            // to the layout.
            if (!StringUtils2.isEmpty(txt)){
                textView.setText(txt);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, (int)SkinStrings.getDimension(WAApplication.instance, 0, "width_30"));
            contentLayout.addView(textView);
        }
    }

    private void afterInit() {

    }

    private void bindRefresh() {
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old lines are removed first so that each refresh shows exactly nine.
                contentLayout.removeAllViews();
                fillTextViews();
            }
        });
    }

    public int randomIndex() {
        Random random = new Random();
        // nextInt(8) returns 0 to 7. Taking modulo 9 and adding 0 change nothing, so a draw of 5
        // stays 5.
        return random.nextInt(8) % (8 - 0 + 1) + 0;
    }

    public String randomText(){
        // Keys run from thingstotry_000 to thingstotry_007. For example, an index of 3 gives
        // thingstotry_003.
        String key = "thingstotry_00"+randomIndex();
        return SkinStrings.getString(key);
    }
}
