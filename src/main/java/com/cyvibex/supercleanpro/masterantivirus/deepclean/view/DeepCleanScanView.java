/*
 * A LinearLayout that shows a deep-clean scan screen. It inflates its layout, loops two scan-line
 * animations while scanning, and takes progress text, junk size and final results from outside
 * through public methods. Those methods post messages to a handler that updates the views.
 * scheduleScanFinish stores the result lists; 500 ms later the handler stops the scan lines,
 * reveals the bottom panel, shrinks the text area and totals the selected entries into the clean
 * button label. A click with a nonzero selected count hides the panels and passes the stored lists
 * to the delete view. The shared scanning flag is what keeps the animation loop going until the
 * finished message clears it.
 */
package com.cyvibex.supercleanpro.masterantivirus.deepclean.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.animation.HeightAnimation;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.ConvertUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.DensityUtil;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.FileUtils;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.lib.FileCleaner;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.struct.FileEntry;
import com.cyvibex.supercleanpro.masterantivirus.deepclean.struct.FileSuffix;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeepCleanScanView extends LinearLayout
{	
	private Context context = null;
	private View rootView;
	private ViewGroup container;
	private TextView sizeText = null;
	private TextView progressText = null;
	private Button cleanButton = null;
	private FrameLayout downFrame = null;
	private LinearLayout upLayout = null;
	private RelativeLayout scanTextLayout = null;
	private DeepCleanDeleteView deleteView = null;
	private ScanHandler handler;
	/**
	 * Message codes read by ScanHandler; each public update method sends exactly one of them.
	 */
	private final int MSG_JUNK_SIZE = 1;
	private final int MSG_SCANNING = 2;
	private final int MSG_FINISHED = 3;
	
	private ImageView phoneImage = null;
	private ImageView scanLineBelow = null;
	private ImageView scanLineAbove = null;
	
	/**
	 * Read by both animation end listeners to decide whether to start the next pass; only the
	 * MSG_FINISHED branch sets it to false.
	 */
	private boolean scanning = true;

	/**
	 * Empty until scheduleScanFinish replaces these with the scan results; getCleanInfo totals
	 * them and the click listener hands them to the delete view.
	 */
	private CopyOnWriteArrayList<FileEntry> items = new CopyOnWriteArrayList<FileEntry>();
	private ArrayList<File>    files    = new ArrayList<File>();
	private FileCleaner fileCleaner = null;
	/**
	 * Recomputed by getCleanInfo; a count of zero makes the clean button show a toast instead of
	 * deleting.
	 */
	private int selectedCount = 0;
	private long selectedSize = 0;

	public DeepCleanScanView(Context context)
	{
		super(context);
		// The context must be stored before initViews, which uses it for inflation, pixel
		// conversion and animations.
		this.context = context;
		
		initViews();
	}
	
	public DeepCleanScanView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		
		initViews();
	}

	public DeepCleanScanView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		
		initViews();
	}

	/**
	 * View Init
	 */
	private void initViews(){
		//Set deep clean interface
		container = this;
        // Inflating with this view as the root attaches the layout as its children and returns the
        // root itself, so rootView lookups and plain findViewById search the same tree.
        rootView = View.inflate(context, R.layout.activity_deepclean_scan,container);
		
		//Set scanning message handler
		handler = new ScanHandler();
		
		deleteView = (DeepCleanDeleteView)rootView.findViewById(R.id.deep_clean_delete);
		
		downFrame = (FrameLayout)rootView.findViewById(R.id.frame_dclean_down);		
		upLayout = (LinearLayout)rootView.findViewById(R.id.linear_dclean_up);
		downFrame = (FrameLayout)rootView.findViewById(R.id.frame_dclean_down);
		scanTextLayout = (RelativeLayout)findViewById(R.id.scan_text);
		
		phoneImage     = (ImageView)rootView.findViewById(R.id.dclean_phone);
		scanLineBelow  = (ImageView)rootView.findViewById(R.id.dclean_scan_line_below);
		scanLineAbove  = (ImageView)rootView.findViewById(R.id.dclean_scan_line_above);

		progressText   = (TextView)rootView.findViewById(R.id.text_dclean_progress);
		sizeText       = (TextView)rootView.findViewById(R.id.text_dclean_size);
		cleanButton    = (Button)rootView.findViewById(R.id.button_dclean);
		cleanButton.setOnClickListener(clickListener);
		// The button stays hidden until the finished message shows it.
		cleanButton.setVisibility(View.GONE);
		startScanAnimation();
	}
	
	
	/**
	 * Start animation after opening the deepclean interface
	 */
	private void startScanAnimation()
	{
		try
		{
			// The scan lines travel 230 dp, converted to pixels for the current screen density.
			float marginBtn = 230;
			int   dpToPX    = DensityUtil.dip2px(context, marginBtn);

			// The lower line moves up by the full distance while the upper line's reverse
			// animation moves down by the same amount; both take 1600 ms.
			TranslateAnimation anim =  new TranslateAnimation(0,0,0,- dpToPX);
			anim.setInterpolator(new LinearInterpolator());
			anim.setDuration(1600);
			anim.setFillAfter(true);

			TranslateAnimation animReverse = new TranslateAnimation(0,0,0,dpToPX);
			animReverse.setInterpolator(new LinearInterpolator());
			animReverse.setDuration(1600);
			animReverse.setFillAfter(true);
			
			AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
			alphaAnimation.setInterpolator(new LinearInterpolator());
			alphaAnimation.setDuration(800);
			alphaAnimation.setFillAfter(true);

			// The fade-out starts at 1400 ms and lasts 200 ms, so it ends at 1600 ms together with
			// the 1600 ms translation, after the 800 ms fade-in.
			AlphaAnimation alphaAnimationReverseNo = new AlphaAnimation(1,0);
			alphaAnimationReverseNo.setInterpolator(new LinearInterpolator());
			alphaAnimationReverseNo.setStartOffset(1400);
			alphaAnimationReverseNo.setDuration(200);
			alphaAnimationReverseNo.setFillAfter(true);

			
			// The two sets share the same alpha animation objects and differ only in direction of
			// travel.
			final AnimationSet animSet = new AnimationSet(true);
			animSet.addAnimation(anim);
			animSet.addAnimation(alphaAnimation);
			animSet.addAnimation(alphaAnimationReverseNo);

			final AnimationSet animSetReverse = new AnimationSet(true);
			animSetReverse.addAnimation(animReverse);
			animSetReverse.addAnimation(alphaAnimation);
			animSetReverse.addAnimation(alphaAnimationReverseNo);

			
			// Each pass ends by starting the other line's set, which makes a ping-pong loop that
			// runs until scanning is false.
			anim.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
					// The view's own alpha is raised only for the line being animated, so the idle
					// line stays invisible.
					scanLineBelow.setAlpha(1.0F);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					scanLineBelow.setAlpha(0.0F);
					if(scanning){
						scanLineAbove.startAnimation(animSetReverse);
					}
				}
			});

			animReverse.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
					scanLineAbove.setAlpha(1.0F);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					scanLineAbove.setAlpha(0.0F);
					if(scanning){
						scanLineBelow.startAnimation(animSet);
					}
				}
			});

			scanLineBelow.startAnimation(animSet);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on clean click, just before the delete view takes over the screen.
	 */
	private void hideResultPanels(){
		try{
			Animation upExitAnimation = AnimationUtils.loadAnimation(context, R.anim.dclean_up);
			upLayout.startAnimation(upExitAnimation);
			upLayout.setVisibility(View.GONE);
			Animation downExitAnimation = AnimationUtils.loadAnimation(context, R.anim.dclean_down);
			downFrame.startAnimation(downExitAnimation);
			downFrame.setVisibility(View.GONE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 
	 * Show the size of the cached file
	 * @param junkSize
	 */
	public void showJunkSize(String junkSize)
	{		
		try
		{
			// May be called from a worker thread; the text is carried in a Bundle and applied by
			// the handler on the view's thread.
			Message message = Message.obtain();
			message.what = MSG_JUNK_SIZE;
			Bundle bundle = new Bundle();
			// The key must match the one read in the MSG_JUNK_SIZE case.
			bundle.putString("mTextJunkSize", junkSize);
			message.setData(bundle);
			handler.sendMessage(message);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Stores the scan results and shows the finished state after a short delay
	 */
	public void scheduleScanFinish(CopyOnWriteArrayList<FileEntry> items, ArrayList<File> files, FileCleaner fileCleaner)
	{
		// The lists are kept as given and later passed unchanged to the delete view.
		this.items  = items;
		this.files  = files;
		this.fileCleaner = fileCleaner;
		// The timer runs on its own thread, so it only posts MSG_FINISHED and leaves the view work
		// to the handler. The 500 ms delay comes before the finished state is shown. The timer
		// ends its thread once it has run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				timer.cancel();
				Message message = Message.obtain();
				message.what = MSG_FINISHED;
				handler.sendMessage(message);
			}
		}, 500);
	}

	/**
	 * 
	 * Shows the current scan progress
	 * @param scanningText
	 */
	public void showScanning(String scanningText)
	{
		try
		{
			Message message = Message.obtain();
			message.what = MSG_SCANNING;
			Bundle bundle = new Bundle();
			// The key must match the one read in the MSG_SCANNING case.
			bundle.putString("mTextScanning", scanningText);
			message.setData(bundle);
			handler.sendMessage(message);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private class ScanHandler extends Handler
	{
		
		@Override
		public void handleMessage(Message message)
		{
			Bundle bundle = null;
			switch(message.what)
			{
				case MSG_JUNK_SIZE:
					bundle = message.getData();
					sizeText.setText(bundle.getString("mTextJunkSize"));
					break;
				case MSG_SCANNING:
					bundle = message.getData();
					progressText.setText(bundle.getString("mTextScanning"));
					break;
				case MSG_FINISHED:
					progressText.setText(getResources().getString(R.string.clean_scanning_finished));
					cleanButton.setText(getResources().getString(R.string.clean_btn));
					cleanButton.setVisibility(View.VISIBLE);
					//Show bottom animation
					Animation animDowntoTop = AnimationUtils.loadAnimation(context, R.anim.anim_downtotop);
					downFrame.startAnimation(animDowntoTop);
					downFrame.setVisibility(View.VISIBLE);
					
					// This cast uses LinearLayout.LayoutParams, so it assumes the scan text area
					// sits inside a LinearLayout.
					LayoutParams scanLayoutParam = (LayoutParams)scanTextLayout.getLayoutParams();
					HeightAnimation chgheightAnimation = new HeightAnimation(scanTextLayout);
					chgheightAnimation.setDuration(500);
					// The height is animated from the current layout height to one fifth of the
					// screen height; for example, a 1920 px tall display gives a target of 384 px.
					chgheightAnimation.setRange(scanLayoutParam.height,Resources.getSystem().getDisplayMetrics().heightPixels/5);
					
					progressText.setVisibility(View.GONE);
					scanTextLayout.startAnimation(chgheightAnimation);
					
					// The flag is cleared before clearAnimation, because cancelling can trigger
					// the end listeners, and with scanning still true they would start the other
					// line again.
					scanning = false;
					phoneImage.setVisibility(View.GONE);
					scanLineBelow.clearAnimation();
					scanLineBelow.setVisibility(View.GONE);
					scanLineAbove.clearAnimation();
					scanLineAbove.setVisibility(View.GONE);
					// Totals are computed here, after scheduleScanFinish has stored the real
					// items.
					getCleanInfo();
					break;
			}
		}
	}
	
	OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if(selectedCount>0){
				// Disabling the button stops a second click from starting another delete.
				cleanButton.setClickable(false);
				hideResultPanels();
				deleteView.startDelete(selectedCount, selectedSize, items, files, fileCleaner);
			}
			else
				Toast.makeText(context, getResources().getString(R.string.dclean_toast_no_selected), Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Sets the button text, so it must run on the thread that owns the view; the handler calls it
	 * there.
	 */
	public void getCleanInfo()
	{
		selectedCount = 0;
        selectedSize = 0L;
        // Thumbnail entries use a stored preference value (0 if absent) instead of a file length,
        // so each selected thumbnail entry adds that same amount.
        long thumbSize = AppUtils.getPreferences(context, "DCLEAN_THUM_SIZE", 0L);
        for (int i = 0; i < items.size(); i++)
        {
            FileEntry entry = items.get(i);
            if(entry.selected)
			{
                if(entry.suffix == FileSuffix.FILE_SUFFIX_THUM)
				{
                    selectedSize += thumbSize;
				}
				else if(entry.suffix == FileSuffix.FILE_SUFFIX_FOLDER)
				{
                    // A folder entry adds the total size of its contents.
                    selectedSize += FileUtils.getFolderSize(items.get(i).file);
				}
				else
				{
                    // File.length returns 0 for a file that does not exist, so such entries still
                    // count but add no size.
                    selectedSize += items.get(i).file.length();
                }
                // Every selected entry is counted whatever its size. For example, selected files
                // of 1000 and 3000 bytes plus one thumbnail entry with a stored 500 give a count
                // of 3 and a size of 4500.
                selectedCount ++;
            }
        }
        // If nothing selected has any size, the button shows the plain label, even when the count
        // is above zero.
        if(selectedSize > 0L)
		{
            cleanButton.setText(getResources().getString(R.string.clean_btn) + " " + ConvertUtils.makeSizeToString(selectedSize));

        } 
		else 
		{
            cleanButton.setText(getResources().getString(R.string.clean_btn));

        }
    }
	
}
