/*
 * Asks the backend to cancel a subscription's auto-renewal and reports the outcome to ProductView.
 * Success goes to onCancel, an error reply to onCancelError, and a request that cannot reach the
 * server to onNetworkError. The ApiService is injected in the constructor, so the app component
 * must exist before this presenter is created.
 */
package android.matchclub.ru.matchtv.ui.profile.dialog;

import android.matchclub.ru.matchtv.App;
import android.matchclub.ru.matchtv.rest.ApiCallback;
import android.matchclub.ru.matchtv.rest.ApiService;
import android.matchclub.ru.matchtv.rest.model.ErrorItem;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

import javax.inject.Inject;

import okhttp3.ResponseBody;

@InjectViewState
public class DialogProductPresenter extends MvpPresenter<ProductView> {

    @Inject
    ApiService api;

    public DialogProductPresenter() {
        App.getAppComponent().inject(this);
    }

    /** Turns off the auto-renewal of subscription id on the backend. */
    public void cancelSubscriptionV1(int id) {
        api.cancelSubscription(id).enqueue(new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                // The body is not read: any successful reply counts as cancelled.
                getViewState().onCancel();
            }

            @Override
            public void onError(ErrorItem error) {
                getViewState().onCancelError(error);
            }

            @Override
            public void onNetworkError(Throwable t) {
                getViewState().onNetworkError();
            }
        });
    }
}
