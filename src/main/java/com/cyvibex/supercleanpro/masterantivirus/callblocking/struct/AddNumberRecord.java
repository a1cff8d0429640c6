/*
 * Holds one number and name for AddNumberDatabase; addTime defaults to the creation time in epoch
 * milliseconds.
 */
package com.cyvibex.supercleanpro.masterantivirus.callblocking.struct;

public class AddNumberRecord {
    public AddNumberRecord() {

    }

    public AddNumberRecord(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String number = "";
    public String name = "";
    public long addTime = System.currentTimeMillis();
}
