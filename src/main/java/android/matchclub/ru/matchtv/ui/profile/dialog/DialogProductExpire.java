/*
 * Shows a purchased product's image, expiry date, operation text and sum, and can cancel its
 * auto-renewal through DialogProductPresenter. getInstance stores the values in the fragment
 * arguments and onCreate copies them into fields. onCreateDialog builds the dialog and finds its
 * views, and onResume fills those views, so the values must be read before the views are filled.
 * The presenter reports the result back through the ProductView methods onCancel, onCancelError
 * and onNetworkError.
 */
package android.matchclub.ru.matchtv.ui.profile.dialog;

import android.app.Dialog;
import android.graphics.drawable.PictureDrawable;
import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.moxy.MVPDialogFragment;
import android.matchclub.ru.matchtv.rest.model.ErrorItem;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class DialogProductExpire extends MVPDialogFragment implements ProductView {

    private static final String TAG = DialogProductExpire.class.getSimpleName();
    private static final String ID = "id";
    private static final String IMG = "img";
    private static final String DATE_EXPIRE = "dateExpire";
    private static final String DATE_OPERATION = "dateOperation";
    private static final String SUM = "sum";
    private static final String CANCEL = "cancel";
    /**
     * Defaults to 0 when no id is passed.
     */
    private long id = 0;
    /**
     * True means auto-renewal is still active and can be cancelled; false hides the cancel
     * controls in onResume.
     */
    private boolean cancel;
    private String img;
    private String dateExpire;
    private String dateOperation;
    private String sum;

    private TextView txtExpired;
    private TextView txtOperation;
    private TextView txtSum;
    private Button btnCancel;
    private ImageView imgProduct;
    private View row3;
    private View view3;

    @InjectPresenter
    DialogProductPresenter presenter;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog getArguments() = " + getArguments());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_product_expire, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.getContext().getTheme().applyStyle(R.style.AlertDialogExit, true);
        builder.setView(view);
        // These views are kept in fields because onResume and the presenter callbacks update them
        // after the dialog is built.
        imgProduct = view.findViewById(R.id.imgProduct);
        Button btnClose = view.findViewById(R.id.btnClose);
        btnCancel = view.findViewById(R.id.btnCancel);
        row3 = view.findViewById(R.id.row3);
        view3 = view.findViewById(R.id.view3);

        btnClose.setOnClickListener(v -> dismiss());
        btnCancel.setOnClickListener(v -> {
            // The presenter takes an int, so the cast keeps only the low 32 bits of the long id.
            presenter.cancelSubscriptionV1((int) id);
        });

        txtExpired = view.findViewById(R.id.txtExpired);
        txtOperation = view.findViewById(R.id.txtOperation);
        txtSum = view.findViewById(R.id.txtSum);

        return builder.create();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate getArguments() = " + getArguments());
        // Missing keys fall back to 0, empty strings and false.
        if (getArguments() != null) {
            this.id = getArguments().getLong(ID, 0);
            this.img = getArguments().getString(IMG, "");
            this.dateExpire = getArguments().getString(DATE_EXPIRE, "");
            this.dateOperation = getArguments().getString(DATE_OPERATION, "");
            this.sum = getArguments().getString(SUM, "");
            this.cancel = getArguments().getBoolean(CANCEL, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView = " + dateExpire);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A URL with ".svg" anywhere in it, such as "a.svg?x=1", is decoded as a PictureDrawable
        // and never written to the disk cache. Any other URL goes through Glide's default loading
        // and caches everything on disk.
        if(img.contains(".svg")) {
            Glide.with(getContext())
                    .as(PictureDrawable.class)
                    .load(img)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imgProduct);
        } else
            Glide.with(getContext()).load(img)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(imgProduct);

        // These views are refilled on every resume from the values read in onCreate.
        txtExpired.setText(dateExpire);
        txtOperation.setText(dateOperation);
        txtSum.setText(sum);

        // When renewal is already off, the operation text is replaced by the cancelled-renewal
        // message, and row3, view3 and the cancel button are hidden.
        if(!cancel) {
            txtOperation.setText("Автопродление отменено");
            row3.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        }

    }

    /**
     * Called after a successful cancellation; it applies the same view changes as the !cancel
     * branch of onResume.
     */
    @Override
    public void onCancel() {
        Toast.makeText(getActivity(), "Подписка успешно отменена", Toast.LENGTH_LONG).show();
        btnCancel.setVisibility(View.GONE);
        txtOperation.setText("Автопродление отменено");
        row3.setVisibility(View.GONE);
        view3.setVisibility(View.GONE);
    }

    @Override
    public void onCancelError(@NonNull ErrorItem errorItem) {
        Toast.makeText(getActivity(), "Произошла ошибка при отмене подписки", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNetworkError() {

    }

    /**
     * Creates the dialog and passes every value through setArguments, so the values are restored
     * when the system recreates the fragment; onCreate reads them back with the same keys.
     */
    public static DialogProductExpire getInstance(long id,
                                                  String img,
                                                  String dateExpire,
                                                  String dateOperation,
                                                  String sum,
                                                  boolean cancel) {
        DialogProductExpire dialogProductExpire = new DialogProductExpire();
        Bundle args = new Bundle();
        args.putLong(ID, id);
        args.putString(IMG, img);
        args.putString(DATE_EXPIRE, dateExpire);
        args.putString(DATE_OPERATION, dateOperation);
        args.putString(SUM, sum);
        args.putBoolean(CANCEL, cancel);
        dialogProductExpire.setArguments(args);
        return dialogProductExpire;
    }


}
