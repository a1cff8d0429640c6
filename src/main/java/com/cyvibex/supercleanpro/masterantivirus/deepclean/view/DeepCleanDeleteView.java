package com.cyvibex.supercleanpro.masterantivirus.deepclean.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.AppConstants;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.CleanResultActivity;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.FileUtils;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.activity.DeepCleanActivity;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.lib.FileCleaner;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.struct.FileEntry;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.struct.FileSuffix;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hosting Context must be a DeepCleanActivity, because the countdown casts it to finish the
 * screen.
 */
public class DeepCleanDeleteView extends RelativeLayout {
	private Context context;
	private ViewGroup rootView;
	private View inflatedView;
	private SizeHandler sizeHandler;
	private TextView numView = null;
	private volatile long sizeLeft = 0;
	private final int maxItems = 4;
	private CopyOnWriteArrayList<FileEntry> items = new CopyOnWriteArrayList<FileEntry>();
	private ArrayList<File> files = new ArrayList<File>();
	private FileCleaner deleter= null;
	private int count = 0;
	private long totalSize = 0;

	public DeepCleanDeleteView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public DeepCleanDeleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public DeepCleanDeleteView(Context context, AttributeSet attrs,
							   int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	private void initView() {
		rootView = this;
		inflatedView = View.inflate(context, R.layout.activity_deepclean_delete,
				rootView);
		sizeHandler = new SizeHandler();
		numView = (TextView) findViewById(R.id.text_dclean_num);
		numView.setVisibility(View.GONE);
	}

	/**
	 * The handler is created in initView, so messages run on the looper of the thread that built
	 * the view. Only what == 4 is handled, and it carries the "latestSize" text.
	 */
	@SuppressLint("HandlerLeak")
	private class SizeHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 4:
				{
					Bundle bundle = msg.getData();
					numView.setText(bundle.getString("latestSize"));
				}
				break;

			}
		}

	}

	/**
	 * Both tasks start together and share sizeLeft: deleteTask lowers it and animTask reads it to
	 * size its steps.
	 */
	public void startDelete(int _count, long _totalSize, CopyOnWriteArrayList<FileEntry> _items, ArrayList<File> _files,
			FileCleaner _deleter) {
		// Start the clean-up of files to be deleted
		items = _items;
		files = _files;
		deleter = _deleter;
		count = _count;
		totalSize = _totalSize;

		numView.setVisibility(View.VISIBLE);
		numView.setText(ConvertUtils.makeSizeToString(totalSize));

		new Thread(deleteTask).start();
		new Thread(animTask).start();

	}

	Runnable deleteTask = new Runnable() {

		@Override
		public void run() {
			if (totalSize > 0 && count > 0 && items.size() > 0) {
				// sizeLeft starts at the full total and drops by each file that is actually
				// deleted, so it tracks the size still left.
				sizeLeft = totalSize;
				for (int i = 0; i < items.size(); i++) {
					FileEntry entry = items.get(i);

					long thumbSize = AppUtils.getPreferences(context,"DCLEAN_THUM_SIZE",0L);
					// A selected entry without its own file stands for the whole files list. That
					// list is deleted only when the thumbnail size preference is positive.
					if (entry.selected && entry.file==null && thumbSize> 0 && files.size() > 0) {
							for(int j=0;j<files.size();j++){
								// The length is read before deleting, since a deleted file reports
								// 0.
								long fileSize = files.get(j).length();
								if(FileCleaner.DelFile(getContext(), files.get(j))){
									sizeLeft = sizeLeft - fileSize;
								}
							}
					}

					if (entry.selected && entry.file!= null) {
						// A residual folder is measured by what it holds, as getCleanInfo does.
						long size = entry.suffix == FileSuffix.FILE_SUFFIX_FOLDER ? FileUtils.getFolderSize(entry.file) : entry.file.length();

						if(FileCleaner.DelFile(getContext(), entry.file)){
							sizeLeft = sizeLeft -size;
						}
					}
				}
			}
		}
	};

	Runnable animTask = new Runnable() {

		@Override
		public void run() {
			if (totalSize > 0 && count > 0) {

				long totals = totalSize;
				String latestSize;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				float step = 0.0f;
				// Count the displayed size down to zero, then show the result screen
				for (int i = 0; true; i++) {
					// Each step is 1/24 of the gap between the shown size and sizeLeft, at least
					// 1. For example, totals 2,400,000 with sizeLeft 0 gives a step of 100,000.
					step = (float) Math.abs((totals - sizeLeft)) / 24;
					if (step < 1) {
						step = 1;
					}
					// The loop ends only here, and the result reports the amount actually freed:
					// totalSize less what sizeLeft still holds.
					if (totals == 0) {
						Intent intent = new Intent(context, CleanResultActivity.class);
						intent.putExtra(AppConstants.INTENT_FREED_STORAGE, totalSize - sizeLeft);
						intent.putExtra(AppConstants.RESULT_CLEAN, AppConstants.RESULT_DEEP_CLEAN);
						context.startActivity(intent);
						((DeepCleanActivity) context).finish();

						return;
					}

					totals = (long) (totals - step);
					if (totals < 0) {
						totals = 0;
					}

					latestSize = ConvertUtils.makeSizeToString(totals);

					// Post the current size to the UI thread
					Message msg = Message.obtain();
					msg.what = 4;
					Bundle bundle = new Bundle();
					bundle.putString("latestSize", latestSize);
					msg.setData(bundle);
					sizeHandler.sendMessage(msg);

					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}else {
				// With nothing to clean, the result screen opens at once with 0 freed.
				Intent intent = new Intent(context, CleanResultActivity.class);
				intent.putExtra(AppConstants.INTENT_FREED_STORAGE, 0L);
				intent.putExtra(AppConstants.RESULT_CLEAN, AppConstants.RESULT_DEEP_CLEAN);
				context.startActivity(intent);
				((DeepCleanActivity) context).finish();

				return;
			}

		}
	};

}
