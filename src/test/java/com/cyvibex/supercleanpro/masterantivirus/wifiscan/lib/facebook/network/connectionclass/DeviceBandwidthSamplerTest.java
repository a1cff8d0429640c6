/*
 * Checks that the shared bandwidth sampler ignores a stop with no matching start. It also checks
 * that a start, a download from the local test server and a stop add a new sample to the
 * ConnectionClassManager instance.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.facebook.network.connectionclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.network.NetworkUtils;

import localserver.ServerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceBandwidthSamplerTest {

    @Test
    public void aStopWithoutAStartChangesNothingAndTheNextDownloadIsMeasured() {
        ServerHelper.ensureStarted();
        ConnectionClassManager manager = ConnectionClassManager.getInstance();
        DeviceBandwidthSampler sampler = DeviceBandwidthSampler.getInstance();
        // The final check compares against this reading rather than zero, because the manager is a
        // shared instance that may already hold samples from earlier downloads.
        double before = manager.getDownloadKBitsPerSecond();

        sampler.stopSampling(); // what the speed tests do when they went offline
        // A delta of 0 demands exactly the same value, so even a tiny change from a stray sample
        // fails.
        assertEquals(before, manager.getDownloadKBitsPerSecond(), 0);

        sampler.startSampling();
        NetworkUtils.download(AppConstants.URL_TEST[0]);
        sampler.stopSampling();
        assertTrue(manager.getDownloadKBitsPerSecond() > 0 && manager.getDownloadKBitsPerSecond() != before);
    }
}
