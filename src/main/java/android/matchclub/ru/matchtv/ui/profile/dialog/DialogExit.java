/*
 * Shows a confirmation dialog built from a custom layout with a cancel and an exit button. The
 * host registers a Callback through setCallback; exit calls its onExit and then dismisses, while
 * cancel only dismisses.
 */
package android.matchclub.ru.matchtv.ui.profile.dialog;

import android.app.Dialog;
import android.matchclub.ru.matchtv.R;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class DialogExit extends DialogFragment {

    /**
     * This field is not kept in the arguments, so a fragment recreated by the system has no
     * callback until setCallback is called again. Without one, exit only dismisses.
     */
    private Callback callback;

    public interface Callback{
        void onExit();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The root is null because the AlertDialog becomes the parent of this view. getActivity
        // must be non-null here, so the fragment must already be attached.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_exit, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.getContext().getTheme().applyStyle(R.style.AlertDialogExit, true);
        builder.setView(view);

        Button btnCancel = view.findViewById(R.id.btnCancel);
        Button btnExit = view.findViewById(R.id.btnExit);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null)
                    callback.onExit();
                // Dismissing after the callback lets onExit run while the dialog is still shown.
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
