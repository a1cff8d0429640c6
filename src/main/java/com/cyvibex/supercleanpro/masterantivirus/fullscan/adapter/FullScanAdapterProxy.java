package com.cyvibex.supercleanpro.masterantivirus.fullscan.adapter;

import com.cyvibex.supercleanpro.masterantivirus.fullscan.model.ScanItem;

/**
 * 扫描列表adapter代理接口
 */
public interface FullScanAdapterProxy {
    /**
     * 通知列表框可以删除
     */
    void notifyDelete(ScanItem record);

    /**
     * notify data record deleted
     * @param record data record
     */
    void notifyRecord(ScanItem record);
}
