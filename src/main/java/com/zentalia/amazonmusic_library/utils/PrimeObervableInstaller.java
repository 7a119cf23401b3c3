/*
 * Process-wide Observable that sends Prime status strings to registered observers; me() returns
 * its single, lazily built instance.
 */
package com.zentalia.amazonmusic_library.utils;

import java.util.Observable;

/**
 * 单例Observable，用于通知Prime状态变化
 */

public class PrimeObervableInstaller extends Observable {


    private PrimeObervableInstaller(){}

    public static PrimeObervableInstaller me(){
        return PrimeObservableCreator.installer;
    }

    public void notifyPrimeStatus(String status){
        // Required, because notifyObservers does nothing unless the changed flag is set.
        setChanged();
        notifyObservers(status);
    }
    private static class PrimeObservableCreator{
        public static PrimeObervableInstaller installer=new PrimeObervableInstaller();
    }
}
