package com.cyvibex.supercleanpro.masterantivirus.appmanager.util;

import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;

import java.util.Comparator;

/**
 * Orders of the uninstaller list: by size, install date ("yyyy-MM-dd") or name. Each takes
 * descending: true sorts largest, newest or last name first; false the other way round.
 */
public class AppComparators {

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public static class SizeComparator implements Comparator<AppInfo> {
        private final boolean descending;

        public SizeComparator(boolean descending) {
            this.descending = descending;
        }

        @Override
        public int compare(AppInfo a, AppInfo b) {
            int result = Long.compare(a.getSize(), b.getSize());
            return descending ? -result : result;
        }
    }

    public static class DateComparator implements Comparator<AppInfo> {
        private final boolean descending;

        public DateComparator(boolean descending) {
            this.descending = descending;
        }

        @Override
        public int compare(AppInfo a, AppInfo b) {
            int result = text(a.getInstallDate()).compareTo(text(b.getInstallDate()));
            return descending ? -result : result;
        }
    }

    public static class NameComparator implements Comparator<AppInfo> {
        private final boolean descending;

        public NameComparator(boolean descending) {
            this.descending = descending;
        }

        @Override
        public int compare(AppInfo a, AppInfo b) {
            int result = String.CASE_INSENSITIVE_ORDER.compare(text(a.getAppName()), text(b.getAppName()));
            return descending ? -result : result;
        }
    }
}
