/*
 * Checks that ShareSelectDialog for TYPE_FRIEND lists a QR-code entry followed by the installed
 * share targets on its allow list, and that each entry opens the right screen. Two activities are
 * registered with the shadow package manager for a plain-text ACTION_SEND; only the allowed one
 * may appear, which gives two grid items. Clicking item 1 must start a send intent aimed at that
 * component and carrying the share text. Item 0 must start an intent from which QrcodeActivity can
 * be built.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.QrcodeActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.struct.ShareSelectType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareSelectDialogTest {

    @Test
    public void listsTheQrEntryAndAllowedShareTargetsAndOpensThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageManager pm = activity.getPackageManager();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // With the default category and text/plain type, both registered activities resolve for a
        // plain-text send intent.
        filter.addDataType("text/plain");
        // One allowed messenger and one app outside the allow list.
        ComponentName allowed = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        ComponentName other = new ComponentName("com.example.other", "com.example.other.Send");
        for (ComponentName name : new ComponentName[]{allowed, other}) {
            shadowOf(pm).addActivityIfNotPresent(name);
            shadowOf(pm).addIntentFilterForActivity(name, filter);
        }

        new ShareSelectDialog(activity, ShareSelectType.TYPE_FRIEND).show();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_select_dialog_gv);
        // The two items are the QR entry and the allowed messenger. A count of 3 would mean the
        // app outside the allow list had been listed.
        assertEquals(2, grid.getAdapter().getCount());
        TextView qr = grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_share_name);
        assertEquals("Scan the QR code", qr.getText().toString());

        // performItemClick at position 1 goes through the grid's item-click listener; no child
        // view is needed, so null is passed.
        grid.performItemClick(null, 1, 1);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(allowed, send.getComponent());
        assertEquals(activity.getString(R.string.share_view_content), send.getStringExtra(Intent.EXTRA_TEXT));

        new ShareSelectDialog(activity, ShareSelectType.TYPE_FRIEND).show();
        // The grid is looked up again from the newest dialog, so the click reaches this dialog's
        // listener and not the earlier one's.
        grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_select_dialog_gv);
        grid.performItemClick(null, 0, 0);
        Intent qrIntent = shadowOf(activity).getNextStartedActivity();
        // The started intent is given to the builder, so QrcodeActivity opens exactly as the
        // dialog asked.
        QrcodeActivity qrcode = Robolectric.buildActivity(QrcodeActivity.class, qrIntent).setup().get();
        assertEquals("Scan the QR code", ((TextView) qrcode.findViewById(R.id.text_title)).getText().toString());
    }
}
