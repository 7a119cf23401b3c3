/*
 * Rewrites tb_alias_device rows whose devname equals the alias, setting devssid and devname from
 * the item's ssidName and Name. No row changes when the alias is absent.
 */
package com.galsaza.action;

import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

public class DeviceAliasStore {
	SQLiteDatabase database = WAApplication.instance.database;


	public void renameDevice(String alias, DeviceItem item) {
		database.execSQL(
				"update tb_alias_device set devssid=?,devname=? where devname=?",
				new Object[] { item.ssidName, item.Name, alias });
	}

}
