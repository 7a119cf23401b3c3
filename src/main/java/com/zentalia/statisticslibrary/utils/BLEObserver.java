/*
 * Turns foreground and background notifications from the shared StatisticObservable into log
 * records. update reacts only when the sender is a StatisticObservable and the argument is a
 * MessageStatistic. For the two DIRECTLINK types it builds a BLEConnectModel at INFO level, sets
 * the payload to the current epoch time in milliseconds, and passes it to
 * StatisticManager.AddModule.
 */
package com.zentalia.statisticslibrary.utils;

import com.zentalia.statisticslibrary.StatisticManager;
import com.zentalia.statisticslibrary.bean.BLEConnectModel;
import com.zentalia.statisticslibrary.bean.MessageStatistic;

import java.util.Observable;
import java.util.Observer;

public class BLEObserver implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof StatisticObservable && arg instanceof MessageStatistic) {

            // Any other type matches no case and records nothing.
            switch (((MessageStatistic) arg).getType()) {
                case Constants.DIRECTLINK_FORE:
                    BLEConnectModel moudle1 = new BLEConnectModel();
                    moudle1.setLevel(Constants.LEVEL_INFO);
                    moudle1.setModule("enterForeground");
                    moudle1.setPayload(""+System.currentTimeMillis());
                    StatisticManager.getInstance().AddModule(moudle1);
                    break;
                case Constants.DIRECTLINK_BACK:
                    BLEConnectModel moudle2 = new BLEConnectModel();
                    moudle2.setLevel(Constants.LEVEL_INFO);
                    moudle2.setModule("enterBackground");
                    moudle2.setPayload(""+System.currentTimeMillis());
                    StatisticManager.getInstance().AddModule(moudle2);
                    break;
            }
        }
    }
}
