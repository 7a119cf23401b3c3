/*
 * Process-wide hub that carries MessageStatistic events to the registered observers. me returns
 * the one instance, which is created lazily and thread-safely when the nested holder class loads.
 * add registers an observer and also records it under a key. notify marks the state changed before
 * broadcasting, so each call reaches every observer.
 */
package com.zentalia.statisticslibrary.utils;

import com.zentalia.statisticslibrary.bean.MessageStatistic;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class StatisticObservable extends Observable {
    public static StatisticObservable me() {
        return StatisticObservableCreator.installer;
    }

    private Map<String, Observer> observerMap = new HashMap<>();

    public Map<String, Observer> getObserverMap(){
        return observerMap;
    }

    private static class StatisticObservableCreator {
        public static StatisticObservable installer = new StatisticObservable();
    }

    private StatisticObservable() {
        super();
    }

    public void notify(MessageStatistic data) {
        // notifyObservers does nothing unless setChanged was called first, and it clears the flag
        // again after the broadcast.
        setChanged();
        notifyObservers(data);
    }

    public void remove(Observer observer) {
        deleteObserver(observer);
    }

    public void removeAll() {
        deleteObservers();
    }

    /**
     * addObserver ignores an observer that is already registered, while a repeated key replaces
     * the earlier map entry.
     */
    public void add(String key, Observer observer) {
        addObserver(observer);
        observerMap.put(key, observer);
    }
}
