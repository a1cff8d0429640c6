/*
 * Turns the current clipboard contents into at most one suspicious-item record. When the clipboard
 * setting is on and the primary clip holds at least one item with non-empty text, scan returns a
 * one-element list whose count is the number of such items. Otherwise scan returns an empty list,
 * never null.
 */
package com.cyvibex.supercleanpro.masterantivirus.scan.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.scan.struct.SuspiciousRecord;

import java.util.ArrayList;

public class ClipboardChecker
{
    private SuspiciousRecord getClipboardRecord(Context context) {
        SuspiciousRecord record = null;
        if (AppUtils.getPreferences(context, "SETTING_CLIPBOARD", true)) {
            SuspiciousRecord candidate = new SuspiciousRecord();
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                ClipData clip = cm.getPrimaryClip();
                if (clip != null) {
                    candidate.count = 0L;
                    int i = 0;
                    while (i < clip.getItemCount()) {
                        // Items with null or empty text are not counted, so a clip of two items,
                        // one with text "abc" and one with null text, gives count 1.
                        if (clip.getItemAt(i).getText() != null && !clip.getItemAt(i).getText().equals("")) {
                            candidate.count = candidate.count + 1;
                        }
                        i += 1;
                    }
                    candidate.type = "Clipboard Privacy";
                    candidate.info = context.getResources().getString(R.string.antivirus_suspicious_clipboard);
                }
            }
            // If the manager or the clip is null, count keeps the constructor's default of 0 and
            // no record is returned.
            if (candidate.count > 0L) {
                record = candidate;
            }
        }
        return record;
    }

    public ArrayList<SuspiciousRecord> scan(Context context) {
        ArrayList<SuspiciousRecord> list = new ArrayList<>();
        SuspiciousRecord record = getClipboardRecord(context);
        if (record != null) {
            list.add(record);
        }
        return list;
    }
}
