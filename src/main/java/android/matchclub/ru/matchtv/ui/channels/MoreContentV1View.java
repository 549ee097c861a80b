/*
 * Receives a shelf screen's results from MoreContentPresenterV1. These are the shelf title, each
 * page of items with a flag for replacing the grid, and pay-per-view check outcomes. Errors come
 * separately for the title request and for the item pages.
 */
package android.matchclub.ru.matchtv.ui.channels;

import android.matchclub.ru.matchtv.rest.model.CheckResultV5;
import android.matchclub.ru.matchtv.rest.model.ErrorItem;
import android.matchclub.ru.matchtv.rest.model.offers.ProductSubscribeResponse;
import android.matchclub.ru.matchtv.rest.model.shelves.ShelveDataResponse;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/** Every command runs once: the grid keeps its pages, so nothing replays on return. */
@StateStrategyType(OneExecutionStateStrategy.class)
public interface MoreContentV1View extends MvpView {

    void setTitle(String title);

    void onLoadShelvesError(ErrorItem error);

    void onLoadDataShelve(ShelveDataResponse response, boolean reload);

    void onError(ErrorItem error);

    /**
     * purchased is null when the result comes from a plain check.
     */
    void onCheckPPV(CheckResultV5 result, ProductSubscribeResponse purchased);

    void onCheckPPVError(ErrorItem error);
}
