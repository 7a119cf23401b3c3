/*
 * Full-screen activity that offers a purchase. It reads a URL from the launching intent, opens
 * that URL in an external viewer when the buy button is tapped, and closes itself on the no-thanks
 * button. onCreate sets the window flags before setContentView, then binds views before listeners,
 * because the listeners use the bound views.
 */
package com.zentalia.amazonmusic_library.view.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.utils.ToolUtils;

public class AMVipBuy extends Activity {

    private TextView prime_buy_btn, prime_no_thanks_btn, tv_new, tv_go_unlimited,
            tv_tens_of_millons_more, tv_prime_pirce, tv_by_taping, tv_change_or_cancle;
    private String buyUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.frag_vip_buy);
        initValues();
        initListener();
    }

    protected void initValues() {
        // The caller must supply the link under the key buyUrl; getStringExtra returns null when
        // that extra is absent.
        buyUrl = getIntent().getStringExtra("buyUrl");
        prime_buy_btn = (TextView) findViewById(R.id.prime_buy_btn);
        prime_no_thanks_btn = (TextView) findViewById(R.id.prime_no_thanks_btn);
        tv_new = (TextView) findViewById(R.id.tv_new);
        tv_go_unlimited = (TextView) findViewById(R.id.tv_go_unlimited);
        tv_tens_of_millons_more = (TextView) findViewById(R.id.tv_tens_of_millons_more);
        tv_prime_pirce = (TextView) findViewById(R.id.tv_prime_pirce);
        tv_by_taping = (TextView) findViewById(R.id.tv_by_taping);
        tv_change_or_cancle = (TextView) findViewById(R.id.tv_change_or_cancle);
        // Only this text view gets the custom typeface; the others keep the layout's font.
        tv_tens_of_millons_more.setTypeface(ToolUtils.getPrimeBuyFontTypeFace(this));
    }

    protected void initListener() {
        prime_buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(buyUrl);
                // ACTION_VIEW lets the system choose whichever app handles the URL, such as a
                // browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        prime_no_thanks_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
