/*
 * Drives a Moxy MvpDelegate from the dialog's lifecycle. Presenters attach on resume and detach on
 * stop, state save or destroy. The delegate's onDestroy runs only when the dialog is really going
 * away.
 */
package android.matchclub.ru.matchtv.moxy;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.arellomobile.mvp.MvpDelegate;

/** A DialogFragment that binds its Moxy presenters through an MvpDelegate, as BaseFragment does. */
public class MVPDialogFragment extends DialogFragment {

    /**
     * Set by onSaveInstanceState and cleared on resume. A dialog removed after its state was saved
     * does not destroy its delegate.
     */
    private boolean isStateSaved;
    private MvpDelegate<? extends MVPDialogFragment> mvpDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        isStateSaved = false;
        getMvpDelegate().onAttach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isStateSaved = true;
        getMvpDelegate().onSaveInstanceState(outState);
        getMvpDelegate().onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        getMvpDelegate().onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getMvpDelegate().onDetach();
        // The delegate is destroyed when the activity finishes, or when the fragment is removed
        // without a saved state. A configuration change reaches neither case.
        if (requireActivity().isFinishing() || (isRemoving() && !isStateSaved)) {
            getMvpDelegate().onDestroy();
        }
    }

    public MvpDelegate getMvpDelegate() {
        if (mvpDelegate == null) mvpDelegate = new MvpDelegate<>(this);
        return mvpDelegate;
    }
}
