/*
 * Callbacks through which the app scanner reports progress to the scan screen.
 */
package com.cyvibex.supercleanpro.masterantivirus.scan.activity;

/**
 * Scan Proxy接口
 * 用于同步病毒扫描进度
 */
public interface ScanVirusProxy {
	public void LocalScanNum(int count);
	public void ScanAppDone();
	public void ScanStart();
}
