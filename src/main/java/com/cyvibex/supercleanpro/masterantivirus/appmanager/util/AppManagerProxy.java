/*
 * Callback that receives a package's total size once a size query finishes.
 */
package com.cyvibex.supercleanpro.masterantivirus.appmanager.util;

public interface AppManagerProxy
{

	public void getAppSize(String packageName, long size);
	
}
