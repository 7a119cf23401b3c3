/*
 * Turns activity lifecycle callbacks into app-wide foreground and background events by counting
 * started activities across the whole application. register needs the Application context and
 * checks this at runtime. The listener hears onForeground when the count leaves zero and
 * onBackground when it returns to zero, so moving between activities fires neither.
 */
package com.zentalia.bonjour.listener;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zentalia.bonjour.logging.Logger2;

public class ForegroundMonitor {

	public static void register(Context context, final ForegroundListener listener) {
		if (context == null || !(context instanceof Application)) {
			throw new IllegalArgumentException("Context must be your ApplicationContext");
		}
		((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			// Number of activities currently started. Example: going from A to B starts B (count
			// 2) before A stops (count 1), so no background event fires mid-navigation.
			int startedCount = 0;

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

			}

			@Override
			public void onActivityStarted(Activity activity) {
				// Tested before incrementing, so only the first start, from 0 to 1, reports
				// foreground.
				if (startedCount == 0) {
					Logger2.log("LPServiceManager", ">>>>>>>>>>>>>>>>>>>切到前台");
					if (listener != null) {
						listener.onForeground();
					}
				}
				startedCount++;
			}

			@Override
			public void onActivityResumed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivityStopped(Activity activity) {
				// Decremented before the test, so the last stop, from 1 to 0, reports background.
				startedCount--;
				if (startedCount == 0) {
					Logger2.log("LPServiceManager", ">>>>>>>>>>>>>>>>>>>切到后台");
					if (listener != null) {
						listener.onBackground();
					}
				}
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}
		});
	}

	public interface ForegroundListener {
		void onForeground();

		void onBackground();
	}
}
