/*
 * Contract for any view that can show and hide a loading indicator.
 */
package com.zentalia.tuneIn;

public interface BaseView {


    public void showLoading();
    public void hideLoading();
}
