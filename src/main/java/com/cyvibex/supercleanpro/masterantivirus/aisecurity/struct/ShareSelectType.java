/*
 * Two share choices, TYPE_FRIEND and TYPE_ENABLE, with no data of their own.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct;

public enum ShareSelectType {
	
	TYPE_FRIEND,
	TYPE_ENABLE;
}
