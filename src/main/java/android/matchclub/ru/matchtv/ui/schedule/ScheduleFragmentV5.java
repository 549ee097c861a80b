/*
 * Shows a channel menu beside a schedule grid for the chosen channel, and starts playback,
 * activation or purchase when a programme is clicked. Loading goes loadData, then onLoadOnAirData,
 * which fills the menu under free and paid headers and selects a channel. Each menu selection
 * stores that channel in oitem and, after a 250 ms debounce, updateData requests its week;
 * onLoadScheduleWeekData then groups the rows by day, marks each one's type and scrolls to the
 * programme on air. Results from the activation and payment screens are stored in last_strategy
 * and trigger a reload that acts on the code once. Between onResume and onPause a 30 second timer
 * refreshes the rows and a connectivity receiver reloads or shows the network error.
 */
package android.matchclub.ru.matchtv.ui.schedule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.matchclub.ru.matchtv.App;
import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.moxy.Mvp2GridFragment;
import android.matchclub.ru.matchtv.preferences.PreferenceHelper;
import android.matchclub.ru.matchtv.rest.model.BaseObject;
import android.matchclub.ru.matchtv.rest.model.ChannelInfo;
import android.matchclub.ru.matchtv.rest.model.CheckResult;
import android.matchclub.ru.matchtv.rest.model.CheckResultV5;
import android.matchclub.ru.matchtv.rest.model.ErrorItem;
import android.matchclub.ru.matchtv.rest.model.Loader;
import android.matchclub.ru.matchtv.rest.model.Menu;
import android.matchclub.ru.matchtv.rest.model.OnAirItem;
import android.matchclub.ru.matchtv.rest.model.OnAirSchedule;
import android.matchclub.ru.matchtv.rest.model.ProductSubscribe;
import android.matchclub.ru.matchtv.rest.model.TimeHeader;
import android.matchclub.ru.matchtv.rest.model.products.ProductsListResponse;
import android.matchclub.ru.matchtv.rest.model.shcedule.ScheduleWeek;
import android.matchclub.ru.matchtv.ui.activate.ActivateActivity;
import android.matchclub.ru.matchtv.ui.cards.presenters.MenuV2Presenter;
import android.matchclub.ru.matchtv.ui.cards.presenters.base.HeaderMenuPresenter;
import android.matchclub.ru.matchtv.ui.cards.presenters.base.HeaderV1Presenter;
import android.matchclub.ru.matchtv.ui.cards.presenters.base.HiddenPresenter;
import android.matchclub.ru.matchtv.ui.cards.presenters.base.LoadingPresenter;
import android.matchclub.ru.matchtv.ui.cards.presenters.schedule.ScheduleNowWPresenter;
import android.matchclub.ru.matchtv.ui.cards.presenters.schedule.ScheduleWPresenter;
import android.matchclub.ru.matchtv.ui.playerV2.player_ppv.PlaybackPPVActivityV2;
import android.matchclub.ru.matchtv.ui.variant_purchase.VariantProducts;
import android.matchclub.ru.matchtv.utils.DateUtilsEx;
import android.matchclub.ru.matchtv.widgets.BackgroundManagerHelperV1;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.arellomobile.mvp.presenter.InjectPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

/**
 * Implements ScheduleRowView so the presenter can push menu, schedule and channel-check results
 * back through the callbacks below. The grid setters, selection helpers and progress and error
 * views it calls belong to Mvp2GridFragment.
 */
public class ScheduleFragmentV5 extends Mvp2GridFragment implements ScheduleRowView {
    private static final String TAG="ScheduleFragmentV5";
    private static final String CHANNEL_ID ="channel_id";
    private static final String DAY_INC ="day_inc";
    /**
     * Both the menu grid and the schedule grid use a single column.
     */
    private static final int COLUMNS = 1;
    private final int ZOOM_FACTOR = 1;

    @InjectPresenter
    ScheduleRowPresenter mPresenter;
    @Inject
    PreferenceHelper preferences;

    private int channel_id;
    private int day_inc;

    private int menu_position = 0;
    /**
     * The menu entry currently checked. The click and selection handlers compare against it, so
     * choosing the same entry again starts no reload.
     */
    private Menu selected_menu=null;

    private ArrayObjectAdapter mAdapter;
    private ArrayObjectAdapter mMenuAdapter;
    /**
     * Schedule rows shown in the grid, date headers included. The timer refresh and onSchedule
     * reuse this list, so its order must match mAdapter.
     */
    private ArrayList<BaseObject> list=new ArrayList();

    private Button btnRetry;
    private Button btnRetryNtw;
    private View error_panel;
    private View error_network_panel;
    private View main;
    private BackgroundManagerHelperV1 backgroundManager;

    /**
     * The refresh timer fires first 3000 ms after onResume and then every 30000 ms.
     */
    private static long DELAY_UPDATE_PERIOD = 3000;
    private static long UPDATE_PERIOD = 30000;

    private Timer mTimerCounter;
    /**
     * Receives the timer's messages on the thread that created the fragment, so handleTimer may
     * touch views.
     */
    private TimerHandler mHandler = new TimerHandler(this);
    private View grid;
    private View grid_m;

    private Runnable updateRunnable;
    private Runnable backgroundRunnable;
    private Runnable scrollRunnable;
    /**
     * Each kind of delayed work has its own handler, so removeCallbacksAndMessages(null) on one of
     * them cancels only that kind. Each therefore acts as a debounce.
     */
    private Handler menuHandler = new Handler();
    /**
     * Channel whose schedule is shown. It is taken from the selected Menu's object and read by the
     * click handler and by the logic that runs after a result returns.
     */
    private OnAirItem oitem=null;
    private OnAirItem oitem_p=null;
    /**
     * Index in list of the programme found on air by prepareList or prepareListW, or 0 when none
     * is on air.
     */
    private int scroll_pos;

    private OnAirSchedule onAirSchedule =null;

    private Handler backgroundHandler = new Handler();
    private Handler scrollHandler = new Handler();

    /**
     * Channel and programme window of the last click, kept so playback can continue after the
     * activation or payment screen returns.
     */
    private int play_channel_id;
    private String start;
    private String end;

    /**
     * Result code of the last activation or payment screen, where 0 means nothing is pending.
     * onLoadOnAirData acts on it once and then resets it.
     */
    private int last_strategy=0;
    /**
     * last_selection is rewritten each time the grid's presenter selector runs and is restored on
     * resume. last_selection_menu is rewritten on each menu selection. -1 means nothing has been
     * recorded.
     */
    private int last_selection=-1;
    private int last_selection_menu=-1;

    /**
     * Set while restoring after a returned result, so the next week load selects through
     * setSelectedPositionExWS once instead of setSelectedPositionWS.
     */
    private boolean select_s=false;
    private ActivityResultLauncher<Intent> resultLauncherPlayer;
    private ActivityResultLauncher<Intent> resultLauncherPay;
    private ActivityResultLauncher<Intent> resultLauncherActivate;

    /**
     * Marks that activation was started from a click on a programme, so onPurchase skips its own
     * reload for that round.
     */
    private boolean start_activate=false;

    /**
     * Packs the channel id and day offset into the arguments Bundle, so they survive recreation
     * and are read back in onCreate.
     */
    public static ScheduleFragmentV5 getInstance(int channel_id, int day_inc) {
        final ScheduleFragmentV5 fragment = new ScheduleFragmentV5();
        final Bundle args = new Bundle();
        args.putInt(CHANNEL_ID, channel_id);
        args.putInt(DAY_INC, day_inc);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static nested class that holds the fragment only through a WeakReference, so queued timer
     * messages do not keep a destroyed fragment in memory. Messages that arrive after the fragment
     * has been collected are dropped.
     */
    static class TimerHandler extends Handler {
        private final WeakReference<ScheduleFragmentV5> mFragment;
        TimerHandler(ScheduleFragmentV5 fragment) {
            mFragment = new WeakReference<ScheduleFragmentV5>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            ScheduleFragmentV5 fragment = mFragment.get();
            if (fragment != null)
                fragment.handleTimer(msg);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_two_rows_v2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dagger injection runs before super.onCreate, so preferences is already set when the base
        // class setup and the code below run.
        App.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            channel_id = getArguments().getInt(CHANNEL_ID);
            day_inc = getArguments().getInt(DAY_INC);
        }
        // Reads oitem when it runs rather than when it is posted, so after the 250 ms debounce
        // only the last selected channel is loaded. It returns early once the fragment is
        // detached.
        updateRunnable = new Runnable() {
           @Override
           public void run() {
           if(getActivity()==null) return;
           if(oitem!=null) {
               updateData(oitem);
           }
               }
       };

        // Applies the selected programme's image as the screen background, or clears it when there
        // is no image. It does nothing while the fragment is not visible to the user.
        backgroundRunnable = new Runnable() {
            @Override
            public void run() {
                if(getActivity()==null) return;
                if(onAirSchedule!=null) {
                    if (backgroundManager != null ) {
                        Log.d(TAG,"update back");
                        if (getUserVisibleHint()) {
                           if(onAirSchedule.getImage()!=null) {
                               backgroundManager.updateBackground(onAirSchedule.getImage().getUrl());
                           } else {
                               backgroundManager.clearBackground();
                           }
                        }
                    }
                }
            }
        };

       // Scrolls the grid to scroll_pos. The select_s flag picks the WS variant of the selection
       // call.
       scrollRunnable = new Runnable() {
           @Override
           public void run() {
               if(getContext()==null) return;
               if(select_s)
                   setSelectedPositionWS(scroll_pos);
               else
                   setSelectedPosition(scroll_pos);
           }
       };

        // The AndroidX result launchers must be registered before the fragment is started, so all
        // three are created here in onCreate. Results from the player are ignored.
        resultLauncherPlayer = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                });

        resultLauncherActivate =  registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
            // Any activation result is stored and the channel list is reloaded. onLoadOnAirData
            // then acts on the stored code.
            last_strategy= result.getResultCode();
            Log.d(TAG,"last_strategy = "+ last_strategy);
            loadData();
        });

        resultLauncherPay =   registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
            last_strategy= result.getResultCode();
            // Every result code except 12 schedules a reload after 100 ms. Code 12 keeps the
            // current screen as it is.
            if(last_strategy!= 12) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                },100);

            }
            switch (result.getResultCode()) {
                case 14:
                    // Code 14 asks the presenter to close the flow after 700 ms.
                    new Handler().postDelayed(() -> mPresenter.closeFlow(),700);
                    break;
                case 7:
                    // Code 7 plays the channel live, with an empty start and end, rather than the
                    // clicked programme window.
                    new Handler().postDelayed(() -> PlaybackPPVActivityV2.playChannel(getActivity(), play_channel_id, "", "", 0, 0, resultLauncherPlayer), 100);
                    break;
            }

        });
        // Both adapters are built here in onCreate, before the view exists, so data that arrives
        // early still has an adapter to go into.
        setupMenuAdapter();
        setupAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        main=view.findViewById(R.id.grid_frame);
        error_panel=view.findViewById(R.id.error_panel);
        btnRetry=view.findViewById(R.id.btnRetry);
        btnRetryNtw=view.findViewById(R.id.btnRetryNtw);
        error_network_panel=view.findViewById(R.id.error_network_panel);
        grid=view.findViewById(R.id.rv_grid);
        grid_m=view.findViewById(R.id.rv_menu);
        // Both error panels start hidden. They only appear through showError or showNetworkError.
        error_panel.setVisibility(View.GONE);
        error_network_panel.setVisibility(View.GONE);
        // The general retry button hides the error, shows progress and starts again from the
        // channel list.
        getBtnRetry().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideError();
                showProgress();
                loadData();
            }
        });

        btnRetryNtw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick");
                // The network retry button does nothing while still offline, so pressing it leaves
                // the network error in place.
                if (isOnline(getActivity())) {
                    hideError();
                    hideNetworkError();
                    showProgress();
                    loadData();
                }
            }
        });
        // The first load starts once the views exist. Its result arrives through onLoadOnAirData
        // or onError.
        loadData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The background helper lives from attach to detach. onDetach releases it, and the
        // runnables check for a detached fragment before using it.
        backgroundManager = new BackgroundManagerHelperV1(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        backgroundManager.release();
    }

    private void setupMenuAdapter() {

        // The menu grid has no zoom effect on focus, unlike the schedule grid, which uses XSMALL.
        VerticalGridPresenter menuGridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_NONE, false);
        menuGridPresenter.setNumberOfColumns(COLUMNS);
        menuGridPresenter.setShadowEnabled(false);
        setMenuGridPresenter(menuGridPresenter);

        MenuV2Presenter cardPresenter = new MenuV2Presenter();
        HeaderMenuPresenter hcard = new HeaderMenuPresenter();
        mMenuAdapter = new ArrayObjectAdapter(cardPresenter);
        setMenuAdapter(mMenuAdapter);
        // Menu entries and any unknown item use the menu card, and TimeHeader uses the header
        // card, so the free and paid headers render differently from channels.
        mMenuAdapter.setPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                if (item instanceof Menu) {
                    return cardPresenter;
                }  else if (item instanceof TimeHeader) {
                return hcard;
            } else {
                    Log.d(TAG,"item other = "+item);
                    return cardPresenter;
                }
            }
        });


        // Clicking and focusing a menu entry lead to the same result. The new entry is checked,
        // the previous one is unchecked, oitem is set, and the schedule load is debounced by 250
        // ms.
        setMenuOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof Menu) {
                    Menu mn = (Menu) item;
                    Log.d(TAG, " menu " + mn.getName());
                    if(selected_menu!=null) {
                       // Choosing the already checked entry returns at once, so neither the check
                       // marks nor the schedule reload change.
                       if(mn.equals(selected_menu)) return;
                        selected_menu.setChecked(false);
                    }
                    selected_menu=mn;
                    mn.setChecked(true);
                    oitem=(OnAirItem) selected_menu.getObj();
                    menuHandler.removeCallbacksAndMessages(null);
                    menuHandler.postDelayed(updateRunnable, 250);
                }
            }
        });


        setMenuOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof Menu) {
                    // Remembers the focused menu index so onLoadOnAirData can restore it after a
                    // result code returns.
                    last_selection_menu=getSelectedMenuPosition();
                    Menu mn = (Menu) item;
                    Log.d(TAG, " menu " + mn.getName());
                    if(selected_menu!=null) {
                        if(mn.equals(selected_menu)) return;
                        selected_menu.setChecked(false);
                    }
                    selected_menu=mn;
                    mn.setChecked(true);
                    oitem=(OnAirItem) selected_menu.getObj();
                    menuHandler.removeCallbacksAndMessages(null);
                    menuHandler.postDelayed(updateRunnable, 250);
                }
            }
        });

    }

    private void setupAdapter() {
        // The schedule grid keeps the focused child's foreground and has no shadows.
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_XSMALL,false);
        gridPresenter.setNumberOfColumns(COLUMNS);
        gridPresenter.setShadowEnabled(false);
        gridPresenter.setKeepChildForeground(true);
       setGridPresenter(gridPresenter);
        ScheduleWPresenter cardPresenter = new ScheduleWPresenter();
        ScheduleWPresenter cardPresenterD = new ScheduleWPresenter();
        ScheduleNowWPresenter cardNowPresenter = new ScheduleNowWPresenter();
        ScheduleNowWPresenter cardNowDPresenter = new ScheduleNowWPresenter();
        ScheduleWPresenter cardDisabledPresenter = new ScheduleWPresenter();

        HeaderV1Presenter hcard = new HeaderV1Presenter();
        LoadingPresenter lcard = new LoadingPresenter();
        HiddenPresenter hdcard = new HiddenPresenter();

        // The VerticalGridPresenter given to the constructor is replaced by the selector set just
        // below.
        mAdapter = new ArrayObjectAdapter(new VerticalGridPresenter());
        setAdapter(mAdapter);
        mAdapter.setPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                // Each call records the grid's current selection in last_selection as a side
                // effect, so it tracks the last item bound while the user scrolls.
                last_selection = getSelectedPosition();
                // Locked and unlocked rows use separate presenter instances for on-air and past
                // programmes, while type 252 always gets cardDisabledPresenter. For example, a
                // locked row of type 251 binds through cardNowDPresenter.
                if (item instanceof ScheduleWeek) {
                    ScheduleWeek si = (ScheduleWeek) item;
                    // 251 - program on air now, 252 - program unavailable
                    if(si.isLock()) {
                        if(si.getObjectType()==251) {
                            return cardNowDPresenter;
                        } else if( si.getObjectType()==252)
                            return cardDisabledPresenter;
                        else
                            return cardPresenterD;
                    } else {
                        if (si.getObjectType() == 251) {
                            return cardNowPresenter;
                        } else if (si.getObjectType() == 252)
                            return cardDisabledPresenter;
                        else
                            return cardPresenter;
                    }
                } else if (item instanceof TimeHeader) {
                    return hcard;
                } else if (item instanceof Loader) {
                    return lcard;
                } else {
                    Log.d(TAG,"item other = "+item);
                    return hdcard;
                }
            }
        });

        // Only OnAirSchedule items change the background, and the 200 ms debounce lets fast
        // scrolling settle before the image loads.
        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
                if (item instanceof OnAirSchedule ) {
                    onAirSchedule = (OnAirSchedule) item;
                    backgroundHandler.removeCallbacksAndMessages(null);
                    backgroundHandler.postDelayed(backgroundRunnable, 200);
                }

        });

        // Clicks are ignored until a channel is selected. The clicked item is read as a
        // ScheduleWeek for its start and finish strings.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if(oitem!=null) {
                play_channel_id = oitem.getChannel().getId();
                Log.d(TAG,"play_channel_id = " + play_channel_id);
                ScheduleWeek so = (ScheduleWeek) item;
                start = so.dt_start;
                end = so.dt_finish;

                long startMillis = DateUtilsEx.getCorrectDateInMillis(start);
                long endMillis = DateUtilsEx.getCorrectDateInMillis(end);
                Log.d(TAG,"startMillis > System.currentTimeMillis() = "+(startMillis > System.currentTimeMillis()));
                Log.d(TAG,"System.currentTimeMillis() - endMillis <= 24 * 1000 * 3600 = "+(System.currentTimeMillis() - endMillis > 24 * 1000 * 3600));

                // A programme that has not started yet cannot be played.
                if (startMillis > System.currentTimeMillis()) return;
                // A programme that ended more than 24 hours ago, that is 86,400,000 ms, cannot be
                // played either. For example, one that ended 25 hours ago is ignored, and one that
                // ended 23 hours ago passes.
                if (System.currentTimeMillis() - endMillis > 24 * 1000 * 3600) return;

                // A logged-in user on a paid channel that is not purchased goes through
                // checkChannel, whose answer arrives in onCheckChannel. Otherwise the selected
                // programme window plays directly.
                if (preferences.isLogin()) {
                    if(this.oitem.getChannel().isPaid() && !this.oitem.purchased) {
                        if(!preferences.isLogin()) {
                            start_activate=true;
                            ActivateActivity.startEx(getActivity(), 2,   resultLauncherActivate);
                             return;
                        }
                        Log.d(TAG,"VariantProductsChannel.start1");
                        showProgress();
                        mPresenter.checkChannel(this.oitem.getChannel().id);
                    } else {
                        PlaybackPPVActivityV2.playChannel(getActivity(), this.oitem.getChannel().getId(), start, end, 0, 0,  resultLauncherPlayer);
                    }
                }
                else {
                    // A user who is not logged in can play free channels only. A paid channel
                    // opens activation with code 2, and its result comes back through
                    // resultLauncherActivate.
                    if(!this.oitem.getChannel().isPaid()) {
                        PlaybackPPVActivityV2.playChannel(getActivity(), this.oitem.getChannel().getId(), start, end, 0, 0, resultLauncherPlayer);
                    } else {
                        start_activate=true;
                        ActivateActivity.startEx(getActivity(), 2, resultLauncherActivate);
                    }
                }
            }
        });
    }

    /**
     * Entry point for every reload: the retry buttons, the result launchers, onPurchase and the
     * network receiver all come through here.
     */
    private void loadData() {
        showProgress();
        mPresenter.getOnAirEx();
    }

    private void updateData(OnAirItem item) {
        hideError();
        showProgress();
        // Stops any pending schedule request before asking for the new channel's week, so the
        // request for the previously chosen channel is stopped first.
        mPresenter.stopRequestSchedule();
        mPresenter.getScheduleWeek(item.getChannel().id);

    }

    @Override
    public void onLoadOnAirData(ArrayList<OnAirItem> on_air) {
        // Builds the flat menu list: the "Бесплатно" header first, then one Menu per channel in
        // the order received.
        ArrayList<BaseObject> objects = new ArrayList();
        boolean pay_header=false;
        TimeHeader freeHeader=new TimeHeader("Бесплатно");
        objects.add(freeHeader);
        for (int i = 0; i < on_air.size(); i++) {
            Menu mn= new Menu(on_air.get(i).getChannel().title,on_air.get(i),!on_air.get(i).getChannel().isPaid());
            objects.add(mn);
        }

        // Inserts the "По подписке" header before the first paid channel. For example, [free
        // header, A free, B paid, C paid] becomes [free header, A, paid header, B, C]. The loop
        // then meets B again at the next index, and pay_header stops a second insert.
        for(int i=0;i<objects.size();i++) {
            if(objects.get(i) instanceof Menu) {
                Menu mn=(Menu)objects.get(i);
                OnAirItem onAirItem=(OnAirItem)mn.getObj();
                if(onAirItem.getChannel().isPaid()) {
                    if(!pay_header) {
                        TimeHeader paidHeader=new TimeHeader("По подписке");
                        objects.add(i,paidHeader);
                        pay_header=true;
                    }
                }
            }
        }

        // Replacing the whole menu resets the selection. The selection is set again in the delayed
        // runnable below.
        mMenuAdapter.clear();
        mMenuAdapter.addAll(0,objects);
        menu_position=0;
        // Runs after 100 ms so the menu grid has the new items before selecting. With no pending
        // result (last_strategy 0), position 1 is selected, the first channel after the header at
        // 0. Otherwise the previous menu position is restored and the result code is acted on
        // once, then reset to 0 so later reloads do not repeat it. Code 7 has already played in
        // resultLauncherPay, so the reload does not play it again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity()==null) return;
                Log.d(TAG,"last_selection_menu = "+last_selection_menu);
                Log.d(TAG,"last_strategy = "+last_strategy);
                Log.d(TAG,"play_channel_id = "+play_channel_id);
                if(last_strategy==0) {
                    setSelectedMenuPositionEx(1);
                } else {
                    select_s=true;
                    setSelectedMenuPositionEx(last_selection_menu);
                    // Code 2 comes from activation. The stored programme plays if the channel is
                    // free or purchased; otherwise the channel check runs and leads to the product
                    // screen.
                    if(last_strategy==2) {
                        if(oitem.getChannel().isPaid() && !oitem.purchased) {
                            mPresenter.checkChannel(play_channel_id);
                        } else {
                            PlaybackPPVActivityV2.playChannel(getActivity(), play_channel_id, start, end, 0, 0,  resultLauncherPlayer);
                        }
                    } else
                     if(last_strategy!=7 && last_strategy!=13 &&
                             last_strategy!=14) {
                        if(oitem.getChannel().isPaid() && !oitem.purchased) {
                            switch (last_strategy) {
                                case 7:
                                    PlaybackPPVActivityV2.playChannel(getActivity(), play_channel_id, start, end, 0, 0, resultLauncherPlayer);
                                    break;
                            }
                        } else {
                            PlaybackPPVActivityV2.playChannel(getActivity(), play_channel_id, start, end, 0, 0,  resultLauncherPlayer);
                        }

                    }
                    last_strategy=0;
                }
            }

        },100);
    }

    @Override
    public void onError(ErrorItem error) {
        // A load error empties the schedule grid and clears the background, so no stale channel
        // data stays on screen behind the message.
        mAdapter.clear();
        hideProgress();
        showError("Не удалось загрузить\nрасписание");
        backgroundManager.clearBackground();
    }


    @Override
    public void onLoadScheduleData(ArrayList<OnAirSchedule> data) {
        // Rebuilds list in place, because the timer refresh and onSchedule keep working on this
        // same list object.
        list.clear();
        list.addAll(data);
        // Headers have to be inserted before prepareList runs, so the scroll_pos it records
        // indexes the list with its headers included.
        addDateGroup(list);
        prepareList(list);
        mAdapter.clear();
        mAdapter.addAll(0, list);
        hideProgress();
        scrollHandler.removeCallbacksAndMessages(null);
        // The 150 ms delay lets the grid bind the new rows before scrolling to the programme on
        // air.
        scrollHandler.postDelayed(scrollRunnable, 150);
    }

    @Override
    public void onLoadScheduleWeekData(ArrayList<ScheduleWeek> data) {
        Log.d(TAG,"onLoadScheduleWeekData");
        list.clear();
        list.addAll(data);
        addDateGroupW(list);
        prepareListW(list);
        mAdapter.clear();
        mAdapter.addAll(0, list);
        hideProgress();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity()==null) return;
                Log.d(TAG,"selection");
                // After a returned result, the Ex selection variant is used once and the flag is
                // cleared. Later loads then use setSelectedPositionWS.
                if(select_s) {
                    setSelectedPositionExWS(scroll_pos);
                    select_s = false;
                } else
                setSelectedPositionWS(scroll_pos);
            }

        },150);
    }

    @Override
    public void onLoadData(CheckResult result, ChannelInfo channelInfo, ArrayList<OnAirItem> on_air) {
    }

    @Override
    public void onSchedule(long start, long end) {
        // Recomputes the row types and redraws every row, so the on-air marker moves without a new
        // request.
        if (getActivity() == null) return;
        prepareList(list);
        setSelectedPosition(scroll_pos);
        if (mAdapter != null) mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
    }

    @Override
    public void onLoadProductsData(ArrayList<ProductSubscribe> products) {
    }

    @Override
    public void onLoadProductsError(ErrorItem error) {}

    @Override
    public void onPurchase() {
        Log.d(TAG,"onPurchase");
        Log.d(TAG,"start_activate = "+start_activate);
        // Activation that started from a click already reloads through resultLauncherActivate, so
        // this reload is skipped and the flag is reset for the next round.
        if(!start_activate) {
            loadData();
        }
        start_activate = false;
    }

    @Override
    public void onCheckChannel(CheckResultV5 data, ProductsListResponse products) {
        // Opens the product choice with the channel's products and the values 3 and 7. Its result
        // returns to resultLauncherPay, and the progress started by the click is hidden here.
        if(data.result.channel.products.size()>1) {
            VariantProducts.startChannel(getActivity(), resultLauncherPay, data.result.channel.products, 3, 7);
        } else
            VariantProducts.startChannel(getActivity(), resultLauncherPay, data.result.channel.products, 3, 7);
        hideProgress();
    }

    @Override
    public void onChannelInfo(ChannelInfo info) {

    }

    @Override
    public void onStartCheck(int id) {
    }

    @Override
    public void onEndCheck(boolean subscribe) {
    }

    @Override
    public void onErrorCheck(ErrorItem result) {
    }

    @Override
    public void onCheckChannelError(ErrorItem result) {
    }

    @Override
    public void onStartLoad() {
    }

    @Override
    public void onStopLoadLoad() {

    }

    private void prepareList(ArrayList<BaseObject> data) {
        // Resets scroll_pos, so a list with no programme on air scrolls to the top.
        scroll_pos = 0;
        Log.d(TAG, "selected_menu = " + selected_menu);
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i) instanceof OnAirSchedule) {
                    OnAirSchedule si = (OnAirSchedule) data.get(i);
                    // Rows take their lock state from the selected menu entry. With no selection
                    // their current lock state is left unchanged.
                    if(selected_menu!=null)
                       si.setLock(selected_menu.isLock());
                    long st = DateUtilsEx.getCorrectDateInMillis(si.getDt_start());
                    long end = DateUtilsEx.getCorrectDateInMillis(si.getDt_finish());
                    long now = Calendar.getInstance().getTimeInMillis();
                    // 251 - on air now, 250 - ended within the last day, 252 - unavailable
                    if (now >= st && now <= end) {
                        si.setType(251);
                        scroll_pos = i;
                    }  else if( end<now) {
                        // For example, a programme that ended 3 hours ago gets 250, one that ended
                        // 30 hours ago gets 252, and any programme that has not started gets 252.
                        if(now - end <= 24 * 1000 * 3600) {
                            si.setType(250);
                        } else
                            si.setType(252);
                    } else {
                            si.setType(252);
                    }
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint isVisibleToUser = " + isVisibleToUser);
        // When the fragment becomes visible, its background is applied again after 100 ms, since
        // the runnable skips updates while the fragment is hidden.
        if (isVisibleToUser) {
            backgroundHandler.removeCallbacksAndMessages(null);
            backgroundHandler.postDelayed(backgroundRunnable, 100);
        }
         // The presenter is null if this runs before onCreate has injected it, so the whole block
         // is skipped then.
         if( mPresenter!=null) {
             mPresenter.setActive(isVisibleToUser);
             mPresenter.onResume();
             // Restores the last selected grid row after 100 ms, which gives the grid time to lay
             // out.
             if (last_selection >= 0)
                new Handler().postDelayed(() -> setSelectedPositionEx(last_selection), 100);
         }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Starts the refresh timer, which onPause cancels, so it only runs while the fragment is
        // resumed.
        initCounterTimer();
        mPresenter.setActive(this.getUserVisibleHint());
        mPresenter.onResume();
        // On resume, the last selection is restored only if the fragment is visible to the user.
        if (last_selection >= 0)
           new Handler().postDelayed(() -> {
                if(getUserVisibleHint())
                     setSelectedPositionEx(last_selection);
               }
           , 100);

        // Registered in each onResume and removed in onPause, so there is only one registration at
        // a time.
        getActivity().registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected BroadcastReceiver mNetworkReceiver = new NetworkChangeReceiver();

    /**
     * Inner, non-static class, so it can call the fragment's loadData and showNetworkError
     * directly.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                // CONNECTIVITY_ACTION is sticky, so registering delivers the current state at
                // once. Skipping that first delivery keeps registration from showing an error or
                // starting a reload by itself.
                if (isInitialStickyBroadcast()) return;
                // When offline, the network error panel is shown; once the connection returns,
                // everything is reloaded from the channel list.
                if (!isOnline(context)) {
                    showNetworkError();
                } else {
                    loadData();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Stops the timer and marks the presenter inactive, so no refresh runs while the fragment
        // is paused.
        cancelCounterTimer();
        mPresenter.setActive(false);
        // unregisterReceiver throws if the receiver is not registered, so the exception is caught
        // and printed instead of crashing onPause.
        try {
            getActivity().unregisterReceiver(mNetworkReceiver);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initCounterTimer() {
        // Cancelling first means repeated onResume calls never leave two timers running.
        cancelCounterTimer();
        mTimerCounter = new Timer();
        mTimerCounter.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so it only posts message 1 to
                // mHandler, and the update itself runs on the handler's thread.
                mHandler.obtainMessage(1).sendToTarget();
            }
        }, DELAY_UPDATE_PERIOD, UPDATE_PERIOD);
    }

    private void cancelCounterTimer() {
        if (mTimerCounter != null) {
            mTimerCounter.cancel();
            // purge drops cancelled tasks from the queue, and clearing the field lets a later
            // cancel call skip the work.
            mTimerCounter.purge();
            mTimerCounter = null;
        }
    }

    private void handleTimer(Message msg) {
        // Only message 1 is handled, and it comes from the counter timer.
        if (msg.what == 1) {
            updateProgress();
        }
    }

    private void updateProgress() {
        // Does nothing while the fragment is hidden or the presenter reports a load in progress,
        // so new rows are never mixed with a refresh.
        if (!this.getUserVisibleHint()) return;
        Log.d(TAG, "updateProgress");
        if(list!=null && list.size()>0) {
            if(mPresenter.getLoadState()) {
                return;
            } else {
                // Row types are recomputed only when some programme has already ended, but every
                // row is still redrawn on each tick.
                if (haveEndProgram()) {
                    prepareList(list);
                }
                if (mAdapter != null)
                    mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
            }
        }
    }

    private boolean haveEndProgram() {
        if(list!=null && list.size()>0) {
            // Returns false during a load, so updateProgress never recomputes a list that is about
            // to be replaced.
            if(mPresenter.getLoadState()) {
                return false;
            } else {
                long now = Calendar.getInstance().getTimeInMillis();
                for(int i=0;i<list.size();i++) {
                    if(list.get(i) instanceof  OnAirSchedule) {
                       OnAirSchedule si=(OnAirSchedule)list.get(i);
                       if(si!=null) {
                           long end = DateUtilsEx.getCorrectDateInMillis(si.getDt_finish());
                           // True as soon as any OnAirSchedule row has an end time at or before
                           // now. It stops at the first such row.
                           if(now >= end)
                               return true;
                       }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds list with a TimeHeader before each run of OnAirSchedule rows that share a calendar
     * day. Other items are copied through unchanged. It relies on the rows being sorted by start:
     * for days 5, 5, 6 the result is header, 5, 5, header, 6.
     */
    private void addDateGroup(ArrayList<BaseObject> list) {
        int day = -1;
        int year = -1;
        int month = -1;
        ArrayList<BaseObject> news = new ArrayList();
        Calendar cur = Calendar.getInstance();
        // Today's date is read before the loop, because cur is then reused to hold each
        // programme's start.
        int cday = cur.get(Calendar.DAY_OF_MONTH);
        int cmonth = cur.get(Calendar.MONTH);
        int cyear = cur.get(Calendar.YEAR);

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof OnAirSchedule) {
                OnAirSchedule si = (OnAirSchedule) list.get(i);
                long st = DateUtilsEx.getCorrectDateInMillis(si.getDt_start());
                cur.setTimeInMillis(st);
                int dayi = cur.get(Calendar.DAY_OF_MONTH);
                int monthi = cur.get(Calendar.MONTH);
                int yeari = cur.get(Calendar.YEAR);
                // The starting values of -1 ensure the first programme always gets a header.
                if (day != dayi || month != monthi || year != yeari) {
                    String headerLabel = "";
                    // A group for today gets the R.string.today prefix and a comma before the
                    // date.
                    if (dayi == cday && monthi == cmonth && yeari == cyear)
                        headerLabel += getString(R.string.today) + ", ";
                    // The year is shown only when the programme falls in a different year from the
                    // current one.
                    if (cyear != yeari) {
                        headerLabel += DateUtilsEx.getCorrectedDate("dd MMMM yyyy", st);
                        news.add(new TimeHeader(headerLabel));
                    } else {
                        headerLabel += DateUtilsEx.getCorrectedDate("dd MMMM", st);
                        news.add(new TimeHeader(headerLabel));
                    }
                }
                news.add(si);
                day = cur.get(Calendar.DAY_OF_MONTH);
                month = cur.get(Calendar.MONTH);
                year = cur.get(Calendar.YEAR);
            } else {
                news.add(list.get(i));
            }
        }

        list.clear();
        list.addAll(news);
    }

    /**
     * Does the same work as addDateGroup for ScheduleWeek rows, which the week load uses.
     */
    private void addDateGroupW(ArrayList<BaseObject> list) {
        int day = -1;
        int year = -1;
        int month = -1;
        ArrayList<BaseObject> news = new ArrayList();
        Calendar cur = Calendar.getInstance();
        int cday = cur.get(Calendar.DAY_OF_MONTH);
        int cmonth = cur.get(Calendar.MONTH);
        int cyear = cur.get(Calendar.YEAR);

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof ScheduleWeek) {
                ScheduleWeek si = (ScheduleWeek) list.get(i);
                long st = DateUtilsEx.getCorrectDateInMillis(si.getDt_start());
                cur.setTimeInMillis(st);
                int dayi = cur.get(Calendar.DAY_OF_MONTH);
                int monthi = cur.get(Calendar.MONTH);
                int yeari = cur.get(Calendar.YEAR);
                if (day != dayi || month != monthi || year != yeari) {
                    String headerLabel = "";
                    if (dayi == cday && monthi == cmonth && yeari == cyear)
                        headerLabel += getString(R.string.today) + ", ";
                    if (cyear != yeari) {
                        headerLabel += DateUtilsEx.getCorrectedDate("dd MMMM yyyy", st);
                        news.add(new TimeHeader(headerLabel));
                    } else {
                        headerLabel += DateUtilsEx.getCorrectedDate("dd MMMM", st);
                        news.add(new TimeHeader(headerLabel));
                    }
                }
                news.add(si);
                day = cur.get(Calendar.DAY_OF_MONTH);
                month = cur.get(Calendar.MONTH);
                year = cur.get(Calendar.YEAR);
            } else {
                news.add(list.get(i));
            }
        }

        list.clear();
        list.addAll(news);
    }

    /**
     * Does the same work as prepareList for ScheduleWeek rows: it takes the lock state from the
     * selected menu entry, sets type 251, 250 or 252 by the same rules, and records the last
     * on-air index in scroll_pos.
     */
    private void prepareListW(ArrayList<BaseObject> data) {
        scroll_pos = 0;
        Log.d(TAG, "selected_menu = " + selected_menu);
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i) instanceof ScheduleWeek) {
                    ScheduleWeek si = (ScheduleWeek) data.get(i);
                        if(selected_menu!=null)
                             si.setLock(selected_menu.isLock());
                    long st = DateUtilsEx.getCorrectDateInMillis(si.getDt_start());
                    long end = DateUtilsEx.getCorrectDateInMillis(si.getDt_finish());
                    long now = Calendar.getInstance().getTimeInMillis();
                    // 251 - on air now, 250 - ended within the last day, 252 - unavailable
                    if (now >= st && now <= end) {
                        Log.d(TAG,"SCHEDULE_NOW");
                            si.setType(251);
                            scroll_pos = i;
                    }  else if( end<now) {
                        if(now - end <= 24 * 1000 * 3600) {
                            si.setType(250);
                        } else
                            si.setType(252);
                    } else {
                            si.setType(252);
                    }
                }
            }

        }
    }


    /**
     * Labels today, tomorrow or yesterday by comparing the day of time with today's midnight. A gap
     * of at most 24 hours either way counts as adjacent. Any other day gets the weekday name with
     * its first letter capitalised.
     */
    private String getDateText(long time) {
        String label = "";
        Calendar calendarToday = Calendar.getInstance(Locale.getDefault());
        Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTime(new Date(time));
        // day is the value DateUtilsEx.removeTimeFromDate gives for time. The tomorrow and
        // yesterday tests compare it with todayStart.
        long day = DateUtilsEx.removeTimeFromDate(time);
        calendarToday.set(Calendar.HOUR_OF_DAY, 0);
        calendarToday.set(Calendar.MINUTE, 0);
        calendarToday.set(Calendar.SECOND, 0);
        calendarToday.set(Calendar.MILLISECOND, 0);
        long todayStart = calendarToday.getTimeInMillis();

        if (calendarTime.get(Calendar.DAY_OF_MONTH) == calendarToday.get(Calendar.DAY_OF_MONTH) &&
                calendarTime.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR) &&
                calendarTime.get(Calendar.MONTH) == calendarToday.get(Calendar.MONTH)) {
            label += "Сегодня, ";
        } else {
            if (todayStart < day && day - todayStart <= 24 * 3600 * 1000) {
                label += "Завтра, ";
            } else if (todayStart > day && todayStart - day <= 24 * 3600 * 1000) {
                label += "Вчера, ";
            } else {
                String d = DateUtilsEx.getCorrectedDate("EEEE", time);
                if (!TextUtils.isEmpty(d)) {
                    if (d.length() > 1) {
                        // Only the first character is upper-cased, using the default locale. A
                        // one-letter or empty name is kept as it came.
                        d = d.substring(0, 1).toUpperCase() + d.substring(1);
                    }
                }
                label += d + ", ";
            }
        }
        return label;
    }

    /**
     * Hides the progress indicator before showing the network panel, so the two never show at the
     * same time.
     */
    private void showNetworkError() {
        hideProgress();
        showNetworkError("");
    }

    /**
     * Delegates to hideError, which is also what the network retry button calls.
     */
    private void hideNetworkError() {
        hideError();
    }

    private boolean isOnline(Context c) {
        try {
            // A null pointer anywhere in the lookup counts as offline.
            ConnectivityManager connectivityManager = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

   /**
    * Takes focus off the whole grid frame, which holds both the menu and the schedule grid.
    */
   public void clearFocus() {
        main.clearFocus();
    }

}
