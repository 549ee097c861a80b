/*
 * Shows the outcome of a purchase from a state code and a Transaction. getBundle puts the state, a
 * close flag and the Transaction as Gson JSON into the arguments. onCreate decodes them, and
 * onCreateView calls setState once the views exist. State 0 is a success, 1 an internal error and
 * 2 a purchase error; each sets the title and decides which rows and error texts are visible. The
 * close button either finishes the activity with a result based on the state or behaves like back,
 * depending on the close flag.
 */
package android.matchclub.ru.matchtv.ui.purchase_state_dialog;

import android.app.Activity;
import android.matchclub.ru.matchtv.App;
import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.preferences.PreferenceHelper;
import android.matchclub.ru.matchtv.rest.model.ErrorItem;
import android.matchclub.ru.matchtv.rest.model.Form_error;
import android.matchclub.ru.matchtv.rest.model.Info;
import android.matchclub.ru.matchtv.rest.model.LoginResponse;
import android.matchclub.ru.matchtv.rest.model.activate.DeactivateResult;
import android.matchclub.ru.matchtv.rest.model.activate.RegisterResponse;
import android.matchclub.ru.matchtv.rest.model.activate.UpdateUserNameResponse;
import android.matchclub.ru.matchtv.rest.model.billing.Transaction;
import android.matchclub.ru.matchtv.rest.model.init.Init;
import android.matchclub.ru.matchtv.ui.activate.ActivatePresenter;
import android.matchclub.ru.matchtv.ui.activate.ActivateView;
import android.matchclub.ru.matchtv.ui.base.BaseFragment;
import android.matchclub.ru.matchtv.utils.DateUtilsEx;
import android.matchclub.ru.matchtv.utils.UtilsMethods;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.gson.Gson;

import javax.inject.Inject;

public class PurchaseStateFragment extends BaseFragment implements ActivateView {

    public static final String TAG = "PurchaseStateFragment";
    private static final String STATE = "state";
    private static final String JSON_DATA = "json_date";
    private static final String CLOSE = "close";

    private View main;
    @Inject
    PreferenceHelper preferences;

    private String screen;

    private View view;
    private View mSlider;
    private TextView mTxtState;
    private TextView mDescription;
    private TextView mDescription1;
    private TextView mTotal;
    private TextView mTxtSum;
    private LinearLayout mRow1;
    private TextView mIdt;
    private TextView mTxtTransaction;
    private LinearLayout mRow2;
    private TextView mDate;
    private TextView mTxtDate;
    private LinearLayout mRow3;
    private LinearLayout mBillDetail;
    private TextView mError;
    private TextView mError1;
    private TextView mError2;

    private Button close;

    /**
     * Expected to be 0, 1 or 2, as handled in setState; any other value leaves the title and
     * visibility as the layout defines them.
     */
    private int state;
    private Bundle data;
    private Transaction transaction;
    /**
     * True makes the close button finish the activity with a result; false sends a back press
     * instead.
     */
    private boolean close_f;

    @InjectPresenter
    ActivatePresenter mPresenter;

    /**
     * Wraps getBundle so the state, transaction and flag survive the fragment being recreated.
     */
    public static PurchaseStateFragment getNewInstance(final int state, final Transaction transaction, boolean close){
        PurchaseStateFragment fragment = new PurchaseStateFragment();
        fragment.setArguments(getBundle(state, transaction, close));
        return fragment;
    }

    /**
     * The Transaction is stored as a Gson JSON string instead of a Parcelable. A null transaction
     * becomes the string "null", which decodes back to null, and setState then fills nothing.
     */
    public static Bundle getBundle(final int state, final Transaction transaction, boolean close) {
        Bundle bundle = new Bundle();
        Gson g = new Gson();
        String json_data = g.toJson(transaction);
        bundle.putInt(STATE, state);
        bundle.putString(JSON_DATA, json_data);
        bundle.putBoolean(CLOSE, close);

        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so preferences is already set when the base
        // class's onCreate runs.
        App.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            // A missing STATE key reads as 0, which setState treats as a successful purchase.
            state = getArguments().getInt(STATE);
            close_f = getArguments().getBoolean(CLOSE);
            String json_data = getArguments().getString(JSON_DATA);
            Gson g = new Gson();
            transaction = g.fromJson(json_data, Transaction.class);
        }
        Log.d(TAG, "onCreate savedInstanceState = " + savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_purchase_state, container, false);
        initView(view);
        // setState is called only after initView, because it writes to the view fields that
        // initView assigns.
        setState(state, transaction);
        // Gives the close button initial focus so it can be pressed without moving focus first.
        close.requestFocus();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated savedInstanceState = " + savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onError(ErrorItem errorItem) {

    }

    @Override
    public void onErrorForm(Form_error form_error) {

    }

    @Override
    public void onNetworkError() {

    }

    @Override
    public void onStartLoad() {

    }

    @Override
    public void onRegistered(RegisterResponse registerResponse) {

    }

    @Override
    public void onUpdateUserName(UpdateUserNameResponse response) {

    }

    @Override
    public void onStartRegister() {

    }

    @Override
    public void onLogin(LoginResponse loginResponse) {

    }

    @Override
    public void onLoadData(Info info, boolean isLoaded) {

    }

    @Override
    public void onInit(Init response) {

    }

    @Override
    public void onCheck(Info info) {

    }

    @Override
    public void onDeactivate(DeactivateResult response) {

    }

    @Override
    public void onDeactivateError(ErrorItem item) {

    }

    private void initView(View view) {
        mTxtState = view.findViewById(R.id.txtState);
        mDescription = view.findViewById(R.id.description);
        mDescription1 = view.findViewById(R.id.description1);
        mTotal = view.findViewById(R.id.total);
        mTxtSum = view.findViewById(R.id.txtSum);
        mRow1 = view.findViewById(R.id.row1);
        mIdt = view.findViewById(R.id.idt);
        mTxtTransaction = view.findViewById(R.id.txtTransaction);
        mRow2 = view.findViewById(R.id.row2);
        mDate = view.findViewById(R.id.date);
        mTxtDate = view.findViewById(R.id.txtDate);
        mRow3 = view.findViewById(R.id.row3);
        mBillDetail = view.findViewById(R.id.billDetail);
        mError = view.findViewById(R.id.error);
        mError1 = view.findViewById(R.id.error1);
        mError2 = view.findViewById(R.id.error2);
        close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that arrives after the fragment has been detached does nothing.
                if (getActivity() != null) {
                    // With the flag set, state 0 returns RESULT_OK, while states 1 and 2 return
                    // RESULT_CANCELED before the activity finishes.
                    if (close_f) {
                        // state 0 is a successful purchase
                        if(state == 0)
                            getActivity().setResult(Activity.RESULT_OK);
                        else
                            getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().finish();
                    } else {
                        // Without the flag, the activity's back handling decides what closes.
                        getActivity().onBackPressed();
                    }
                }
            }
        });
    }

    /**
     * Returns early while detached, and does nothing when the transaction is null. The parameters
     * shadow the fields of the same names, so callers can render a state other than the stored
     * one.
     */
    public void setState(final int state, final Transaction transaction) {
        Log.d(TAG, "setState");
        if (getActivity() == null)
            return;
        if (transaction != null) {
            Log.d(TAG, "setState 1");
            // Both labels are cleared first, so any product type other than translation, coins or
            // ppv leaves them blank.
            mDescription.setText("");
            mDescription1.setText("");
            if (transaction.getProduct_type() != null) {
                switch (transaction.getProduct_type()) {
                    case "translation":
                        mDescription.setText("Подписка:");
                        if (transaction.getOffer() != null)
                            mDescription1.setText(transaction.getOffer().getName());
                        break;
                    case "coins":
                        mDescription.setText("Мячики:");
                        if (transaction.getOffer() != null)
                            mDescription1.setText(transaction.getOffer().getName());
                        break;
                    case "ppv":
                        mDescription.setText("Трансляция:");
                        if (transaction.getPpv_info() != null)
                            mDescription1.setText(transaction.getPpv_info().title);
                        break;
                }
            } else {
                mDescription.setText("");
                mDescription1.setText("");
            }
            // The sum comes from UtilsMethods.toPriceString, and the transaction id is shown as
            // its decimal string.
            mTxtSum.setText(UtilsMethods.toPriceString(transaction.getAmount()));
            mTxtTransaction.setText(String.valueOf(transaction.getId()));
            // The date shown is the current time when setState runs, in day.month.year,
            // hours:minutes format, not a time taken from the transaction.
            mTxtDate.setText(DateUtilsEx.getCorrectedDate("dd.MM.yyyy, HH:mm", System.currentTimeMillis()));
            switch (state) {
                // successful purchase
                case 0:
                    mTxtState.setText("Успешная покупка");
                    mBillDetail.setVisibility(View.VISIBLE);
                    mError.setVisibility(View.GONE);
                    mError1.setVisibility(View.GONE);
                    mError2.setVisibility(View.GONE);
                    mRow1.setVisibility(View.VISIBLE);
                    mRow2.setVisibility(View.VISIBLE);
                    mRow3.setVisibility(View.VISIBLE);
                    break;
                // purchase error
                case 2:
                    mTxtState.setText("Ошибка");
                    mBillDetail.setVisibility(View.VISIBLE);
                    // The error message takes priority; the cancel details are shown only when the
                    // transaction has no error.
                    if (transaction.getError() != null) {
                        mError.setVisibility(View.VISIBLE);
                        mError.setText(transaction.getError().getMessage());
                    } else if (transaction.getCancel_details() != null) {
                        mError.setVisibility(View.VISIBLE);
                        mError.setText(transaction.getCancel_details().getText());
                    }
                    // On a purchase error the three detail rows and the other two error views are
                    // hidden, leaving the title and one error text.
                    mRow1.setVisibility(View.GONE);
                    mRow2.setVisibility(View.GONE);
                    mRow3.setVisibility(View.GONE);
                    mError1.setVisibility(View.GONE);
                    mError2.setVisibility(View.GONE);
                    break;
                // internal error
                case 1:
                    mTxtState.setText("Внутренняя ошибка");
                    mBillDetail.setVisibility(View.VISIBLE);
                    // On an internal error the cancel details, when present, go into mError2
                    // rather than mError.
                    if (transaction.getCancel_details() != null) {
                        mError2.setVisibility(View.VISIBLE);
                        mError2.setText(transaction.getCancel_details().getText());
                    }
                    mRow1.setVisibility(View.VISIBLE);
                    mRow2.setVisibility(View.VISIBLE);
                    mRow3.setVisibility(View.VISIBLE);
                    // The support instructions end with the transaction id so the user can quote
                    // it; for id 123 the text ends with "ID 123".
                    mError1.setText("Для сообщения о проблеме отправьте нам письмо из мобильного приложения Все на МАТЧ!. Меню/О нас/Напишите нам.\n" +
                            "В письме укажите номер ID " + transaction.getId());
                    mError1.setVisibility(View.VISIBLE);
                    mError.setVisibility(View.GONE);
                    mError2.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

}
