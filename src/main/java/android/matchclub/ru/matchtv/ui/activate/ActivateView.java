/*
 * Declares what a presenter can tell the account screens: results of registration, sign-in,
 * user-name update, init, account check and deactivation, plus error, network and loading signals.
 * The class-level OneExecutionStateStrategy runs each command once on the attached view. A screen
 * that attaches again therefore does not see an old error or result replayed.
 */
package android.matchclub.ru.matchtv.ui.activate;

import android.matchclub.ru.matchtv.rest.model.ErrorItem;
import android.matchclub.ru.matchtv.rest.model.Form_error;
import android.matchclub.ru.matchtv.rest.model.Info;
import android.matchclub.ru.matchtv.rest.model.LoginResponse;
import android.matchclub.ru.matchtv.rest.model.activate.DeactivateResult;
import android.matchclub.ru.matchtv.rest.model.activate.RegisterResponse;
import android.matchclub.ru.matchtv.rest.model.activate.UpdateUserNameResponse;
import android.matchclub.ru.matchtv.rest.model.init.Init;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/** The account screens' view: sign-in, registration, and their errors. */
@StateStrategyType(OneExecutionStateStrategy.class)
public interface ActivateView extends MvpView {

    void onError(ErrorItem errorItem);

    void onErrorForm(Form_error form_error);

    void onNetworkError();

    void onStartLoad();

    void onRegistered(RegisterResponse registerResponse);

    void onUpdateUserName(UpdateUserNameResponse response);

    void onStartRegister();

    void onLogin(LoginResponse loginResponse);

    void onLoadData(Info info, boolean isLoaded);

    void onInit(Init response);

    void onCheck(Info info);

    /**
     * Deactivation has its own error callback apart from onError, so a view can treat a failed
     * deactivation differently from other failures.
     */
    void onDeactivate(DeactivateResult response);

    void onDeactivateError(ErrorItem item);
}
