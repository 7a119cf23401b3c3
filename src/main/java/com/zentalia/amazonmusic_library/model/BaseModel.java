/*
 * Gives models one place to thread requests: observe moves subscription work to the io scheduler
 * and delivers results on the Android main thread, and getResString reads strings through the
 * stored context.
 */
package com.zentalia.amazonmusic_library.model;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the models: runs requests on the io scheduler and answers on the main thread.
 */
public class BaseModel {
    private Context context;

    public BaseModel(Context context) {
        this.context = context;
    }

    protected <T> Observable<T> observe(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    protected String getResString(int resId) {
        return context.getResources().getString(resId);
    }
}
