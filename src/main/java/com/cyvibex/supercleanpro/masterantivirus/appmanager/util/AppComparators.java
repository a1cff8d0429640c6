/*
 * Comparators for AppInfo lists that share one base class. The base class computes the ascending
 * result and negates it when descending is set.
 */
package com.cyvibex.supercleanpro.masterantivirus.appmanager.util;

import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;

import java.util.Comparator;

/**
 * Orders of the uninstaller list: by size, install date ("yyyy-MM-dd") or name. Each takes
 * descending: true sorts largest, newest or last name first; false the other way round.
 */
public class AppComparators {

    /**
     * A null string becomes empty, so entries with a missing date or name sort before all others
     * in ascending order.
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }

    /** An ascending order, turned round when descending. */
    private abstract static class DirectedComparator implements Comparator<AppInfo> {
        private final boolean descending;

        DirectedComparator(boolean descending) {
            this.descending = descending;
        }

        abstract int ascending(AppInfo a, AppInfo b);

        @Override
        public int compare(AppInfo a, AppInfo b) {
            int result = ascending(a, b);
            // For example, sizes 10 and 20 give -1 ascending, which becomes 1 when descending, so
            // the 20 sorts first.
            return descending ? -result : result;
        }
    }

    public static class SizeComparator extends DirectedComparator {
        public SizeComparator(boolean descending) {
            super(descending);
        }

        @Override
        int ascending(AppInfo a, AppInfo b) {
            return Long.compare(a.getSize(), b.getSize());
        }
    }

    public static class DateComparator extends DirectedComparator {
        public DateComparator(boolean descending) {
            super(descending);
        }

        @Override
        int ascending(AppInfo a, AppInfo b) {
            // Comparing "yyyy-MM-dd" text character by character matches date order, because every
            // field is zero-padded and ordered from largest unit to smallest.
            return text(a.getInstallDate()).compareTo(text(b.getInstallDate()));
        }
    }

    public static class NameComparator extends DirectedComparator {
        public NameComparator(boolean descending) {
            super(descending);
        }

        @Override
        int ascending(AppInfo a, AppInfo b) {
            // "apple" and "Banana" compare by letters alone, so the apple entry comes first
            // ascending regardless of case.
            return String.CASE_INSENSITIVE_ORDER.compare(text(a.getAppName()), text(b.getAppName()));
        }
    }
}
