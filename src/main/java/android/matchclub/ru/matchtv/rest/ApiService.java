package android.matchclub.ru.matchtv.rest;

import android.matchclub.ru.matchtv.rest.model.billing.Transaction;
import android.matchclub.ru.matchtv.rest.model.products.ProductsListResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/** The backend's API; its base URL is the string resource base_url. */
public interface ApiService {

    @GET("products")
    Call<ProductsListResponse> getProducts();

    /** Body: type ("subscription" or "ppv"), id, and period or amount. */
    @POST("purchase")
    Call<Transaction> purchase(@Body Map<String, Object> request);
}
