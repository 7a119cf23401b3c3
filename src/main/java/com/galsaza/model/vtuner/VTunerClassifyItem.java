/*
 * Group holder whose constructor marks it "Dir"; mCurrList starts empty and holds its entries,
 * ready to show.
 */
package com.galsaza.model.vtuner;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of vTuner entries already at hand, shown without a request.
 */
public class VTunerClassifyItem extends VTunerBaseItem
{
	public String strClassifyName = "";
	public List<VTunerBaseItem> mCurrList = new ArrayList<>();

	public VTunerClassifyItem()
	{
		ItemType = "Dir";
	}
}
