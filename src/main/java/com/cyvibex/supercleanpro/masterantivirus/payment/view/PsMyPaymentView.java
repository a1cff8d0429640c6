/*
 * Shows a grid of apps inside this frame layout and sends each tap either to an add screen or to a
 * per-app payment dialog. Every constructor inflates the layout into the view itself and attaches
 * a MyPaymentAdapter to the grid. setAddList then passes one list to both the adapter and the
 * click listener, so the index of a tap is looked up in that same list. A position equal to the
 * list size counts as the add entry, and any other position opens PaymentDialogActivity with that
 * app's package name.
 */
package com.cyvibex.supercleanpro.masterantivirus.payment.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.appmanager.struct.AppInfo;
import com.cyvibex.supercleanpro.masterantivirus.payment.activity.PaymentAddActivity;
import com.cyvibex.supercleanpro.masterantivirus.payment.activity.PaymentDialogActivity;
import com.cyvibex.supercleanpro.masterantivirus.payment.adapter.MyPaymentAdapter;

import java.util.List;

public class PsMyPaymentView extends FrameLayout {
    private Context context;
    private ViewGroup container;
    private View rootView;
    private List<AppInfo> items;
    private MyPaymentAdapter adapter;
    private Handler handler;
    public PsMyPaymentView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PsMyPaymentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public PsMyPaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void initView() {
        container = this;
        // Because this view is passed as the parent, the inflated layout is attached directly to
        // it, so rootView is this same frame layout and the grid is found inside it.
        rootView = View.inflate(context, R.layout.ps_my_payment_in, container);
        GridView gridView = (GridView) rootView.findViewById(R.id.ps_my_payment_in_gv);
        adapter = new MyPaymentAdapter(context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new PaymentItemClickListener());
        // The handler is created on the thread that builds the view, usually the main thread, and
        // setAddList posts adapter refreshes to it.
        handler = new Handler();
    }

    /**
     * Call this before the first tap, because items stays null until then and the click listener
     * reads its size.
     */
    public void setAddList(List<AppInfo> items) {
        this.items = items;
        adapter.setItems(this.items);
        // The refresh is queued instead of run inline, so it happens on the handler's thread in a
        // later message pass, after setItems has stored the list.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private  class PaymentItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position one past the last app opens the add screen instead of indexing the list.
            // For example, with three apps a tap at position 3 does this.
            if (position == PsMyPaymentView.this.items.size()) {
                Intent addIntent = new Intent(PsMyPaymentView.this.context, PaymentAddActivity.class);
                context.startActivity(addIntent);
            } else {
                AppInfo item = PsMyPaymentView.this.items.get(position);
                if (null != item) {
                    Intent intent = new Intent();
                    intent.setClass(PsMyPaymentView.this.context, PaymentDialogActivity.class);
                    intent.putExtra(PaymentDialogActivity.PAYMENT_PACKAGE_LAUNCH, item.getPackageName());
                    context.startActivity(intent);
                }
            }
        }
    }

}
