/*
 * Receives each result of the Alexa login, logout and profile requests.
 */
package com.galsaza.amazon.alexa;

import com.galsaza.model.amazon.AlexaProfileInfo;

public interface AlexaCallback {
    void onNotLoggedIn();

    void onProfileLoaded(AlexaProfileInfo profile);

    void onError(Exception error);

    void onLoggedIn();
}
