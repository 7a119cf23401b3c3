/*
 * Feeds steps to the StatisticManager singleton through AddModule and AddMoudle_Direct, and reads
 * them back through StatisticsDBHelper over DBHelper.me's database. Each test first writes
 * unexpired credentials and inits the manager through startedManager. The first test checks that a
 * startSearch step opens a record without being stored, that later steps are kept in order, and
 * that another startSearch empties the record. The second posts a DIRECTLINK_BACK message through
 * the StatisticObservable singleton and checks that it is stored as an enterBackground INFO step
 * with a numeric payload, in both the BLE record and the direct record.
 */
package com.zentalia.statisticslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zentalia.statisticslibrary.bean.ActionMoudleBean;
import com.zentalia.statisticslibrary.bean.BLEConnectModel;
import com.zentalia.statisticslibrary.bean.MessageStatistic;
import com.zentalia.statisticslibrary.utils.Constants;
import com.zentalia.statisticslibrary.utils.DBHelper;
import com.zentalia.statisticslibrary.utils.StatisticObservable;
import com.zentalia.statisticslibrary.utils.StatisticsDBHelper;
import com.zentalia.statisticslibrary.utils.ToolUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of a Bluetooth LE set-up after its search starts are kept in order for the set-up's
 * report, and a new search starts a new record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticManagerTest {

    @Test
    public void keepsTheStepsOfTheCurrentBleSetUp() {
        Application app = RuntimeEnvironment.getApplication();
        StatisticManager manager = startedManager(app);

        manager.AddModule(step("startSearch", "INFO"));
        manager.AddModule(step("deviceFound", "INFO"));
        manager.AddModule(step("connectTimeout", "WARNING"));
        StatisticsDBHelper store = new StatisticsDBHelper(DBHelper.me(app));
        assertEquals("[deviceFound, connectTimeout]", modules(store.queryAllModelData()));
        // queryLastModule gives the module name of the newest step.
        assertEquals("connectTimeout", store.queryLastModule());

        manager.AddModule(step("startSearch", "INFO"));
        // A second startSearch clears the earlier steps and is not stored either.
        assertEquals("[]", modules(store.queryAllModelData()));
    }

    @Test
    public void recordsTheAppGoingToTheBackgroundDuringASetUp() {
        Application app = RuntimeEnvironment.getApplication();
        StatisticManager manager = startedManager(app);
        StatisticsDBHelper store = new StatisticsDBHelper(DBHelper.me(app));
        // what the manager posts when the app's last screen stops
        MessageStatistic background = new MessageStatistic();
        background.setType(Constants.DIRECTLINK_BACK);

        manager.AddModule(step("startSearch", "INFO"));
        StatisticObservable.me().notify(background);
        // startSearch is not stored, so the background step is the first record.
        BLEConnectModel bleStep = store.queryAllModelData().get(0);
        assertEquals("enterBackground INFO", bleStep.getModule() + " " + bleStep.getLevel());
        // Only that the payload is all digits is checked, not what the number is.
        assertTrue(bleStep.getPayload().matches("\\d+"));

        // The direct set-up has its own record, read back with queryAllDirectModelData.
        manager.AddMoudle_Direct(step("startConnectDirect", "INFO"));
        StatisticObservable.me().notify(background);
        ActionMoudleBean directStep = store.queryAllDirectModelData().get(0);
        assertEquals("enterBackground INFO", directStep.getModule() + " " + directStep.getLevel());
        assertTrue(directStep.getPayload().matches("\\d+"));
    }

    /** The manager, started with credentials that have not expired, so it asks the statistics service for none. */
    private static StatisticManager startedManager(Application app) {
        // An expiry one hour (3600000 ms) from now, so the stored credentials count as unexpired
        // when init runs.
        ToolUtils.WriteConfigData(app, Constants.AWS_MSG, "{\"expiration\":" + (System.currentTimeMillis() + 3600000L) + "}");
        StatisticManager manager = StatisticManager.getInstance();
        manager.init(app, "app", true);
        return manager;
    }

    private static BLEConnectModel step(String module, String level) {
        BLEConnectModel model = new BLEConnectModel();
        model.setModule(module);
        model.setLevel(level);
        model.setPayload("");
        return model;
    }

    /**
     * Module names in stored order, as List.toString prints them, e.g. "[deviceFound,
     * connectTimeout]".
     */
    private static String modules(List<BLEConnectModel> steps) {
        List<String> names = new ArrayList<>();
        for (BLEConnectModel m : steps) {
            names.add(m.getModule());
        }
        return names.toString();
    }
}
