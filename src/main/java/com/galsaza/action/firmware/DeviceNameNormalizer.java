package com.galsaza.action.firmware;

public class DeviceNameNormalizer {

	/**
	 * Lower-cases the name, removes "wiimu" and "zentalia" and drops one leading '.' or '-'.
	 * A null name yields "10.10.10".
	 */
	public static String normalize(String name) {
		if(null == name) {
			return "10.10.10";
		}
		
		// Lower-casing first lets the removals below match any casing, e.g. "WiiMu-Foo" becomes
		// "-foo" and then "foo".
		name = name.toLowerCase();
		
		if(name.contains("wiimu")) {
			name = name.replace("wiimu", "");
		}
		if(name.contains("zentalia")) {
			name = name.replace("zentalia", "");
		}
		// A name reduced to just "." or "-" is returned unchanged, because the length must exceed
		// 1.
		if(name.length()>1 && (name.startsWith(".") || name.startsWith("-"))) {
			name = name.substring(1);
		}
		
		return name;
	}
}
