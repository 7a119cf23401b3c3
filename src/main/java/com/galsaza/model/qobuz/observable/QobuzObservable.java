/*
 * Singleton event hub: getInstance returns the one instance the holder builds, and publish hands
 * each ObservableMessage to every registered observer on the calling thread.
 */
package com.galsaza.model.qobuz.observable;

import java.util.Observable;

/**
 * A process-wide Observable singleton. The holder class creates the instance lazily and
 * thread-safely on first use.
 */
public class QobuzObservable extends Observable {

	private QobuzObservable() {
	}

	public static QobuzObservable getInstance() {
		return Holder.INSTANCE;
	}

	public void publish(ObservableMessage message) {
		// Observable only notifies after setChanged, so dropping this call silences every publish.
		setChanged();
		notifyObservers(message);
	}

	private static class Holder {
		public static QobuzObservable INSTANCE = new QobuzObservable();
	}
}
