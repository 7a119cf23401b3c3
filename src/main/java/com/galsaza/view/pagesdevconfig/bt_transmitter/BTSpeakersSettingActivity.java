/*
 * Shows one fragment in R.id.frmlayout_bt, chosen by the launch intent. If the boolean extra "bt
 * history" is true, it builds a BTHistoryFragment from the serialized "bt history array" list.
 * Otherwise it shows an AvailableSpeakerFragment. The fragment is added once, in onCreate, through
 * FragmentNavigator, and onResume and onPause only call the superclass.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesdevconfig.bt_transmitter.search.AvailableSpeakerFragment;
import com.galsaza.view.pagesdevconfig.bt_transmitter.search.BTHistoryFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BTSpeakersSettingActivity extends FragmentActivity {

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_btspeakerssetting);

        intent = getIntent();

        // Show the passed history list if one was given, otherwise the speaker search
        if(intent.getBooleanExtra("bt history", false)){
            // The extra is cast to a raw ArrayList, so element types are not checked here; if the
            // extra is absent, getSerializableExtra yields null and that null is passed straight
            // to setDeviceItems.
            ArrayList list = (ArrayList) intent.getSerializableExtra("bt history array");
            BTHistoryFragment historyFragment = new BTHistoryFragment();
            historyFragment.setDeviceItems(list);
            // historyFragment is still held by a local variable, so get() on the weak reference
            // returns that same instance rather than null.
            WeakReference<BTHistoryFragment> viewShared=new WeakReference<BTHistoryFragment>(historyFragment);
            BTHistoryFragment SharedFragment = viewShared.get();
            FragmentNavigator.addFragment(BTSpeakersSettingActivity.this, R.id.frmlayout_bt, SharedFragment, false);
            System.gc();
        }
        else{
            WeakReference<AvailableSpeakerFragment> viewShared=new WeakReference<AvailableSpeakerFragment>(new AvailableSpeakerFragment());
            AvailableSpeakerFragment SharedFragment = viewShared.get();
            FragmentNavigator.addFragment(BTSpeakersSettingActivity.this, R.id.frmlayout_bt, SharedFragment, false);
            System.gc();
        }




    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
}
