package com.galsaza.view.pagesdevconfig.alexa_alarm.fragment;

/**
 * The Alexa alarm screen as the alarm settings open it: the device's Alexa alarms.
 */
public class AlexaAlarmFragment extends AlexaAlarmPageFragment {
}
