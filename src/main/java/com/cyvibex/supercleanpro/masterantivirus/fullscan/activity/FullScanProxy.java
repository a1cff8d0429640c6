/*
 * Callbacks FullScanActivity implements so other scan and list code can update its button text,
 * header, groups and per-file progress.
 */
package com.cyvibex.supercleanpro.masterantivirus.fullscan.activity;

public interface FullScanProxy {
    public void checkButton(int item);
    public void checkContain(boolean isFilled);
    public void groupExpand();
    public void ScanFileDone(String result);
}
