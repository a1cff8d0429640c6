package com.cyvibex.supercleanpro.masterantivirus.gameboost.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.lib.report.ReportManager;
import com.cyvibex.supercleanpro.masterantivirus.gameboost.model.HotGame;
import com.cyvibex.supercleanpro.masterantivirus.gameboost.adapter.HotGameAdapter;

import java.util.List;

/**
 * gb hot managed game view
 *
 */
public class GbHotGameView extends FrameLayout {

    /**
     * Hot game list view. setList fills it, and a tap launches the chosen game.
     */
    private Context context;

    // the root view
    private ViewGroup root;

    // the content view
    private View contentView;

    // the list of hot game to display
    private List<HotGame> games;

    // the adapter for hot game list
    private HotGameAdapter adapter;

    private Handler handler;

    /**
     * hot game click listener
     */
    private class HotGameClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // games is null until setList is called. Positions must match the list given to the
            // adapter.
            HotGame hg = games.get(position);
            if (hg == null || TextUtils.isEmpty(hg.getPackageName())) {
                return;
            }

            AppUtils.launchApp(context, hg.getPackageName());

            // Report type "1" marks a hot game launch; GbMyGameView sends "0".
            ReportManager.getInstance(context).sendReport("1", hg.getPackageName());
        }
    }

    /**
     * constructor
     *
     * @param context
     */
    public GbHotGameView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * constructor
     *
     * @param context
     * @param attrs
     */
    public GbHotGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public GbHotGameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * init
     */
    public void init() {
        root = this;
        contentView = View.inflate(context, R.layout.gb_hot_game_in, root);
        ListView lv = (ListView) contentView.findViewById(R.id.gb_hot_game_in_ll);

        // set the adapter to list view
        this.adapter = new HotGameAdapter(context);
        lv.setAdapter(adapter);

        // set the listener
        lv.setOnItemClickListener(new HotGameClickListener());

        // Bound to the looper of the thread that built the view, so posted work runs there.
        handler = new Handler();
    }

    /**
     * set hot game list, so we can update the game list
     *
     * @param games
     */
    public void setList(final List<HotGame> games) {
        // The adapter gets the same list reference. The swap and the refresh are posted together,
        // so setList can be called off the view's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                GbHotGameView.this.games = games;
                adapter.setGames(games);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
