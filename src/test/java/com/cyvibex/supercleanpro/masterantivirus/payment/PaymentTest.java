/*
 * Walks the payment protection flow across several screens. An app whose classes.dex holds EICAR
 * is installed, added from PaymentAddActivity, and then shows in PaymentInActivity's grid. Tapping
 * it opens PaymentDialogActivity, which starts ScanService. Running that service in the test
 * thread ends with VirusPaymentDialogActivity warning about the package. Each screen is built from
 * the intent the one before it started, so the extras pass along the chain unchanged.
 */
package com.cyvibex.supercleanpro.masterantivirus.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.util.AppManagerUtil;
import com.cyvibex.supercleanpro.masterantivirus.payment.activity.PaymentAddActivity;
import com.cyvibex.supercleanpro.masterantivirus.payment.activity.PaymentDialogActivity;
import com.cyvibex.supercleanpro.masterantivirus.payment.activity.PaymentInActivity;
import com.cyvibex.supercleanpro.masterantivirus.payment.activity.VirusPaymentDialogActivity;
import com.cyvibex.supercleanpro.masterantivirus.payment.service.ScanService;
import com.cyvibex.supercleanpro.masterantivirus.scan.ScanTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Builds a fresh cell with a null convertView, so it shows the adapter's data at the time of
     * the call.
     */
    private static View cell(Adapter adapter, int position, ViewGroup parent) {
        return adapter.getView(position, null, parent);
    }

    @Test
    public void addedPaymentAppIsListedAndOpeningItRunsThePaymentScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The EICAR classes.dex makes the scan flag this app later. loadInstalledPackages gives
        // AppManagerUtil the package, so PaymentAddActivity can list it among the user apps.
        ScanTestHelper.installApp("com.example.pay", "Pay App", ScanTestHelper.EICAR);
        new AppManagerUtil(app).loadInstalledPackages();

        // Only the add cell at first; it opens the add screen.
        ActivityController<PaymentInActivity> in = Robolectric.buildActivity(PaymentInActivity.class).setup();
        GridView grid = in.get().findViewById(R.id.payment_in_gv);
        assertEquals(1, grid.getAdapter().getCount());
        // The only cell at this point is the add cell, and clicking its image starts
        // PaymentAddActivity.
        cell(grid.getAdapter(), 0, grid).findViewById(R.id.ps_in_gv_item_image).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(PaymentAddActivity.class.getName(), add.getComponent().getClassName());

        // Add "Pay App" from the list of user apps.
        ListView apps = Robolectric.buildActivity(PaymentAddActivity.class, add).setup().get()
                .findViewById(R.id.payment_add_lv);
        // Only the row labelled "Pay App" is ticked, so the other user apps are left unselected.
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            View row = cell(apps.getAdapter(), i, apps);
            if (((TextView) row.findViewById(R.id.ps_add_lv_item_text)).getText().toString().equals("Pay App")) {
                row.findViewById(R.id.ps_add_lv_item_isChecked).performClick();
            }
        }

        // Back on the payment screen it is listed; tapping it opens the payment dialog.
        in.pause().resume();
        // The added app comes first and the add cell moves to the end, which makes two cells.
        assertEquals(2, grid.getAdapter().getCount());
        View payCell = cell(grid.getAdapter(), 0, grid);
        assertEquals("Pay App", ((TextView) payCell.findViewById(R.id.ps_in_gv_item_text)).getText().toString());
        payCell.findViewById(R.id.ps_in_gv_item_image).performClick();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(PaymentDialogActivity.class.getName(), dialog.getComponent().getClassName());

        // The dialog starts the payment scan, which warns about the infected app.
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(PaymentDialogActivity.class, dialog).setup();
        Intent scan = shadowOf(app).getNextStartedService();
        assertEquals(ScanService.class.getName(), scan.getComponent().getClassName());
        // handleIntent runs the IntentService's work on the test thread. The warning activity is
        // therefore already started when the next line reads it.
        Robolectric.buildIntentService(ScanService.class, scan).create().handleIntent();
        Intent warning = shadowOf(app).getNextStartedActivity();
        assertEquals(VirusPaymentDialogActivity.class.getName(), warning.getComponent().getClassName());
        // The warning carries the infected package under INTENT_RECORD_PACKAGENAME.
        assertEquals("com.example.pay", warning.getStringExtra("INTENT_RECORD_PACKAGENAME"));
    }
}
