/*
 * Callback that delivers an AlexaLocale result.
 */
package com.galsaza.view.dlg;

import com.galsaza.model.alexa.AlexaLocale;

public interface AlexaAccountCallback {
	void onResult(AlexaLocale alexaLocale);
}
