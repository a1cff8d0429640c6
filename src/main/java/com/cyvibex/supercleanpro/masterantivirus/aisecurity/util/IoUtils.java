/*
 * Closes any number of Closeables in one call, for finally blocks.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Closes each stream that is not null; a failure to close is ignored.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    // An IOException from one stream does not stop the others from being closed;
                    // other exception types are not caught.
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
