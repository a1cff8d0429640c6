/*
 * Checks that TokenManager fetches a token from the local server once and caches it. The token
 * must be 32 lowercase hex characters, and a second call must return the same string.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import localserver.ServerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest {

    @Test
    public void tokenIsFetchedAndCached() {
        ServerHelper.ensureStarted();
        String token = TokenManager.getToken();
        // The token is passed as the failure message, so a value that does not match is shown in
        // the report.
        assertTrue(token, token.matches("[0-9a-f]{32}"));
        // the server issues a new token for each request: the same one again means it was cached
        assertEquals(token, TokenManager.getToken());
    }
}
