/*
 * Reads and writes the current speaker's bass and treble through a seek bar each. onResume
 * subscribes to the event bus and queries the speaker. Replies, or a one-second fallback timer,
 * call showLevels, which copies the levels stored on the DeviceItem into the bars. Releasing a bar
 * converts its position back to a level, stores it on the DeviceItem and sends it. Subclasses
 * change the range and command strings through the five protected hooks.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.view.pagesdevcenter.equalizersettings.command.EqualizerCommand;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.EqualizerSetting;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.skin.SkinStrings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bass and treble of the current speaker (WAApplication.instance.lastDevice) through its MCU: the
 * page asks for both levels when it shows, moves its bars to each reply and sends a bar's level
 * when the user lets go of it. The replies land in the DeviceItem and come as EqualizerSetting
 * events tagged with the speaker's uuid.
 */
public class EqSettingsFragment extends EqObserverFragment {
    /**
     * A bar's progress is the level minus minLevel, so progress 0 is the lowest level.
     */
    private SeekBar bassBar;
    private SeekBar trebleBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the view keeps it across recreation. A view can have only one parent, so an old
        // parent must release it before it is returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_eq_settings, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(SkinStrings.getString("devicelist_Bass___Treble").toUpperCase());
        ((TextView) rootView.findViewById(R.id.bass)).setText(SkinStrings.getString("audiopro_setting_Bass"));
        ((TextView) rootView.findViewById(R.id.treble)).setText(SkinStrings.getString("audiopro_setting_Treble"));
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.popBackStack(getActivity());
            }
        });
        bassBar = (SeekBar) rootView.findViewById(R.id.sb_bass);
        trebleBar = (SeekBar) rootView.findViewById(R.id.sb_treble);
        // The range is maxLevel minus minLevel: with the Muzo range of -5 to 5 the bars run from 0
        // to 10.
        bassBar.setMax(maxLevel() - minLevel());
        trebleBar.setMax(maxLevel() - minLevel());
        bassBar.setOnSeekBarChangeListener(new LevelListener(true));
        trebleBar.setOnSeekBarChangeListener(new LevelListener(false));
        // Shows the levels already stored, before the query's reply arrives.
        showLevels();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // It is paired with the unregister call in onPause. EventBus throws if the same object
        // registers twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
        send(queryCommand());
        // Replies that come without an event still reach the bars.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLevels();
            }
        }, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEqualizerSetting(EqualizerSetting setting) {
        DeviceItem device = WAApplication.instance.lastDevice;
        if (device != null && device.uuid.equals(setting.getTag())) {
            showLevels();
        }
    }

    /** Moves the bars to the levels the speaker last reported. */
    void showLevels() {
        DeviceItem device = WAApplication.instance.lastDevice;
        // The bars are null until onCreateView has run, and the timer or an event may fire before
        // that.
        if (device == null || bassBar == null) return;
        // A stored bass of 3 with a minimum of -5 gives progress 8. A SeekBar clamps values
        // outside 0 to max.
        bassBar.setProgress(device.bassValue - minLevel());
        trebleBar.setProgress(device.trebleVlue - minLevel());
    }

    /** Sends a level, and keeps it on the DeviceItem for the next time the page shows. */
    void sendLevel(boolean bass, int level) {
        // Storing the level before sending means the fallback redraw or a reply redraw shows the
        // new level, not the old one.
        DeviceItem device = WAApplication.instance.lastDevice;
        if (device == null) return;
        if (bass) {
            device.bassValue = level;
            send(bassCommand(level));
        } else {
            device.trebleVlue = level;
            send(trebleCommand(level));
        }
    }

    private void send(String command) {
        DeviceItem device = WAApplication.instance.lastDevice;
        if (device == null) return;
        // Without a registered service for this uuid, the command is silently dropped.
        DeviceService service = CallbackRegistry.getInstance().get(device.uuid);
        if (service != null) {
            service.send(command);
        }
    }

    /**
     * Default range and commands, used by the EqualizerCommand builders. Subclasses override all
     * five together so that range and command format match.
     */
    protected int minLevel() {
        return 0;
    }

    protected int maxLevel() {
        return 10;
    }

    protected String queryCommand() {
        return EqualizerCommand.buildGetCommand();
    }

    protected String bassCommand(int level) {
        return EqualizerCommand.buildBassCommand(level);
    }

    protected String trebleCommand(int level) {
        return EqualizerCommand.buildTrebleCommand(level);
    }

    /**
     * Sends only when the user lets go, not on each progress change, so one drag sends one
     * command.
     */
    private class LevelListener implements SeekBar.OnSeekBarChangeListener {
        private final boolean bass;

        LevelListener(boolean bass) {
            this.bass = bass;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Maps back from progress to level: progress 8 with a minimum of -5 sends 3.
            sendLevel(bass, seekBar.getProgress() + minLevel());
        }
    }
}
