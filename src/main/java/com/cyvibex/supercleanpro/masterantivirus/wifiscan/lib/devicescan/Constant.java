/*
 * Shared settings for the device scan: NetBIOS port, UDP timeout, loop counts, and message codes
 * for scan progress.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.devicescan;

public class Constant {
	public static final int NETBIOS_PORT = 137;
	public static final int UDP_TIMEOUT = 500;
	public static final int COUNT = 255;
	
	public static final int SCAN_COUNT = 3;
	
	public interface MSG
	{
		int START = 0;
		int SCAN_ONE = 1;
		int SCAN_OVER = 2;
		int FINISH = 10;
		int STOP = -1;
 	}
	
}
