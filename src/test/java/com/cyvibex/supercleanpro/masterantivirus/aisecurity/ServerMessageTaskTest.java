/*
 * Checks that ServerMessageTask shows the update dialog only when AppConstants.sVersionCode is
 * below what the local server answers. requestUpdateMessage sends the same hash and chash
 * parameters as the home screen and blocks on the task with get(). It then idles the main looper
 * so the result handling can show the dialog. The second request, made with a higher version, must
 * add no dialog.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;

import localserver.ServerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerMessageTaskTest {

    /** The home screen's update request, as MainActivity sends it. */
    private void requestUpdateMessage(Activity activity) throws Exception {
        HttpRequestTask.RequestParams rp = new HttpRequestTask.RequestParams("https://api.service.example/update", 1);
        rp.params.put("hash", AppConstants.sApkMd5);
        rp.params.put("chash", AppConstants.sCertMd5);
        // get() waits for the background work, but the result is handled on the main looper, which
        // is why the idle call follows.
        new ServerMessageTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rp).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateMessageShowsOnlyForAnOlderVersion() throws Exception {
        ServerHelper.ensureStarted();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AppConstants.sVersionCode = 1;
        requestUpdateMessage(activity);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("A new version of Security is available. Update now?", message.getText().toString());

        AppConstants.sVersionCode = 2;
        requestUpdateMessage(activity);
        // The dialog from the first request is still counted, so a size of 1 means the second
        // request showed nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
