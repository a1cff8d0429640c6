/*
 * Carries one call log row's number, cached name, type and date.
 */
package com.cyvibex.supercleanpro.masterantivirus.callblocking.struct;

public class CallLogEntry {
    public String number = "";
    public String name = "";
    public int type = 0;
    public String date;
}
