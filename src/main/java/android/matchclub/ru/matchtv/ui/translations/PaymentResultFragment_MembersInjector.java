/*
 * Supplies PaymentResultFragment with its purchase interactor. injectMembers takes one instance
 * from the provider on each call and passes it to the static helper. The helper writes the
 * package-visible field directly, so this class must stay in the fragment's package.
 */
package android.matchclub.ru.matchtv.ui.translations;

import android.matchclub.ru.matchtv.interactor.PurchaseFlowInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PaymentResultFragment_MembersInjector implements MembersInjector<PaymentResultFragment> {
  private final Provider<PurchaseFlowInteractor> purchaseFlowInteractorProvider;

  public PaymentResultFragment_MembersInjector(
      Provider<PurchaseFlowInteractor> purchaseFlowInteractorProvider) {
    this.purchaseFlowInteractorProvider = purchaseFlowInteractorProvider;
  }

  public static MembersInjector<PaymentResultFragment> create(
      Provider<PurchaseFlowInteractor> purchaseFlowInteractorProvider) {
    return new PaymentResultFragment_MembersInjector(purchaseFlowInteractorProvider);
  }

  @Override
  public void injectMembers(PaymentResultFragment instance) {
    // get() is called on every injection, so the provider's scope decides whether fragments share
    // one interactor.
    injectPurchaseFlowInteractor(instance, purchaseFlowInteractorProvider.get());
  }

  public static void injectPurchaseFlowInteractor(
      PaymentResultFragment instance, PurchaseFlowInteractor purchaseFlowInteractor) {
    instance.purchaseFlowInteractor = purchaseFlowInteractor;
  }
}
