package com.galsaza.view.pagesdevconfig.alexa_alarm.model;

import java.io.Serializable;

/**
 * Base of the Alexa alarm models, so they can be passed between pages.
 */
public class AlexaAlarmBaseItem implements Serializable {
}
