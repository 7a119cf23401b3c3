package com.galsaza.alexa.login;

import com.galsaza.amazon.alexa.AlexaCallback;

/**
 * The outcome of an Alexa login check, as ApiManager reports it.
 */
public interface ApiCallback extends AlexaCallback {
}
