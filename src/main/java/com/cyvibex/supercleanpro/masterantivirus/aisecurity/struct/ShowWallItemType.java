/*
 * Item kinds for a show wall, each constant carrying a code from 0 to 6 in declaration order.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct;

public enum ShowWallItemType {
	
	BOOST(0),
	AD_LARGE(1),
	DEEP_CLEAN(2),
	AD_MEDIUM(3),
	APP_LOCK(4),
	WIFI(5),
	BROWSER(6);
	
	private int code = -1;
	
	private ShowWallItemType(int code) {
		this.code = code;
	}
}
