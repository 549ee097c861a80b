/*
 * Serves the schedule screen through ScheduleRowView. It loads the channels on air and a channel's
 * week, checks access to a channel and relays the end of purchase flows. Each request goes through
 * request, which keeps the call in running until its success or error callback fires, so
 * getLoadState can tell whether anything is still loading. The presenter subscribes to
 * PurchaseFlowInteractor when built and unsubscribes in onDestroy.
 */
package android.matchclub.ru.matchtv.ui.schedule;

import android.matchclub.ru.matchtv.App;
import android.matchclub.ru.matchtv.interactor.PurchaseFlowInteractor;
import android.matchclub.ru.matchtv.rest.ApiCallback;
import android.matchclub.ru.matchtv.rest.ApiService;
import android.matchclub.ru.matchtv.rest.model.ErrorItem;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import retrofit2.Call;

/** Loads the channels on air, a channel's week and channel checks for the schedule. */
@InjectViewState
public class ScheduleRowPresenter extends MvpPresenter<ScheduleRowView> implements PurchaseFlowInteractor.Listener {

    @Inject
    ApiService api;
    @Inject
    PurchaseFlowInteractor purchaseFlowInteractor;

    /**
     * Calls whose success or error has not arrived yet; a cancelled schedule call is taken out by
     * stopRequestSchedule.
     */
    private final Set<Call<?>> running = new HashSet<>();
    /**
     * Only the latest week request is kept: a new getScheduleWeek overwrites it, so
     * stopRequestSchedule can cancel just that one.
     */
    private Call<?> scheduleCall;
    /**
     * Set from outside through setActive; it decides whether onResume asks the view to refresh.
     */
    private boolean active;

    public ScheduleRowPresenter() {
        App.getAppComponent().inject(this);
        purchaseFlowInteractor.subscribe(this);
    }

    private interface Result<T> {
        void accept(T value);
    }

    /**
     * The call is registered before it is enqueued, so getLoadState reads true from this moment
     * on. The same call is returned so a caller can keep it for cancelling.
     */
    private <T> Call<T> request(Call<T> call, Result<T> success, Result<ErrorItem> error) {
        running.add(call);
        call.enqueue(new ApiCallback<T>() {
            @Override
            public void onSuccess(T body) {
                running.remove(call);
                success.accept(body);
            }

            @Override
            public void onError(ErrorItem item) {
                running.remove(call);
                error.accept(item);
            }
        });
        return call;
    }

    public void getOnAirEx() {
        request(api.getOnAir(), data -> getViewState().onLoadOnAirData(data), error -> getViewState().onError(error));
    }

    public void getScheduleWeek(int id) {
        scheduleCall = request(api.getScheduleWeek(id), data -> getViewState().onLoadScheduleWeekData(data),
                error -> getViewState().onError(error));
    }

    /** Cancels a schedule request still under way; it then reports nothing. */
    public void stopRequestSchedule() {
        if (scheduleCall != null) {
            scheduleCall.cancel();
            // Taken out at once, so getLoadState turns false right after cancelling if nothing
            // else is running.
            running.remove(scheduleCall);
        }
    }

    public void checkChannel(int id) {
        request(api.checkChannel(id), data -> getViewState().onCheckChannel(data, null),
                error -> getViewState().onCheckChannelError(error));
    }

    /** True while a request is under way. */
    public boolean getLoadState() {
        return !running.isEmpty();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** While active, the view recomputes its statuses for the current time. */
    public void onResume() {
        if (active) {
            // start and end are the same instant, so the view judges every status at the current
            // time.
            long now = System.currentTimeMillis();
            getViewState().onSchedule(now, now);
        }
    }

    /** After a purchase flow ends, the channels on air are loaded anew. */
    public void closeFlow() {
        getOnAirEx();
    }

    @Override
    public void onPurchaseFlowResult(int code) {
        // The result code is not passed on: the view learns only that a flow ended.
        getViewState().onPurchase();
    }

    @Override
    public void onDestroy() {
        // Without this, the interactor would keep calling this presenter after it is destroyed.
        purchaseFlowInteractor.unsubscribe(this);
        super.onDestroy();
    }
}
