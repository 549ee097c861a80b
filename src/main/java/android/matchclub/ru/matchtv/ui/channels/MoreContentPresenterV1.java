/*
 * Drives a shelf screen and passes each result or error on to MoreContentV1View. It fetches the
 * shelf's title, pages through the shelf's items and checks a pay-per-view event. shelfId, type
 * and page hold the current shelf between calls, so loadShelveData must run before
 * loadShelveDataNext or closeFlow. The ApiService is injected from the app component in the
 * constructor.
 */
package android.matchclub.ru.matchtv.ui.channels;

import android.matchclub.ru.matchtv.App;
import android.matchclub.ru.matchtv.rest.ApiCallback;
import android.matchclub.ru.matchtv.rest.ApiService;
import android.matchclub.ru.matchtv.rest.model.CheckResultV5;
import android.matchclub.ru.matchtv.rest.model.ErrorItem;
import android.matchclub.ru.matchtv.rest.model.shelves.ShelveData;
import android.matchclub.ru.matchtv.rest.model.shelves.ShelveDataResponse;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

import javax.inject.Inject;

/** Loads a shelf's title and its items page by page, and checks pay-per-view events. */
@InjectViewState
public class MoreContentPresenterV1 extends MvpPresenter<MoreContentV1View> {

    @Inject
    ApiService api;

    /**
     * Remembered so that next pages and the reload after a purchase ask for the shelf loaded last.
     * type is kept only to pass back into loadShelveData.
     */
    private int shelfId;
    private String type;
    private int page;

    public MoreContentPresenterV1() {
        App.getAppComponent().inject(this);
    }

    public void getShelves(int id) {
        api.getShelf(id).enqueue(new ApiCallback<ShelveData.Data>() {
            @Override
            public void onSuccess(ShelveData.Data shelf) {
                getViewState().setTitle(shelf.title);
            }

            @Override
            public void onError(ErrorItem error) {
                getViewState().onLoadShelvesError(error);
            }
        });
    }

    /** The first page of shelf id; reload replaces what the grid shows. */
    public void loadShelveData(int id, String type, boolean reload) {
        shelfId = id;
        this.type = type;
        // Starts again at page 0; loadShelveDataNext then asks for 1, 2 and so on.
        page = 0;
        loadPage(reload);
    }

    /** The next page of the same shelf. */
    public void loadShelveDataNext() {
        // The counter moves on before the request and is not stepped back on error. After page 2
        // fails, the next call asks for page 3.
        page++;
        loadPage(false);
    }

    private void loadPage(boolean reload) {
        // Each page goes straight to the view together with reload; the view decides whether to
        // append the page or replace what it shows.
        api.getShelveData(shelfId, page).enqueue(new ApiCallback<ShelveDataResponse>() {
            @Override
            public void onSuccess(ShelveDataResponse response) {
                getViewState().onLoadDataShelve(response, reload);
            }

            @Override
            public void onError(ErrorItem error) {
                getViewState().onError(error);
            }
        });
    }

    public void checkPPV(int id) {
        api.checkPPV(id).enqueue(new ApiCallback<CheckResultV5>() {
            @Override
            public void onSuccess(CheckResultV5 result) {
                // A plain check carries no purchase, so the second argument is null.
                getViewState().onCheckPPV(result, null);
            }

            @Override
            public void onError(ErrorItem error) {
                getViewState().onCheckPPVError(error);
            }
        });
    }

    /** After a purchase flow ends, the shelf is loaded anew from its first page. */
    public void closeFlow() {
        // reload is true, so the view drops the pages it shows in favour of the new first page.
        loadShelveData(shelfId, type, true);
    }
}
