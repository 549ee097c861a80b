/*
 * Declares the app-wide singleton Dagger component. RestModule supplies the ApiService, and the
 * factory binds the Context that App passes in. Each inject method fills the @Inject fields of one
 * screen or presenter class, and Dagger matches it by the declared parameter type.
 */
package android.matchclub.ru.matchtv;

import android.content.Context;
import android.matchclub.ru.matchtv.rest.RestModule;
import android.matchclub.ru.matchtv.ui.activate.ActivateActivity;
import android.matchclub.ru.matchtv.ui.channels.MoreContentFragmentV1;
import android.matchclub.ru.matchtv.ui.channels.MoreContentPresenterV1;
import android.matchclub.ru.matchtv.ui.profile.dialog.DialogProductPresenter;
import android.matchclub.ru.matchtv.ui.purchase_state_dialog.PurchaseStateFragment;
import android.matchclub.ru.matchtv.ui.schedule.ScheduleFragmentV5;
import android.matchclub.ru.matchtv.ui.schedule.ScheduleRowPresenter;
import android.matchclub.ru.matchtv.ui.translations.PaymentResultFragment;
import android.matchclub.ru.matchtv.ui.variant_purchase.VariantProducts;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;

@Singleton
@Component(modules = RestModule.class)
public interface AppComponent {

    void inject(PaymentResultFragment fragment);

    void inject(VariantProducts activity);

    void inject(ScheduleFragmentV5 fragment);

    void inject(ScheduleRowPresenter presenter);

    void inject(ActivateActivity activity);

    void inject(MoreContentFragmentV1 fragment);

    void inject(MoreContentPresenterV1 presenter);

    void inject(PurchaseStateFragment fragment);

    void inject(DialogProductPresenter presenter);

    /**
     * App passes the Application itself, so the bound Context lives as long as the process. That
     * Context is what RestModule and PreferenceHelper receive.
     */
    @Component.Factory
    interface Factory {
        AppComponent create(@BindsInstance Context context);
    }
}
