/*
 * Pairs a file with its suffix category and a public, mutable selected flag, all set by the
 * constructor.
 */
package com.cyvibex.supercleanpro.masterantivirus.deepclean.struct;

import java.io.File;

/**
 * File entry definition.
 *
 */
public class  FileEntry {

    public File       file;
    public FileSuffix suffix;
    public boolean    selected;

    public FileEntry(File file, FileSuffix suffix, boolean selected) {
        this.file = file;
        this.suffix = suffix;
        this.selected = selected;
    }
}
