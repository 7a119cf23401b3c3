/*
 * Shows one text view holding the skin's adddevice_Help string as the activity's whole content,
 * with no other views or actions.
 */
package com.galsaza.view.pagesmsccontent.help;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.skin.SkinStrings;

/**
 * The help screen opened from the menu: a page with the help title.
 */
public class HelpMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(SkinStrings.getString("adddevice_Help"));
        setContentView(text);
    }
}
