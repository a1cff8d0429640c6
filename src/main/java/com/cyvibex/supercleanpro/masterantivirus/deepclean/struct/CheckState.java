/*
 * Tracks how many entries of a group are checked and maps that count to one of three checkbox
 * states.
 */
package com.cyvibex.supercleanpro.masterantivirus.deepclean.struct;

/**
 * State definition of checkbox.
 */
public class CheckState {

    public static int NOCHECK   = 0;
    public static int ALLCHECK  = 1;
    public static int SOMECHECK = 2;

    public int total;
    public int checked;

    public CheckState(int total, int checked) {
        this.total = total;
        this.checked = checked;
    }

    /**
     * A zero count is tested first, so an empty group (0 of 0) reports NOCHECK rather than
     * ALLCHECK.
     */
    public int getCheckState() {
        if (checked == 0) {
            return NOCHECK;
        }

        if (total == checked) {
            return ALLCHECK;
        }

        return SOMECHECK;
    }

    public void increment() {
        checked++;
    }

    public void decrement() {
        checked--;
    }
}
