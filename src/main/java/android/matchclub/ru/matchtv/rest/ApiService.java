package android.matchclub.ru.matchtv.rest;

import android.matchclub.ru.matchtv.rest.model.CheckResultV5;
import android.matchclub.ru.matchtv.rest.model.OnAirItem;
import android.matchclub.ru.matchtv.rest.model.billing.Transaction;
import android.matchclub.ru.matchtv.rest.model.products.ProductsListResponse;
import android.matchclub.ru.matchtv.rest.model.shcedule.ScheduleWeek;
import android.matchclub.ru.matchtv.rest.model.shelves.ShelveData;
import android.matchclub.ru.matchtv.rest.model.shelves.ShelveDataResponse;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The backend's API; its base URL is the string resource base_url. */
public interface ApiService {

    @GET("channels/onair")
    Call<ArrayList<OnAirItem>> getOnAir();

    @GET("channels/{id}/week")
    Call<ArrayList<ScheduleWeek>> getScheduleWeek(@Path("id") int id);

    @GET("channels/{id}/check")
    Call<CheckResultV5> checkChannel(@Path("id") int id);

    /** A shelf's id, title and type. */
    @GET("shelves/{id}")
    Call<ShelveData.Data> getShelf(@Path("id") int id);

    /** Page page (from 0) of a shelf's items, 50 a page. */
    @GET("shelves/{id}/items")
    Call<ShelveDataResponse> getShelveData(@Path("id") int id, @Query("page") int page);

    @GET("ppv/{id}/check")
    Call<CheckResultV5> checkPPV(@Path("id") int id);

    /** Turns off a subscription's auto-renewal. */
    @POST("subscriptions/{id}/cancel")
    Call<ResponseBody> cancelSubscription(@Path("id") int id);

    @GET("products")
    Call<ProductsListResponse> getProducts();

    /** Body: type ("subscription" or "ppv"), id, and period or amount. */
    @POST("purchase")
    Call<Transaction> purchase(@Body Map<String, Object> request);
}
