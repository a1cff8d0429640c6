/*
 * Drives the Wi-Fi scan screen end to end under Robolectric. The shadow Wi-Fi manager reports a
 * loopback address, a local server answers the speed test download, and a background thread plays
 * a second host by answering one NetBIOS node status query on PEER's port 137. The first test
 * polls the main looper until the result frame shows. It then checks the header, the two rows and
 * the speed text against the shared ConnectionClassManager. The second test removes the active
 * network and expects the screen to close with a toast.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.facebook.network.connectionclass.ConnectionClassManager;

import localserver.ServerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {

    /**
     * SELF is the device's own address handed to joinWifi, and PEER is where the responder
     * listens, so the scan is expected to find exactly these two hosts.
     */
    private static final String SELF = "127.0.0.60";
    private static final String PEER = "127.0.0.61";

    /** Answers one NetBIOS node status query with one name and the MAC 00:03:93:12:34:56. */
    private static Thread startResponder(final DatagramSocket socket) {
        // Runs on its own thread because receive blocks until the scan sends its query. If no
        // query comes, closing the socket in the test's finally block makes receive throw; the
        // exception is printed and the thread ends.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DatagramPacket query = new DatagramPacket(new byte[1024], 1024);
                    socket.receive(query);
                    // Capacity is the sum of the reply's parts as written below, and the whole
                    // array is sent. The sizes here and the length field written after the
                    // question must stay in step if a name or field is added.
                    ByteBuffer answer = ByteBuffer.allocate(57 + 18 + 6 + 46);
                    // Copies the query's first two bytes so the reply carries the transaction id
                    // the scanner sent.
                    answer.put(query.getData(), 0, 2).putShort((short) 0x8400).putShort((short) 0)
                            .putShort((short) 1).putInt(0);
                    // Echoes 34 bytes of the query, starting at offset 12, which is the encoded
                    // name the scanner asked about; the answer's own fields follow.
                    answer.put(query.getData(), 12, 34).putShort((short) 0x21).putShort((short) 1).putInt(0)
                            .putShort((short) (1 + 18 + 6 + 46)).put((byte) 1);
                    // The single name entry is 15 padded characters, then a suffix byte and two
                    // flag bytes. The MAC is written right after the name table.
                    answer.put("PEER           ".getBytes("US-ASCII")).put((byte) 0).putShort((short) 0x0400);
                    answer.put(new byte[] {0x00, 0x03, (byte) 0x93, 0x12, 0x34, 0x56});
                    socket.send(new DatagramPacket(answer.array(), answer.capacity(), query.getSocketAddress()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        return thread;
    }

    /** The device is on the named Wi-Fi network with the given (loopback) address. */
    public static void joinWifi(Context context, String ssid, String address) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf(info).setMacAddress("02:00:00:00:00:00");
        shadowOf(info).setBSSID("02:00:00:00:01:00");
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsThisDeviceAndTheHostsThatAnswerThenTheSpeed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        joinWifi(app, "LoopNet", SELF);
        ServerHelper.ensureStarted(); // the speed test's hosts answer there
        double before = ConnectionClassManager.getInstance().getDownloadKBitsPerSecond();
        // Bound before the activity starts, so the query cannot arrive while nothing is listening.
        DatagramSocket responder = new DatagramSocket(new InetSocketAddress(PEER, 137));
        try {
            startResponder(responder);
            // setup runs create, start and resume, which starts the scan.
            WifiActivity activity = Robolectric.buildActivity(WifiActivity.class).setup().get();
            View frame = activity.findViewById(R.id.frame_wifi);
            // Waits up to 60 s. Each round runs pending main-thread work and sleeps so the scan
            // and download threads can progress. On timeout the loop just ends, and the visibility
            // assertion below fails.
            long end = System.currentTimeMillis() + 60000;
            while (frame.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            assertEquals(View.VISIBLE, frame.getVisibility());
            assertEquals("LoopNet", text(activity.findViewById(R.id.wifi_total), R.id.wifi_name));
            assertEquals("2 devices on this network", text(activity.findViewById(R.id.wifi_total), R.id.devices_num));
            ListView list = (ListView) activity.findViewById(R.id.listview_wifi);
            ListAdapter adapter = list.getAdapter();
            assertEquals(2, adapter.getCount());
            // Rows are built straight from the adapter with no view to reuse; row 0 is this device
            // and row 1 the responder.
            View self = adapter.getView(0, null, list);
            assertEquals(SELF, text(self, R.id.item_wifi_ip));
            assertTrue(text(self, R.id.item_wifi_name).endsWith("(My device)"));
            View peer = adapter.getView(1, null, list);
            assertEquals(PEER, text(peer, R.id.item_wifi_ip));
            assertEquals("(00:03:93:12:34:56)", text(peer, R.id.item_wifi_mac));
            // The name column is expected to show "Apple" rather than the NetBIOS name the
            // responder sent.
            assertEquals("Apple", text(peer, R.id.item_wifi_name));
            double speed = ConnectionClassManager.getInstance().getDownloadKBitsPerSecond();
            assertTrue(speed > 0 && speed != before); // a sample of this download was added
            // kbit/s as measured, in Mbps from 1000 on
            String shown = speed < 1000 ? String.format("%.2f Kbps", speed) : String.format("%.2f Mbps", speed / 1000);
            assertEquals(shown, text(activity.findViewById(R.id.wifi_total), R.id.wifi_speed_num));
        } finally {
            // Frees PEER's port for later tests and unblocks the responder if it is still waiting.
            responder.close();
        }
    }

    @Test
    public void withoutNetworkSaysSoAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the activity finishes during setup and shows the toast
        // checked below.
        shadowOf(cm).setActiveNetworkInfo(null);

        WifiActivity activity = Robolectric.buildActivity(WifiActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals("No network available", ShadowToast.getTextOfLatestToast());
    }
}
