/*
 * Shows a confirmation screen after a rename, filling the device's current name into a skinned
 * success message on each resume. The back icon, the next icon and the back key all just close it.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;

public class AliasSuccessActivity extends Activity {
    private TextView titleView = null;
    private TextView label1View;
    private TextView label2View;
    private TextView label3View;
    /**
     * Static field, reloaded from WAApplication.instance.lastDevice in onResume; when it is null,
     * the success text is left as the layout set it.
     */
    public static DeviceItem currentDevice;
    private TextView successText = null;
    private ImageView backButton;
    private ImageView nextButton;
    String wpsSource = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_rename_success);
        initViews();
        setListeners();
        onStartup();
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("fromWPS")) {
                wpsSource = intent.getStringExtra("fromWPS");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentDevice = WAApplication.instance.lastDevice;
        // Done in onResume rather than onCreate so the name is read again each time the screen
        // comes back to the front.
        if (currentDevice != null) {
            successText.setText(String.format(
                    SkinStrings.getString("rename_success_and_added"), currentDevice.Name));
        }
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.vtitle);
        backButton = (ImageView) findViewById(R.id.iv_back);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        successText = (TextView) findViewById(R.id.tv_suc_txt);
        label1View = (TextView) findViewById(R.id.vtxt_label1);
        label2View = (TextView) findViewById(R.id.vtxt_label2);
        label3View = (TextView) findViewById(R.id.vtxt_label3);
        titleView.setText(SkinStrings.getString("adddevice_Name_Device"));
        if (label1View != null) {
            label1View.setText(SkinStrings.getString("BETTER DESIGN"));
        }
        if (label2View != null) {
            label2View.setText(SkinStrings.getString("BETTER EXPERIENCE"));
        }
        if (label3View != null) {
            label3View.setText(SkinStrings.getString("BETTER VALUE"));
        }
    }

    public void onStartup() {
    }

    public void setListeners() {
        backButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both icons only finish the activity; no further screen is started here.
            if (v == backButton) {
                AliasSuccessActivity.this.finish();
            } else if (v == nextButton) {
                AliasSuccessActivity.this.finish();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and reports the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
