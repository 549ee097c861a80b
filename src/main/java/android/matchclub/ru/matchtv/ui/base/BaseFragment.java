/*
 * Forwards the fragment's lifecycle to a lazily created MvpDelegate. Moxy presenters attach on
 * start and resume, and detach on state save, stop and view destruction. They are destroyed only
 * when the activity finishes, or when the fragment is removed without its state having been saved
 * since the last start. isStateSaved carries that fact from onSaveInstanceState to onDestroy.
 */
package android.matchclub.ru.matchtv.ui.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.arellomobile.mvp.MvpDelegate;

/** An androidx Fragment that binds its Moxy presenters through an MvpDelegate. */
public class BaseFragment extends Fragment {

    private boolean isStateSaved;
    private MvpDelegate<? extends BaseFragment> mvpDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate restores its presenter bindings from savedInstanceState here, so this must
        // run before any onAttach.
        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reset on each start and on each resume: a state save earlier in the lifecycle no longer
        // counts once the fragment is visible again.
        isStateSaved = false;
        getMvpDelegate().onAttach();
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
        // Set before detaching, so that a later onDestroy treats a removal after this point as
        // possibly coming back and keeps the presenters.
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
    public void onDestroyView() {
        super.onDestroyView();
        getMvpDelegate().onDetach();
        getMvpDelegate().onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenters live on while the fragment is only recreated or kept in the back stack.
        if (requireActivity().isFinishing() || (isRemoving() && !isStateSaved)) {
            getMvpDelegate().onDestroy();
        }
    }

    public MvpDelegate getMvpDelegate() {
        // One delegate per fragment instance, made on first use and then shared by every lifecycle
        // call.
        if (mvpDelegate == null) mvpDelegate = new MvpDelegate<>(this);
        return mvpDelegate;
    }
}
