package android.matchclub.ru.matchtv.ui.activate;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

/** The presenter of an ActivateView; the screens here ask nothing of it. */
@InjectViewState
public class ActivatePresenter extends MvpPresenter<ActivateView> {
}
