/*
 * Holds one number and call-time pair, which BlockingHistoryDatabase.deleteRecord matches
 * together.
 */
package com.cyvibex.supercleanpro.masterantivirus.callblocking.struct;

public class BlockingHistoryRecord {
    public BlockingHistoryRecord() {

    }

    public BlockingHistoryRecord(String number, String time) {
        this.number = number;
        this.callTime = time;
    }

    public String number = "";
    public String callTime = "";
}
