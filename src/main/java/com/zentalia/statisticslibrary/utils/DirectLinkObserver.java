/*
 * Maps status and discovery messages from StatisticObservable onto direct-link log entries. update
 * first logs every notification it receives. If the sender is a StatisticObservable and the
 * argument is a MessageStatistic, it maps each of the five BP_ types to a module name with the BP_
 * prefix removed. It copies the message text as payload at INFO level and hands the
 * ActionMoudleBean to StatisticManager.AddMoudle_Direct.
 */
package com.zentalia.statisticslibrary.utils;

import android.util.Log;

import com.zentalia.statisticslibrary.StatisticManager;
import com.zentalia.statisticslibrary.bean.ActionMoudleBean;
import com.zentalia.statisticslibrary.bean.MessageStatistic;

import java.util.Observable;
import java.util.Observer;

public class DirectLinkObserver implements Observer {

    public DirectLinkObserver() {

    }

    @Override
    public void update(Observable o, Object arg) {
        // Logged before the type checks, so messages that are then ignored still appear in the
        // debug log.
        Log.d("DirectLinkObserver", "收到消息：" +  arg);
        if (o instanceof StatisticObservable && arg instanceof MessageStatistic) {
            MessageStatistic statistic = (MessageStatistic) arg;
            // Types outside the five BP_ values, including the DIRECTLINK ones, fall through
            // without a record.
            switch (statistic.getType()) {

                case Constants.BP_getStatusStart:
                    ActionMoudleBean moudle1 = new ActionMoudleBean();
                    moudle1.setModule("getStatusStart");
                    moudle1.setLevel(Constants.LEVEL_INFO);
                    // The payload is the sender's message text as given; unlike the foreground and
                    // background observers, no timestamp is added here.
                    moudle1.setPayload(statistic.getMsg());
                    StatisticManager.getInstance().AddMoudle_Direct(moudle1);
                    break;

                case Constants.BP_getStatusRetry:
                    ActionMoudleBean moudle2 = new ActionMoudleBean();
                    moudle2.setModule("getStatusRetry");
                    moudle2.setLevel(Constants.LEVEL_INFO);
                    moudle2.setPayload(statistic.getMsg());
                    StatisticManager.getInstance().AddMoudle_Direct(moudle2);
                    break;

                case Constants.BP_getStatusSuccess:
                    ActionMoudleBean moudle3 = new ActionMoudleBean();
                    moudle3.setModule("getStatusSuccess");
                    moudle3.setLevel(Constants.LEVEL_INFO);
                    moudle3.setPayload(statistic.getMsg());
                    StatisticManager.getInstance().AddMoudle_Direct(moudle3);
                    break;
                // Example: a MessageStatistic of type BP_mDNSFound with msg "x" becomes module
                // mDNSFound, level INFO, payload "x".
                case Constants.BP_mDNSFound:
                    ActionMoudleBean moudle4 = new ActionMoudleBean();
                    moudle4.setModule("mDNSFound");
                    moudle4.setLevel(Constants.LEVEL_INFO);
                    moudle4.setPayload(statistic.getMsg());
                    StatisticManager.getInstance().AddMoudle_Direct(moudle4);
                    break;
                case Constants.BP_SSDPFound:
                    ActionMoudleBean moudle5 = new ActionMoudleBean();
                    moudle5.setModule("SSDPFound");
                    moudle5.setLevel(Constants.LEVEL_INFO);
                    moudle5.setPayload(statistic.getMsg());
                    StatisticManager.getInstance().AddMoudle_Direct(moudle5);
                    break;
            }
        }
    }


}
