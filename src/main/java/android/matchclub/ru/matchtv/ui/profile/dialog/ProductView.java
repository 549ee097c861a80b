/*
 * Lets DialogProductPresenter report a cancellation in three ways: success, an error reply with
 * its ErrorItem, or a network failure with no details.
 */
package android.matchclub.ru.matchtv.ui.profile.dialog;

import android.matchclub.ru.matchtv.rest.model.ErrorItem;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/** The outcome of cancelling a subscription's auto-renewal, told once. */
@StateStrategyType(OneExecutionStateStrategy.class)
public interface ProductView extends MvpView {

    void onCancel();

    void onCancelError(ErrorItem errorItem);

    void onNetworkError();
}
