/*
 * Relays a purchase-flow result code to the listeners subscribed when it is published. As a Dagger
 * singleton, the same instance reaches every injector.
 */
package android.matchclub.ru.matchtv.interactor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Hands the result code of a purchase flow to every subscriber. */
@Singleton
public class PurchaseFlowInteractor {

    public interface Listener {
        void onPurchaseFlowResult(int code);
    }

    /**
     * Publishing walks a snapshot of this list, so a listener may unsubscribe during delivery.
     * Duplicates are kept, so a listener subscribed twice hears each code twice.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Inject
    public PurchaseFlowInteractor() {
    }

    public void subscribe(Listener listener) {
        listeners.add(listener);
    }

    public void unsubscribe(Listener listener) {
        listeners.remove(listener);
    }

    public void publishPurchaseFlowResult(int code) {
        for (Listener listener : listeners) listener.onPurchaseFlowResult(code);
    }
}
