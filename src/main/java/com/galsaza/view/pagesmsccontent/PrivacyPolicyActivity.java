/*
 * Shows a privacy policy text with an accept button. Accepting saves the status as true through
 * PrivacyPolicyStatus and finishes the activity, and the back key is ignored, so accepting is the
 * only way the screen closes itself.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.PrivacyPolicyStatus;
import com.galsaza.qasplayer.R;

public class PrivacyPolicyActivity extends Activity {
    private TextView acceptButton;
    private TextView privacyPolicyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_privacy_policy);
        acceptButton = (TextView) findViewById(R.id.accept);
        privacyPolicyText = (TextView) findViewById(R.id.privacy_policy);
        acceptButton.setText(SkinStrings.getString("Accept"));
        // The whole policy literal is passed to SkinStrings.getString as its lookup argument, the
        // same way the short Accept key is.
        privacyPolicyText.setText(SkinStrings.getString("PRIVACY POLICY:\n\n" +
                "\n" + "                                    When using the app your " +
                "personal data will be " +
                "collected and used by Technaxx Germany GmbH &amp; Co. KG. Type and scope of" +
                " data collection can be found in the declaration, which can be accessed at" +
                " any time in the app.\n\n"));
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicyStatus.savePrivacyPolicyStatus(true);
                finish();
            }
        });
    }

    /**
     * Left empty so the back key cannot dismiss the screen without accepting.
     */
    @Override
    public void onBackPressed() {
    }
}
