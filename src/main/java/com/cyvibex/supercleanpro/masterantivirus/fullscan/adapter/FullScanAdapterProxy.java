package com.cyvibex.supercleanpro.masterantivirus.fullscan.adapter;

import com.cyvibex.supercleanpro.masterantivirus.fullscan.model.FullScanItem;

/**
 * 扫描列表adapter代理接口
 */
public interface FullScanAdapterProxy {
    /**
     * 通知列表框可以删除
     */
    void notifyDelete(FullScanItem record);

    /**
     * notify data record deleted
     * @param record data record
     */
    void notifyRecord(FullScanItem record);
}
