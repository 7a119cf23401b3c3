/*
 * Records foreground and background transitions in the direct-link log. Like BLEObserver it reacts
 * to DIRECTLINK_FORE and DIRECTLINK_BACK from StatisticObservable. Instead it builds an
 * ActionMoudleBean at INFO level with the current millisecond time as payload and hands it to
 * StatisticManager.AddMoudle_Direct rather than AddModule.
 */
package com.zentalia.statisticslibrary.utils;

import com.zentalia.statisticslibrary.StatisticManager;
import com.zentalia.statisticslibrary.bean.ActionMoudleBean;
import com.zentalia.statisticslibrary.bean.MessageStatistic;

import java.util.Observable;
import java.util.Observer;

public class DirectLinkForeOrBackObserver implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof StatisticObservable && arg instanceof MessageStatistic) {

            // Other message types match no case and are ignored.
            switch (((MessageStatistic) arg).getType()) {
                case Constants.DIRECTLINK_FORE:
                    ActionMoudleBean moudle1 = new ActionMoudleBean();
                    moudle1.setLevel(Constants.LEVEL_INFO);
                    moudle1.setModule("enterForeground");
                    moudle1.setPayload(""+System.currentTimeMillis());
                    StatisticManager.getInstance().AddMoudle_Direct(moudle1);
                    break;
                case Constants.DIRECTLINK_BACK:
                    ActionMoudleBean moudle2 = new ActionMoudleBean();
                    moudle2.setLevel(Constants.LEVEL_INFO);
                    moudle2.setModule("enterBackground");
                    moudle2.setPayload(""+System.currentTimeMillis());
                    StatisticManager.getInstance().AddMoudle_Direct(moudle2);
                    break;
            }
        }
    }
}
