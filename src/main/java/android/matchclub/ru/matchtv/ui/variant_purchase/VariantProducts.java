/*
 * Builds a column of buttons for purchase choices from the launching intent. There is one for the
 * pay-per-view offer when ID_PRODUCT is not -1, and one per yookassa offer of each listed product
 * once the product list has loaded. A click sends a purchase request and then pushes
 * PaymentResultFragment onto the back stack. While that stack is not empty, the list panel is
 * hidden. startChannel and startPPV are the two ways in; they differ in whether a pay-per-view
 * offer and its details travel in the intent.
 */
package android.matchclub.ru.matchtv.ui.variant_purchase;

import android.app.Activity;
import android.content.Intent;
import android.matchclub.ru.matchtv.App;
import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.rest.ApiCallback;
import android.matchclub.ru.matchtv.rest.ApiService;
import android.matchclub.ru.matchtv.rest.model.ErrorItem;
import android.matchclub.ru.matchtv.rest.model.ProductSubscribe;
import android.matchclub.ru.matchtv.rest.model.billing.Transaction;
import android.matchclub.ru.matchtv.rest.model.products.ProductsListResponse;
import android.matchclub.ru.matchtv.rest.model.shelves.ShelveData;
import android.matchclub.ru.matchtv.ui.translations.PaymentResultFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Lists what can be bought: the pay-per-view offer when there is one, and each subscription
 * product among the given ids with its "yookassa" offers. Choosing one purchases it and shows
 * PaymentResultFragment, whose buttons return the result to the caller.
 */
public class VariantProducts extends AppCompatActivity {

    /**
     * Intent extra keys shared by the start methods and onCreate; each value must be written and
     * read under the same key.
     */
    private static final String PIDS = "pids";
    private static final String ID_PRODUCT = "id_product";
    private static final String TYPE_PRODUCT = "type_product";
    private static final String AMOUNT_PRODUCT = "amount_product";
    private static final String NAME_PRODUCT = "name_product";
    private static final String IMAGE = "image";
    private static final String FUTURE = "future";
    private static final String SHELVE_DATA = "shelve_data";
    private static final String TYPE = "type";
    private static final String STRATEGY = "strategy";
    /** Play after a pay-per-view item's subscription returns this, so that the caller plays. */
    private static final int STRATEGY_PPV_SUBSCRIPTION = 9;
    /**
     * The strategy given to the result screen of a pay-per-view purchase; subscription purchases
     * pass the caller's STRATEGY instead.
     */
    private static final int STRATEGY_PPV = 8;

    @Inject
    ApiService api;

    private LinearLayout list;
    private View listPanel;
    private TextView title;

    /**
     * Subscriptions only: ID_PRODUCT is -1, so onCreate adds no pay-per-view choice. Only the
     * product ids travel; names and offers are fetched again in loadProducts.
     */
    public static void startChannel(Activity activity, ActivityResultLauncher<Intent> launcher,
                                    List<ProductSubscribe> products, int type, int strategy) {
        ArrayList<Integer> pids = new ArrayList<>();
        for (ProductSubscribe product : products) pids.add(product.id);
        Intent intent = new Intent(activity, VariantProducts.class);
        intent.putIntegerArrayListExtra(PIDS, pids);
        intent.putExtra(ID_PRODUCT, -1);
        intent.putExtra(TYPE, type);
        intent.putExtra(STRATEGY, strategy);
        launcher.launch(intent);
    }

    /**
     * Carries the pay-per-view offer together with product ids. shelveData goes in as Gson JSON,
     * since an Intent extra cannot hold an arbitrary object. STRATEGY is fixed to
     * STRATEGY_PPV_SUBSCRIPTION.
     */
    public static void startPPV(Activity activity, ActivityResultLauncher<Intent> launcher,
                                ArrayList<Integer> pids, int id_product, int type_product,
                                int amount_product, String name_product, String image,
                                boolean future, ShelveData shelveData, int type) {
        Intent intent = new Intent(activity, VariantProducts.class);
        intent.putIntegerArrayListExtra(PIDS, pids);
        intent.putExtra(ID_PRODUCT, id_product);
        intent.putExtra(TYPE_PRODUCT, type_product);
        intent.putExtra(AMOUNT_PRODUCT, amount_product);
        intent.putExtra(NAME_PRODUCT, name_product);
        intent.putExtra(IMAGE, image);
        intent.putExtra(FUTURE, future);
        intent.putExtra(SHELVE_DATA, new Gson().toJson(shelveData));
        intent.putExtra(TYPE, type);
        intent.putExtra(STRATEGY, STRATEGY_PPV_SUBSCRIPTION);
        launcher.launch(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injected first, so api is set before loadProducts runs below.
        App.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_variant_products);
        list = findViewById(R.id.list);
        listPanel = findViewById(R.id.list_panel);
        title = findViewById(R.id.title);
        // With one result screen pushed, the count is 1 and the panel is GONE; after back pops it,
        // the count is 0 and the panel is VISIBLE again.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> listPanel.setVisibility(
                getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));

        Intent intent = getIntent();
        // -1 is the value startChannel writes; startPPV passes a real product id.
        if (intent.getIntExtra(ID_PRODUCT, -1) != -1) {
            // Label example: name "Match" and amount 299 give "Match: 299 ₽".
            addChoice(intent.getStringExtra(NAME_PRODUCT) + ": " + intent.getIntExtra(AMOUNT_PRODUCT, 0) + " ₽",
                    v -> purchasePPV());
        }
        List<Integer> pids = intent.getIntegerArrayListExtra(PIDS);
        // With no ids, no products request is made and only the pay-per-view button shows, if
        // there is one.
        if (pids != null && !pids.isEmpty()) loadProducts(pids);
    }

    private void loadProducts(List<Integer> pids) {
        api.getProducts().enqueue(new ApiCallback<ProductsListResponse>() {
            @Override
            public void onSuccess(ProductsListResponse body) {
                // Buttons follow the server's order of products and offers, after any pay-per-view
                // button.
                for (ProductsListResponse.Product product : body.result) {
                    if (!pids.contains(product.id)) continue;
                    for (ProductsListResponse.Offer offer : product.offers) {
                        // Offers from other stores are skipped, so a product with no yookassa
                        // offer adds no button.
                        if (!"yookassa".equals(offer.store)) continue;
                        // Example: product "Sport", period "month" and amount 499 give "Sport,
                        // месяц: 499 ₽".
                        addChoice(product.name + ", " + periodName(offer.period_kind) + ": " + offer.amount + " ₽",
                                v -> purchaseSubscription(product, offer));
                    }
                }
            }

            @Override
            public void onError(ErrorItem error) {
                // The error message replaces the title; a pay-per-view button already added stays
                // usable.
                title.setText(error.getMessage());
            }
        });
    }

    private void addChoice(String text, View.OnClickListener listener) {
        Button button = new AppCompatButton(this);
        button.setText(text);
        button.setOnClickListener(listener);
        list.addView(button);
        // The first button added takes focus, whether it is the pay-per-view one or the first
        // subscription.
        if (list.getChildCount() == 1) button.requestFocus();
    }

    private void purchasePPV() {
        Intent intent = getIntent();
        Map<String, Object> request = new HashMap<>();
        // The request sends the product id and amount from the intent; the amount is 0 if it is
        // missing.
        request.put("type", "ppv");
        request.put("id", intent.getIntExtra(ID_PRODUCT, -1));
        request.put("amount", intent.getIntExtra(AMOUNT_PRODUCT, 0));
        // Code 0 when paid and 1 otherwise; the period text is empty and no product is attached.
        purchase(request, paid -> PaymentResultFragment.getNewInstance(paid ? 0 : 1,
                intent.getStringExtra(IMAGE), intent.getStringExtra(NAME_PRODUCT), "",
                intent.getIntExtra(AMOUNT_PRODUCT, 0), false, STRATEGY_PPV,
                intent.getBooleanExtra(FUTURE, false), null));
    }

    private void purchaseSubscription(ProductsListResponse.Product product, ProductsListResponse.Offer offer) {
        Map<String, Object> request = new HashMap<>();
        request.put("type", "subscription");
        request.put("id", product.id);
        // The raw period_kind, such as "month", goes to the server, not the Russian label shown on
        // the button.
        request.put("period", offer.period_kind);
        // Code 4 when paid and 3 otherwise. The caller's STRATEGY is passed through, with 0 when
        // it is absent, and a product without a logo gets an empty image URL.
        purchase(request, paid -> PaymentResultFragment.getNewInstance(paid ? 4 : 3,
                product.logo != null ? product.logo.getUrl() : "", product.name, offer.period_kind,
                offer.amount, false, getIntent().getIntExtra(STRATEGY, 0), false, product));
    }

    private interface ResultScreen {
        PaymentResultFragment create(boolean paid);
    }

    /**
     * Every outcome shows a result screen. paid is true only for a transaction without an error,
     * so both an error reply and a transaction carrying an error produce the unpaid screen.
     */
    private void purchase(Map<String, Object> request, ResultScreen screen) {
        api.purchase(request).enqueue(new ApiCallback<Transaction>() {
            @Override
            public void onSuccess(Transaction transaction) {
                showResult(screen.create(transaction.getError() == null));
            }

            @Override
            public void onError(ErrorItem error) {
                showResult(screen.create(false));
            }
        });
    }

    /**
     * Added over the container rather than replacing it, and put on the back stack, so back
     * removes it and the listener shows the list again. Each purchase pushes one more entry.
     */
    private void showResult(PaymentResultFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Turns "year" and "month" into Russian labels; any other period is shown unchanged.
     */
    private static String periodName(String period) {
        switch (period) {
            case "year":
                return "год";
            case "month":
                return "месяц";
            default:
                return period;
        }
    }
}
