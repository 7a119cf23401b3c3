/*
 * Plain base holder; ItemType starts empty until a subclass sets it.
 */
package com.galsaza.model.vtuner;

/**
 * An entry of a vTuner directory listing; ItemType is "Dir" or "Station".
 */
public class VTunerBaseItem
{
	public String ItemType = "";
}
