/*
 * Shows the outcome of a purchase attempt. getNewInstance packs the purchase details into the
 * fragment arguments, onCreate unpacks them and rebuilds the product from JSON, and onCreateView
 * binds the views and then calls initControls. initControls picks one of four panels by type: a
 * paid-broadcast panel for 0, an error panel for 1 and 3, and two subscription-success panels for
 * 2/5 and for 4. It fills that panel's text and image and sets the starting focus. Every button
 * except retry closes the host activity with a result code, and most of them also publish that
 * code through the injected interactor.
 */
package android.matchclub.ru.matchtv.ui.translations;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.matchclub.ru.matchtv.App;
import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.interactor.PurchaseFlowInteractor;
import android.matchclub.ru.matchtv.rest.model.products.ProductsListResponse;
import android.matchclub.ru.matchtv.ui.base.BaseFragment;
import android.matchclub.ru.matchtv.utils.DateUtilsEx;
import android.matchclub.ru.matchtv.widgets.AdjustableImageView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.Calendar;

import javax.inject.Inject;

public class PaymentResultFragment extends BaseFragment {

    public static final String TAG = "PaymentResultFragment";

    public static final String TYPE = "type";
    public static final String URL = "url";
    public static final String NAME = "name";
    public static final String PERIOD = "period";
    public static final String AMOUNT = "amount";
    public static final String PACKET = "packet";
    public static final String STRATEGY = "strategy";
    /**
     * These keys are private because only getNewInstance writes them and only onCreate reads them.
     */
    private static final String FUTURE = "future";
    private static final String PRODUCT = "product";

    /**
     * Rebuilt from JSON in onCreate; cases 2, 4 and 5 read its offers list and its logo.
     */
    private ProductsListResponse.Product product;

    private Button btnPlay, btnExit, btnExit2, btnRetry, btnCancel, btnClose1, btnPlay1, btnPlay11, btnExit11;
    private ImageView imageView2;
    private AdjustableImageView imageView4, imageView41;
    private View view_ok, view_error, view_subs_ok, view_subs_ok1;
    private TextView header, header1, description1, description2, description21;

    /**
     * Selects the panel in initControls; 0 is also the value when the argument is absent, which
     * gives the paid-broadcast panel.
     */
    private int type = 0;
    /**
     * Image address taken from the arguments for panel 0; the subscription cases replace it with
     * the product logo address.
     */
    private String url = "";
    private String name = "";
    private String period = "";
    /**
     * Price from the arguments, shown in the subscription text unless a matching offer replaces
     * it.
     */
    private int amount = 0;
    /**
     * Both play buttons return this as the activity result code and publish it to the interactor.
     */
    private int strategy = 0;
    private boolean packet = false;
    private boolean future = false;

    @Inject
    PurchaseFlowInteractor purchaseFlowInteractor;

    /**
     * Stores every purchase detail in the arguments so the values survive re-creation. The product
     * goes in as a Gson JSON string, so it needs no Parcelable support, and onCreate restores it
     * with the same Gson mapping.
     */
    public static PaymentResultFragment getNewInstance(int type, String url, String name, String period, int amount, boolean packet, int strategy, boolean future, ProductsListResponse.Product product) {
        PaymentResultFragment fr = new PaymentResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        bundle.putString(URL, url);
        bundle.putString(NAME, name);
        bundle.putString(PERIOD, period);
        bundle.putInt(AMOUNT, amount);
        bundle.putBoolean(PACKET, packet);
        bundle.putInt(STRATEGY, strategy);
        bundle.putBoolean(FUTURE, future);
        bundle.putString(PRODUCT, new Gson().toJson(product));
        fr.setArguments(bundle);
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so purchaseFlowInteractor is already set when any
        // click handler later reads it.
        App.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate savedInstanceState = " + savedInstanceState);

        type = getArguments().getInt(TYPE);
        url = getArguments().getString(URL);
        name = getArguments().getString(NAME);
        period = getArguments().getString(PERIOD);
        amount = getArguments().getInt(AMOUNT);
        packet = getArguments().getBoolean(PACKET);
        strategy = getArguments().getInt(STRATEGY);
        future = getArguments().getBoolean(FUTURE);
        String productString = getArguments().getString(PRODUCT);
        product = new Gson().fromJson(productString, ProductsListResponse.Product.class);
        Log.d(TAG, "period = " + period);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_payment_result, container, false);
        btnPlay = view.findViewById(R.id.btnPlay);
        btnClose1 = view.findViewById(R.id.btnClose1);
        btnExit = view.findViewById(R.id.btnExit);
        btnExit2 = view.findViewById(R.id.btnExit2);
        btnRetry = view.findViewById(R.id.btnRetry);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnPlay11 = view.findViewById(R.id.btnPlay11);
        btnExit11 = view.findViewById(R.id.btnExit11);

        view_ok = view.findViewById(R.id.view_ok);
        view_error = view.findViewById(R.id.view_error);
        view_subs_ok = view.findViewById(R.id.view_subs_ok);
        view_subs_ok1 = view.findViewById(R.id.view_subs_ok1);

        description1 = view.findViewById(R.id.description1);
        description2 = view.findViewById(R.id.description2);
        description21 = view.findViewById(R.id.description21);
        imageView2 = view.findViewById(R.id.imageView2);
        imageView4 = view.findViewById(R.id.imageView4);
        imageView41 = view.findViewById(R.id.imageView41);
        header = view.findViewById(R.id.header);
        header1 = view.findViewById(R.id.header1);

        // Must come after every findViewById above, because initControls writes to these fields at
        // once.
        initControls();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated savedInstanceState = " + savedInstanceState);
    }

    int pos = 0;

    private void initControls() {
        switch (type) {
            case 1:
                view_ok.setVisibility(View.GONE);
                view_subs_ok.setVisibility(View.GONE);
                view_subs_ok1.setVisibility(View.GONE);
                view_error.setVisibility(View.VISIBLE);

                // Header and message for a failed broadcast purchase; case 3 repeats the same
                // steps with the subscription header.
                header1.setText("не удалось купить трансляцию");

                // The colour is an ARGB int, and %X prints it as unsigned hex. For example,
                // 0xFF336699 gives "FF336699", and substring(2) drops the alpha byte to leave
                // "336699" for the font tag.
                String html = String.format("Проблема с оплатой. Проверьте баланс или воспользуйтесь другой картой. Если проблема повторится, напишите на почту <font color=\"#%s\">support@mail.example</font>",
                        String.format("%X", getResources().getColor(R.color.card_text_enable)).substring(2));

                // fromHtml turns the font tag into a colour span, so only the contact text is
                // tinted.
                Spanned spanned = Html.fromHtml(html);
                description1.setText(spanned);
                // Focus goes to retry, so the default action on the error panel returns to the
                // previous screen.
                btnRetry.requestFocus();

                break;
            case 3:
                view_ok.setVisibility(View.GONE);
                view_subs_ok.setVisibility(View.GONE);
                view_subs_ok1.setVisibility(View.GONE);
                view_error.setVisibility(View.VISIBLE);

                header1.setText("не удалось оформить подписку");

                html = String.format("Проблема с оплатой. Проверьте баланс или воспользуйтесь другой картой. Если проблема повторится, напишите на почту <font color=\"#%s\">support@mail.example</font>",
                        String.format("%X", getResources().getColor(R.color.card_text_enable)).substring(2));

                spanned = Html.fromHtml(html);
                description1.setText(spanned);
                btnRetry.requestFocus();

                break;
            case 5:
            case 2:
                view_subs_ok.setVisibility(View.VISIBLE);
                view_ok.setVisibility(View.GONE);
                view_error.setVisibility(View.GONE);
                view_subs_ok1.setVisibility(View.GONE);

                // yookassa offer matching the purchased period, if any
                ProductsListResponse.Offer offer = null;
                for (int i = 0; i < product.offers.size(); i++) {
                    if (product.offers.get(i).store.equals("yookassa") && product.offers.get(i).period_kind.equals(period)) {
                        offer = product.offers.get(i);
                        break;
                    }
                }

                String endDate;
                // Any period other than "year" is treated as one month. Calendar.add clamps the
                // day, so adding a month from the 31st lands on the last day of a shorter
                // following month.
                if (period.equals("year")) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.YEAR, 1);
                    endDate = DateUtilsEx.getCorrectedDate("dd.MM.yyyy", calendar.getTimeInMillis());
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MONTH, 1);
                    endDate = DateUtilsEx.getCorrectedDate("dd.MM.yyyy", calendar.getTimeInMillis());
                }

                // Example: an argument amount of 299 with a matching offer amount of 399 shows
                // 399. With no matching offer, 299 stays.
                if (offer != null) {
                    amount = offer.amount;
                }

                // The amount is printed as the plain int right before this suffix, with no
                // formatting or separators.
                String infoEnableSubs = " ₽. Отменить автопродление можно в любой момент.";
                String periodDescription = "Подписка продлится автоматически " + endDate
                        + " с карты спишется " + amount
                        + infoEnableSubs;
                description2.setText(periodDescription);

                // Replaces the url from the arguments with the product logo address, so panel 0's
                // image argument plays no part here.
                url = product.logo.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    imageView4.setUseAspectRatio(true);
                    drawImage(url, imageView4, getContext());
                } else {
                    // With no logo the bundled placeholder is loaded, and the error fallback is
                    // that same drawable.
                    Glide.with(imageView4.getContext())
                            .load(R.drawable.back_img)
                            .thumbnail(0.3f)
                            .apply(new RequestOptions()
                                    .error(R.drawable.back_img))
                            .into(imageView4);
                }

                btnClose1.setText("Закрыть");
                // keep focus on the close button
                btnClose1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            // Focus is requested again after a 50 ms post rather than inside the
                            // callback, so the focus move that caused the loss finishes first. As
                            // a result, focus keeps returning to this button.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    btnClose1.requestFocus();
                                }
                            }, 50);
                        }
                    }
                });
                btnClose1.requestFocus();
                break;
            // Same steps as case 2/5, but they fill the second subscription panel through
            // description21 and imageView41.
            case 4:
                view_subs_ok.setVisibility(View.GONE);
                view_ok.setVisibility(View.GONE);
                view_error.setVisibility(View.GONE);
                view_subs_ok1.setVisibility(View.VISIBLE);

                offer = null;
                for (int i = 0; i < product.offers.size(); i++) {
                    if (product.offers.get(i).store.equals("yookassa") && product.offers.get(i).period_kind.equals(period)) {
                        offer = product.offers.get(i);
                        break;
                    }
                }

                if (period.equals("year")) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.YEAR, 1);
                    endDate = DateUtilsEx.getCorrectedDate("dd.MM.yyyy", calendar.getTimeInMillis());
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MONTH, 1);
                    endDate = DateUtilsEx.getCorrectedDate("dd.MM.yyyy", calendar.getTimeInMillis());
                }

                if (offer != null) {
                    amount = offer.amount;
                }

                infoEnableSubs = " ₽. Отменить автопродление можно в любой момент.";
                periodDescription = "Подписка продлится автоматически " + endDate
                        + " с карты спишется " + amount
                        + infoEnableSubs;
                description21.setText(periodDescription);

                url = product.logo.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    imageView41.setUseAspectRatio(true);
                    drawImage(url, imageView41, getContext());
                } else {
                    Glide.with(imageView41.getContext())
                            .load(R.drawable.back_img)
                            .thumbnail(0.3f)
                            .apply(new RequestOptions()
                                    .error(R.drawable.back_img))
                            .into(imageView41);
                }

                // Focus is requested after 100 ms rather than at once. No listener pins it here,
                // so focus can still move to btnExit11.
                new Handler().postDelayed(() -> {
                    btnPlay11.requestFocus();
                }, 100);
                break;
            case 0:
                header.setText("Трансляция успешно оплачена");
                view_ok.setVisibility(View.VISIBLE);
                view_error.setVisibility(View.GONE);
                view_subs_ok.setVisibility(View.GONE);
                view_subs_ok1.setVisibility(View.GONE);

                Log.d(TAG, "future = " + future);

                // When future is true only btnExit2 is shown, so no play action is offered;
                // otherwise only btnPlay is shown. btnExit is hidden in both branches.
                if (future) {
                    btnPlay.setVisibility(View.GONE);
                    btnExit.setVisibility(View.GONE);
                    btnExit2.setVisibility(View.VISIBLE);
                    btnExit2.requestFocus();
                } else {
                    btnPlay.setVisibility(View.VISIBLE);
                    btnExit.setVisibility(View.GONE);
                    btnExit2.setVisibility(View.GONE);
                    btnPlay.requestFocus();
                }

                // url here is still the argument value. A failed load falls back to the
                // placeholder, and successful loads are disk-cached with DiskCacheStrategy.ALL.
                if (!TextUtils.isEmpty(url)) {

                    Glide.with(imageView2.getContext()).load(url)
                            .thumbnail(0.3f)
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .error(R.drawable.back_img))
                            .into(imageView2);
                } else {
                    Glide.with(imageView2.getContext()).load(R.drawable.back_img)
                            .thumbnail(0.3f)
                            .apply(new RequestOptions()
                                    .error(R.drawable.back_img))
                            .into(imageView2);
                }
                break;
        }

        // The listeners below are attached for every type, including buttons on panels that stay
        // hidden.
        btnPlay.setOnClickListener(v -> {
            Intent output = new Intent();
            output.putExtra("result", "play");
            // The same strategy value is published and set as the result code before the activity
            // finishes.
            purchaseFlowInteractor.publishPurchaseFlowResult(strategy);
            getActivity().setResult(strategy, output);
            getActivity().finish();
        });

        btnExit.setOnClickListener(v -> {
            Intent output = new Intent();
            output.putExtra("result", "close");
            purchaseFlowInteractor.publishPurchaseFlowResult(13);
            getActivity().setResult(13, output);
            getActivity().finish();
        });

        // Gives the same result code 13 as btnExit, but publishes nothing to the interactor.
        btnExit2.setOnClickListener(v -> {
            Intent output = new Intent();
            output.putExtra("result", "close");
            getActivity().setResult(13, output);
            getActivity().finish();
        });

        btnPlay11.setOnClickListener(v -> {
            Intent output = new Intent();
            output.putExtra("result", "play");
            getActivity().setResult(strategy, output);
            purchaseFlowInteractor.publishPurchaseFlowResult(strategy);
            getActivity().finish();
        });

        // Leaving the second subscription panel uses code 14, while the other close buttons use
        // 13.
        btnExit11.setOnClickListener(v -> {
            Intent output = new Intent();
            output.putExtra("result", "close");
            getActivity().setResult(14, output);
            purchaseFlowInteractor.publishPurchaseFlowResult(14);
            getActivity().finish();
        });

        // Only pops this fragment off the back stack; it sets no activity result and publishes
        // nothing.
        btnRetry.setOnClickListener(v -> {
            getParentFragmentManager().popBackStack();

        });

        // Result code 12 with result "cancel"; nothing is published.
        btnCancel.setOnClickListener(v -> {
            Intent output = new Intent();
            output.putExtra("result", "cancel");
            getActivity().setResult(12, output);
            getActivity().finish();

        });

        btnClose1.setOnClickListener(v -> {
            Intent output = new Intent();
            output.putExtra("result", "close");
            getActivity().setResult(13, output);
            purchaseFlowInteractor.publishPurchaseFlowResult(13);
            getActivity().finish();
        });
    }

    /**
     * Picks the decoder from the address text. Any url containing ".svg", such as "logo.svg?v=2",
     * is loaded as a PictureDrawable with no disk cache. Other addresses use
     * DiskCacheStrategy.ALL. Both paths cross-fade into the target view.
     */
    private void drawImage(String url, ImageView imageView, Context context) {
        if (url.contains(".svg")) {
            Glide
                    .with(context)
                    .as(PictureDrawable.class)
                    .load(url)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(url)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns true only when an active network exists and reports itself connected. A null active
     * network, or a NullPointerException raised while getting the service, gives false.
     */
    private boolean isOnline(Context context) {

        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }
}
