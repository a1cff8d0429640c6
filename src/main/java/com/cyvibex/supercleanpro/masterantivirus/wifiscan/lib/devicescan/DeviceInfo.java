/*
 * Plain holder pairing one device's IP address with its MAC; both start null.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.devicescan;

public class DeviceInfo
{
	/*设备IP*/
	public String mDeviceIp;
	/*设备MAC*/
	public String mDeviceMac;
	
	public DeviceInfo()
	{
	}
}
