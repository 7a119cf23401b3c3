/*
 * Callbacks that show progress and short messages on a screen.
 */
package com.zentalia.amazonmusic_library.base;

/**
 * Contract for screens that show a loading indicator and short messages.
 */
public interface BaseView {

    void showLoading();

    void hideLoading();

    void showMsg(String msg);
}
