/*
 * NetBIOS query sender built on UdpCommunicate, supplying a target IP and port set through its
 * setters and a fixed 50-byte query packet.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.devicescan;

import java.io.IOException;

public class NetBios extends UdpCommunicate  {
	
	/**
	 * Null until setIp is called.
	 */
	private String mIP;
	/**
	 * Zero until setPort is called; Constant.NETBIOS_PORT holds 137.
	 */
	private int mPort;
	
	public NetBios() throws IOException
	{
	}
	
	@Override
	public String getPeerIp() {
		return mIP;
	}

	@Override
	public int getPort() {
		return mPort;
	}

	
	// NetBIOS node status request (type 0x21) for the wildcard name
	@Override
	public byte[] getSendContent() {
		 // A new array is built on every call, so changing the returned bytes never affects later
		 // sends.
		 byte[] b = new byte[50];
		 b[0] = 0x00;
		 b[1] = 0x00;
		 b[2] = 0x00;
		 b[3] = 0x10;
		 b[4] = 0x00;
		 b[5] = 0x01;
		 b[6] = 0x00;
		 b[7] = 0x00;
		 b[8] = 0x00;
		 b[9] = 0x00;
		 b[10] = 0x00;
		 b[11] = 0x00;
		 b[12] = 0x20;
		 b[13] = 0x43;
		 b[14] = 0x4b;
		 // Fills the 30 bytes at indexes 15 through 44 with one value.
		 for (int i = 15; i < 45; i++)
			 b[i] = 0x41;
		 b[45] = 0x00;
		 b[46] = 0x00;
		 b[47] = 0x21;
		 b[48] = 0x00;
		 b[49] = 0x01;
		 return b;
	}
	
	public void setIp(String ip)
	{
		mIP = ip;
	}
	
	public void setPort(int port) 
	{
		mPort = port;
	}
}
