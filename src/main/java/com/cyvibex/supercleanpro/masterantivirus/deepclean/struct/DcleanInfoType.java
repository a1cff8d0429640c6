package com.cyvibex.supercleanpro.masterantivirus.deepclean.struct;

/**
 * Types of deep clean info entries.
 */
public enum DcleanInfoType {
    /**
     * The declaration order sets each constant's ordinal(), so reordering changes ordinal() and
     * values() results.
     */
    DCLEAN_INFO_FILE,
    DCLEAN_INFO_SUMMARY,
    FILE_SUFFIX_FOLDER
}
