package android.matchclub.ru.matchtv.rest;

import android.matchclub.ru.matchtv.rest.model.ErrorItem;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that hands on the body of a successful answer, the backend's error message
 * of any other, and a failure to reach the backend; a cancelled call reports nothing.
 */
public abstract class ApiCallback<T> implements Callback<T> {

    public abstract void onSuccess(T body);

    public abstract void onError(ErrorItem error);

    public void onNetworkError(Throwable t) {
        onError(new ErrorItem(t.getMessage()));
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body());
            return;
        }
        ErrorItem error = null;
        try {
            error = new Gson().fromJson(response.errorBody().string(), ErrorItem.class);
        } catch (Exception ignored) {
        }
        onError(error != null ? error : new ErrorItem("HTTP " + response.code()));
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (!call.isCanceled()) onNetworkError(t);
    }
}
