/*
 * Singleton event hub: getInstance returns the instance InstanceHolder builds on first use, and
 * observers registered through the inherited addObserver receive every MessageItem posted with
 * either method.
 */
package com.galsaza.model.tidal.obervable;

import java.util.Observable;

/**
 * App-wide hub that forwards MessageItem objects to its observers.
 */
public class TidalObservable extends Observable {

	private TidalObservable()
	{
		
	}
	
	/**
	 * The instance is created once, when the holder class is first loaded by getInstance.
	 */
	private static class InstanceHolder {
		public static TidalObservable instance = new TidalObservable();
	}
	
	public static TidalObservable getInstance()
	{
		return InstanceHolder.instance;
	}
	
	/**
	 * Identical to postUpdate. Both mark the hub changed and notify observers synchronously.
	 */
	public void postMessage(MessageItem item)
	{
		setChanged();
		notifyObservers(item);
	}
	public void postUpdate(MessageItem item) {
		// notifyObservers sends nothing unless setChanged ran first, so this order is required.
		setChanged();
		notifyObservers(item);
	}
}
