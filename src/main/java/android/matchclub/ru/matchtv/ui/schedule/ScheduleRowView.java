/*
 * Defines what the schedule screen can be told. It receives lists of channels on air, schedules
 * and a channel's week, and channel checks together with products. It also receives channel info,
 * purchase endings, a time window in which to recompute statuses, and start and stop signals for
 * loading and checks.
 */
package android.matchclub.ru.matchtv.ui.schedule;

import android.matchclub.ru.matchtv.rest.model.ChannelInfo;
import android.matchclub.ru.matchtv.rest.model.CheckResult;
import android.matchclub.ru.matchtv.rest.model.CheckResultV5;
import android.matchclub.ru.matchtv.rest.model.ErrorItem;
import android.matchclub.ru.matchtv.rest.model.OnAirItem;
import android.matchclub.ru.matchtv.rest.model.OnAirSchedule;
import android.matchclub.ru.matchtv.rest.model.ProductSubscribe;
import android.matchclub.ru.matchtv.rest.model.products.ProductsListResponse;
import android.matchclub.ru.matchtv.rest.model.shcedule.ScheduleWeek;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

import java.util.ArrayList;

/**
 * Every command runs once: the fragment keeps what it has shown, so nothing replays when it comes
 * back from another activity.
 */
@StateStrategyType(OneExecutionStateStrategy.class)
public interface ScheduleRowView extends MvpView {

    void onLoadOnAirData(ArrayList<OnAirItem> on_air);

    void onError(ErrorItem error);

    void onLoadScheduleData(ArrayList<OnAirSchedule> data);

    void onLoadScheduleWeekData(ArrayList<ScheduleWeek> data);

    void onLoadData(CheckResult result, ChannelInfo channelInfo, ArrayList<OnAirItem> on_air);

    /**
     * start and end are epoch milliseconds; ScheduleRowPresenter.onResume passes the same instant
     * for both.
     */
    void onSchedule(long start, long end);

    void onLoadProductsData(ArrayList<ProductSubscribe> products);

    void onLoadProductsError(ErrorItem error);

    void onPurchase();

    /**
     * products is null when the check comes from ScheduleRowPresenter.checkChannel.
     */
    void onCheckChannel(CheckResultV5 data, ProductsListResponse products);

    void onChannelInfo(ChannelInfo info);

    void onStartCheck(int id);

    void onEndCheck(boolean subscribe);

    void onErrorCheck(ErrorItem result);

    void onCheckChannelError(ErrorItem result);

    void onStartLoad();

    void onStopLoadLoad();
}
