package android.matchclub.ru.matchtv.adapters;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

/** A paginated list of videos whose card presenter is picked for each item. */
public class VideoAdapterV1 extends PaginationAdapterV2 {

    public interface PresenterPicker {
        Presenter getPresenter(Object item);
    }

    public VideoAdapterV1(Context context, PresenterPicker picker, String source) {
        setPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                return picker.getPresenter(item);
            }
        });
    }
}
