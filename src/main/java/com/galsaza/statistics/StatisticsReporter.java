/*
 * Reports device setup and firmware upgrade results to StatisticManager, together with the seconds
 * elapsed since startTimer. Every method returns early when AppConfig.statisticsEnabled is false,
 * so nothing is timed or sent then. startTimer should run before a report; otherwise startTime is
 * 0 and the duration becomes the seconds since the Unix epoch.
 */
package com.galsaza.statistics;

import com.zentalia.statisticslibrary.StatisticManager;

import config.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class StatisticsReporter {
    private static StatisticsReporter _instance;
    private long startTime ;

    public static StatisticsReporter getInstance() {
        if (_instance == null) {
            _instance = new StatisticsReporter();
        }
        return _instance;
    }

    public void startTimer() {
        if (!AppConfig.statisticsEnabled)
            return;
        startTime = System.currentTimeMillis()/1000;
    }

    /**
     * Both times are truncated to whole seconds. A start at 10999 ms and a call at 12001 ms give
     * 12 - 10 = 2, although only about 1 s passed.
     */
    private long elapsedSeconds() {
        if (!AppConfig.statisticsEnabled)
            return -1;
        long d = System.currentTimeMillis()/1000;
        return d - startTime;
    }

    public void reportSetupDevice(String deviceID, int code) {
        if (!AppConfig.statisticsEnabled)
            return;

        Map<String, Object> map = new HashMap<>();
        map.put("deviceID",deviceID);
        map.put("result", "" + code);
        map.put("duration", "" + elapsedSeconds());
        String loglevel = "ERROR";
        // Only code 1 is logged as INFO; every other code, including negative ones, goes out as
        // ERROR.
        if(code == 1){
            loglevel = "INFO";   // setup device success
        }
       StatisticManager.getInstance().ReportRecord_now(loglevel, "setupDevice", map);
    }

    public void reportDeviceUpgrade(String deviceID, String destVer, int code) {
        if (!AppConfig.statisticsEnabled)
            return;

        Map<String, Object> map = new HashMap<>();
        map.put("deviceID",deviceID);
        map.put("destVersion", destVer);
        map.put("result", "" + code);
        map.put("duration", "" + this.elapsedSeconds());
        String loglevel = "ERROR";
        if (code == 1) {
            loglevel = "INFO";
        }
        StatisticManager.getInstance().ReportRecord_now(loglevel, "", map);
    }
}
