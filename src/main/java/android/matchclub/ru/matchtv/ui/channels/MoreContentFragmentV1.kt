/*
 * Shows one shelf as a four-column Leanback grid, using the id and type passed in as arguments,
 * and pages its items through MoreContentPresenterV1. loadData asks the presenter for the first
 * page, and the presenter answers through onLoadDataShelve, which fills the adapter and adds a
 * load-next card when a page is full. A click routes on the ShelveData type: vitrina items open
 * the vitrina player, video items open the PPV player, and ppv items go through login, a presenter
 * check and then playback or purchase. Three result launchers, registered in onCreate, bring back
 * results from activation, payment and the player. The player result swaps id and type and reloads
 * the grid, while last_selection, first_load and last_strategy carry focus state between these
 * callbacks.
 */
package android.matchclub.ru.matchtv.ui.channels

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.matchclub.ru.matchtv.App
import android.matchclub.ru.matchtv.R
import android.matchclub.ru.matchtv.adapters.Option
import android.matchclub.ru.matchtv.adapters.PaginationAdapterV2
import android.matchclub.ru.matchtv.adapters.VideoAdapterV1
import android.matchclub.ru.matchtv.moxy.MvpGridFragmentEx
import android.matchclub.ru.matchtv.preferences.PreferenceHelper
import android.matchclub.ru.matchtv.rest.model.CheckResultV5
import android.matchclub.ru.matchtv.rest.model.ErrorItem
import android.matchclub.ru.matchtv.rest.model.More
import android.matchclub.ru.matchtv.rest.model.OnAirSchedule
import android.matchclub.ru.matchtv.rest.model.ProductSubscribe
import android.matchclub.ru.matchtv.rest.model.offers.ProductSubscribeResponse
import android.matchclub.ru.matchtv.rest.model.shelves.ShelveData
import android.matchclub.ru.matchtv.rest.model.shelves.ShelveDataResponse
import android.matchclub.ru.matchtv.rest.model.vitrina.VitrinaItem
import android.matchclub.ru.matchtv.ui.activate.ActivateActivity
import android.matchclub.ru.matchtv.ui.cards.presenters.base.EmptyMarginLinePresenter
import android.matchclub.ru.matchtv.ui.cards.presenters.base.MorePresenterSmallV4
import android.matchclub.ru.matchtv.ui.cards.presenters.channel.VideoSmallV3Presenter
import android.matchclub.ru.matchtv.ui.playerV1.PlaybackVitrinaActivity
import android.matchclub.ru.matchtv.ui.playerV2.player_ppv.PlaybackPPVActivityV2
import android.matchclub.ru.matchtv.ui.variant_purchase.VariantProducts
import android.matchclub.ru.matchtv.utils.DateUtilsEx
import android.matchclub.ru.matchtv.widgets.BackgroundManagerHelperV1
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.leanback.widget.BrowseFrameLayout
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.VerticalGridPresenter
import androidx.lifecycle.lifecycleScope

import com.arellomobile.mvp.presenter.InjectPresenter
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements MoreContentV1View so the presenter can push pages, ppv checks, errors and the title
 * back into this fragment.
 */
class MoreContentFragmentV1 : MvpGridFragmentEx(), MoreContentV1View {
    @InjectPresenter
    @JvmField
    var mPresenter: MoreContentPresenterV1? = null
    private var backgroundManager: BackgroundManagerHelperV1? = null
    private var mAdapter: PaginationAdapterV2? = null
    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment. It is used only to debounce backgroundRunnable.
     */
    private val backgroundHandler = Handler()
    private var backgroundRunnable: Runnable? = null
    /**
     * Last item that was clicked or selected. backgroundRunnable checks it for null.
     */
    private var vitem: Any? = null
    /**
     * VitrinaItem entries gathered from every page loaded so far. A vitrina click searches it by
     * id.
     */
    var vitrina: ArrayList<VitrinaItem>? = null
    /**
     * Event from the latest onCheckPPV. The activate and pay callbacks play it when they get a
     * matching result code.
     */
    private var ppv_item: OnAirSchedule? = null
    /**
     * ShelveData of the last ppv card clicked while logged in. It is handed to the purchase
     * screen.
     */
    private var ppv_data: ShelveData? = null
    var text: TextView? = null
    private var title: String? = null
    private var sub_title: String? = null
    /**
     * Shelf type and id start from the arguments and are replaced when the player returns a
     * positive result code.
     */
    private var type: String = ""
    private var id = 0
    private var GAID: String? = null
    /**
     * True until a page arrives, at which point the selection jumps to 0 once. The player callback
     * sets it back to true.
     */
    private var first_load: Boolean = true
    /**
     * Grid position of the latest selection. It is restored on resume, when the fragment becomes
     * visible, on focus down and after code 6.
     */
    private var last_selection = 0

    @Inject
    lateinit var preferences: PreferenceHelper

    /**
     * All three launchers are assigned in onCreate, because registerForActivityResult must be
     * called before the fragment is started.
     */
    private lateinit var resultLauncherActivate: ActivityResultLauncher<Intent>
    private lateinit var resultLauncherPay: ActivityResultLauncher<Intent>
    private lateinit var resultLauncherPlayer: ActivityResultLauncher<Intent>


    /**
     * Result code of the latest activate or pay result. A value of 6 makes the next non-empty page
     * restore last_selection once, and the value is then reset to 0.
     */
    private var last_strategy = 0
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Each attach creates a new manager that releases itself on stop. It starts with no
        // background.
        backgroundManager = BackgroundManagerHelperV1(activity)
        backgroundManager!!.setAutoReleaseOnStop(true)
        backgroundManager!!.clearBackground()
    }

    override fun onDetach() {
        super.onDetach()
        Log.d(TAG, "backgroundManager.release();")
        backgroundManager!!.clearBackground()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so preferences is set before anything else reads
        // it.
        App.getAppComponent().inject(this)
        super.onCreate(savedInstanceState)
        // requireArguments throws when no bundle was set, so the fragment has to come from
        // getNewInstance. Missing keys fall back to "" or 0.
        title = requireArguments().getString(TITLE, "")
        sub_title = requireArguments().getString(SUB_TITLE, "")
        id = requireArguments().getInt(ID, 0)
        type = requireArguments().getString(TYPE, "")
        Log.d(TAG, "onCreate savedInstanceState = $savedInstanceState")
        // GAID stays null until this coroutine finishes, or for good when Play services is
        // unavailable. A vitrina click made before then passes null to the player.
        lifecycleScope.launch {
            getAdvertisingId(requireContext())?.also {
                GAID = it.id
                Log.d("ChannelsFragmentV3", "GAID = $GAID")
            }
        }
        backgroundRunnable = Runnable {
            if (activity != null && vitem != null && backgroundManager != null) {
                userVisibleHint
            }
        }
        // Stores the result code in last_strategy. Codes 3 and 4 show progress and, if a ppv check
        // has already set ppv_item, play it after 100 ms. Codes 5 and 6 only show progress, and
        // any other code does nothing.
        resultLauncherActivate =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
                ActivityResultCallback { result ->
                    last_strategy = result.resultCode
                    Log.d(TAG, "resultLauncherActivate = $last_strategy")
                    when (result.resultCode) {
                        3 -> {
                            showProgress()
                            ppv_item?.let {
                                Handler().postDelayed({
                                    playback(
                                        it,
                                        it.id.toLong(),
                                        resultLauncherPlayer
                                    )
                                }, 100)
                            }
                        }
                        4 -> {
                            showProgress()
                            ppv_item?.let {
                                Handler().postDelayed({
                                    playback(
                                        it,
                                        it.id.toLong(),
                                        resultLauncherPlayer
                                    )
                                }, 100)
                            }
                        }
                        5 -> {
                            showProgress()
                        }
                        6 -> {
                            showProgress()
                        }
                    }
                })

        // Code 14 asks the presenter to close the flow after 700 ms. Codes 8 and 9 play ppv_item
        // after 100 ms, and other codes are ignored. last_strategy keeps the code either way.
        resultLauncherPay =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
                ActivityResultCallback { result ->
                    last_strategy = result.resultCode
                    Log.d(TAG, "resultLauncherPay = $last_strategy")
                    when (result.resultCode) {
                        14 -> {
                            Handler().postDelayed({ mPresenter!!.closeFlow() }, 700)
                        }
                        8 -> {
                            ppv_item?.let {
                                Handler().postDelayed({
                                    playback(it, it.id.toLong(), resultLauncherPlayer)
                                }, 100)
                            }
                        }
                        9 -> {
                            ppv_item?.let {
                                Handler().postDelayed({
                                    playback(it, it.id.toLong(), resultLauncherPlayer)
                                }, 100)
                            }
                        }
                    }
                })

        resultLauncherPlayer =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
                ActivityResultCallback { result ->
                    //при возврате с плеера
                    Log.d(TAG, "resultLauncherPlayer = " + result.resultCode)
                    Log.d(TAG, "resultLauncherPlayer type = $type")
                    // A positive code is taken as the next shelf id. For example, code 42 with a
                    // "type" extra of "video" sets id to 42 and type to "video", then reloads the
                    // grid from page one. Zero and negative codes, which include RESULT_CANCELED
                    // and RESULT_OK, leave the grid as it is. The "type" extra is asserted
                    // non-null.
                    if (result.resultCode > 0) {
                        id = result.resultCode
                        type = result.data?.getStringExtra("type")!!
                        first_load = true
                        // The adapter is cleared here because loadData asks for the page with
                        // reload set to false.
                        mAdapter!!.clear()
                        loadData()
                    }
                })

        // Runs in onCreate, so the grid adapter and the listeners exist before the view is
        // inflated.
        setupAdapter()

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // super inflates the layout returned by getLayoutResourceId. The retry button, title and
        // back button are looked up in that layout.
        val v = super.onCreateView(inflater, container, savedInstanceState)
        val retryBtn = v!!.findViewById<Button>(R.id.btnRetry)
        text = v.findViewById(R.id.title)
        Log.d(TAG, "title = $title")
        // Retry hides the error from onError and requests the first page again.
        retryBtn.setOnClickListener {
            hideError()
            showProgress()
            loadData()
        }
        v.findViewById<Button>(R.id.back).setOnClickListener { close() }
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.d(TAG, "onActivityCreated savedInstanceState = $savedInstanceState")
        // The first load and the focus wiring run here because focuschange needs the inflated
        // view.
        loadData()
        focuschange()
    }

    override fun getLayoutResourceId(): Int = R.layout.fragment_rows_all_v1

    private fun setupAdapter() {
        // Small zoom on focus. The second argument turns the focus dimmer off.
        val gridPresenter = VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_XSMALL, false)
        gridPresenter.numberOfColumns = 4
        gridPresenter.setShadowEnabled(false)
        gridPresenter.setKeepChildForeground(true)
        val pVideo = VideoSmallV3Presenter()
        val pEmpty = EmptyMarginLinePresenter()
        val pMore = MorePresenterSmallV4()
        // A separate instance of the same presenter class used for More cards.
        val pOption = MorePresenterSmallV4()
        // Every ShelveData uses the small video card whatever its type. An EMPTY option and unknown
        // objects use the empty margin presenter.
        mAdapter = VideoAdapterV1(context, { obj: Any? ->
            when (obj) {
                is ShelveData -> {
                    when (obj.type) {
                        "video" -> pVideo
                        "ppv" -> pVideo
                        else -> pVideo
                    }
                }
                is Option -> {
                    if (obj.type == Option.EMPTY) pEmpty
                    else pOption
                }
                is More -> pMore
                else -> pEmpty
            }
        }, "")
        setGridPresenter(gridPresenter)
        adapter = mAdapter
        setOnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
            Log.d(TAG, "click " + item)
            // Only ShelveData and Option clicks do anything. The "channel" type and unknown types
            // are ignored.
            vitem = item
            if (item is ShelveData) {
                val data: ShelveData = item
                when (data.type) {
                    "channel" -> {
                    }
                    "vitrina" -> {
                        var v: VitrinaItem? = null
                        vitrina?.also {
                            // first{} needs an item with the clicked id in the vitrina list saved
                            // from the pages loaded so far.
                            v = it.first {
                                it?.id == data.data.id
                            }
                        }

                        // When several clients are named "vitrina_android", the last one's link
                        // wins. If none is, the player starts with an empty link.
                        v?.also {
                            var link = ""
                            it.clients?.forEach {
                                if (it.name == "vitrina_android")
                                    link = it.link
                            }
                            PlaybackVitrinaActivity.startVideo(activity, link, data.data.id, GAID)
                        }
                    }
                    "ppv" -> {

                        // Without a login the activation screen opens and ppv_data stays unset, so
                        // the user has to click the card again after logging in to run the check.
                        if (!preferences.isLogin)
                            ActivateActivity.startEx(activity, 8, resultLauncherActivate)
                        else {
                            ppv_data = data
                            showProgress()
                            // The presenter answers with onCheckPPV or onCheckPPVError, and both
                            // of them hide the progress.
                            mPresenter?.checkPPV(data.data.id)
                        }

                    }
                    "video" -> {
                        // The current shelf id is passed along with the player launcher, and a
                        // positive code from that launcher reloads the grid for a new shelf.
                        PlaybackPPVActivityV2.playVideo(
                            activity,
                            data.data.id.toString(),
                            id,
                            resultLauncherPlayer
                        )
                    }
                    else -> {
                    }
                }
            }
            if (item is Option) {

                // A LOAD_NEXT option fetches the next page in place. Any other option reloads from
                // the start.
                if (item.type == Option.LOAD_NEXT) {
                    showProgress()
                    // The load-next card is removed before the request so it is not shown while
                    // the page loads. onLoadDataShelve adds it back if the page is full.
                    mAdapter?.removeLoadNextCard()
                    mPresenter?.loadShelveDataNext()
                } else {
                    showProgress()
                    loadData()
                }
            }
        }
        onItemViewSelectedListener =
            OnItemViewSelectedListener { itemViewHolder, item, rowViewHolder, row ->
                vitem = item
                // Selection is debounced. Every change drops all pending messages on
                // backgroundHandler and posts backgroundRunnable again after 200 ms, so during fast
                // scrolling only the last selection reaches backgroundRunnable.
                backgroundHandler.removeCallbacksAndMessages(null)
                backgroundHandler.postDelayed(backgroundRunnable!!, 200)

                // Reads the grid's position at the moment of selection, so the last one selected
                // is the one that gets restored.
                last_selection = selectedPosition
            }
    }

    /**
     * Requests the shelves and then the page for the current id and type, with reload set to
     * false. Callers that want an empty grid first clear the adapter themselves.
     */
    private fun loadData() {
        showProgress()
        mPresenter?.getShelves(id)
        mPresenter?.loadShelveData(id, type, false)
    }

    override fun onResume() {
        super.onResume()
        // The root view takes focus, and the saved selection is restored on a 100 ms post instead
        // of at once.
        requireView().requestFocus()
        Log.d(TAG, "last_selection = $last_selection")
        Handler().postDelayed({ setSelectedPosition(last_selection) }, 100)
        Log.d(TAG, "onResume")
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * When the fragment becomes visible it reposts backgroundRunnable and restores last_selection,
     * both after 100 ms.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.d(TAG, "setUserVisibleHint isVisibleToUser = $isVisibleToUser")
        Log.d(TAG, "setUserVisibleHint last_selection = $last_selection")
        if (isVisibleToUser) {
            backgroundHandler.removeCallbacksAndMessages(null)
            backgroundHandler.postDelayed(backgroundRunnable!!, 100)
            Handler().postDelayed({ setSelectedPosition(last_selection) }, 100)

        }
    }


    /**
     * Returns false when there is no active network or when the lookup throws a
     * NullPointerException.
     */
    private fun isOnline(context: Context): Boolean {
        return try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = connectivityManager.activeNetworkInfo
            netInfo != null && netInfo.isConnected
        } catch (e: NullPointerException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Empties the grid and shows the error view. That view's retry button is wired in
     * onCreateView.
     */
    override fun onError(error: ErrorItem?) {
        mAdapter!!.clear()
        hideProgress()
        showError("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u0441\u043f\u0438\u0441\u043e\u043a")
    }

    override fun onLoadShelvesError(error: ErrorItem) {

    }

    override fun onLoadDataShelve(response: ShelveDataResponse, reload: Boolean) {
        // The load-next card is removed first, so there is at most one, and it only comes back at
        // the end of this method.
        mAdapter!!.removeLoadNextCard()
        // An empty page clears the grid only on a reload, so an empty next page keeps the items
        // already loaded. With nothing left, it shows the empty card and clears the background.
        if (response.result.isEmpty()) {
            if (reload) mAdapter!!.clear()
            if (mAdapter!!.size() <= 0) {
                mAdapter!!.showEmptyCard("\u0422\u0440\u0430\u043d\u0441\u043b\u044f\u0446\u0438\u0439 \u043d\u0435\u0442", "")
                backgroundManager!!.clearBackground()
            }
        } else {
            // A next page adds its vitrina items to those of the pages already shown.
            if (response.vitrina != null) vitrina =
                if (reload || mAdapter!!.size() == 0) response.vitrina.result
                else ArrayList(vitrina.orEmpty() + response.vitrina.result)
            mAdapter!!.removeEmptyCard()

            if (reload) {
                mAdapter!!.clear()
            }
            // A page of 50 or more items counts as full. For example, 50 items gives end = false
            // and adds a load-next card, while 37 items gives end = true and adds none.
            val end = response.result.size < 50
            Log.d("MoreContentFragment", "onLoadData end = $end")
            mAdapter!!.addAllItems(response.result)
            if (!end)
                mAdapter!!.showLoadNextCard()

            // Only a preceding result code 6 triggers this quick restore, and resetting the value
            // to 0 limits it to one page.
            if (last_strategy == 6) {
                Handler().postDelayed({ setSelectedPositionFast(last_selection) }, 60)
                last_strategy = 0
            }
        }
        // Runs even for an empty page, so the first response of any load moves the selection to
        // position 0.
        if (first_load) {
            Handler().postDelayed({ setSelectedPosition(0) }, 100)
            first_load = false
        }
        hideProgress()

    }

    /**
     * A null result only hides the progress. Otherwise the event is stored, and it is played when
     * it is free or already purchased. In every other case the purchase flow opens with type 0.
     * The event is asserted non-null.
     */
    override fun onCheckPPV(result: CheckResultV5?, purchased: ProductSubscribeResponse?) {
        hideProgress()
        result?.let {
            ppv_item = it.result.event
            if (it.result.event!!.isFree) {
                playback(it.result.event, ppv_item!!.id.toLong(), resultLauncherPlayer)
            } else if (it.result.purchased) {
                playback(it.result.event, ppv_item!!.id.toLong(), resultLauncherPlayer)
            } else {
                purchasePPV(it.result.event, 0)
            }
        }
    }

    override fun onCheckPPVError(error: ErrorItem?) {
        // The toast shows the error message, which may be null when the error or its message is
        // null.
        Toast.makeText(activity, error?.message, Toast.LENGTH_SHORT).show()
        hideProgress()
    }


    /**
     * The title view is found in onCreateView, so a title set before then is dropped.
     */
    override fun setTitle(title: String?) {
        text?.let { it.text = title }
    }


    /**
     * Every call in this fragment passes resultLauncherPlayer, so the playPPV1 branch is the one
     * that runs here. A null item shows a toast and nothing is played.
     */
    private fun playback(
        item: OnAirSchedule?,
        id: Long,
        resultLauncher: ActivityResultLauncher<Intent>?
    ) {
        Log.d("ChannelsFragmentV3", "playback ppv")
        if (item == null) Toast.makeText(
            activity,
            "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0432\u043e\u0441\u043f\u0440\u043e\u0438\u0437\u0432\u0435\u0441\u0442\u0438 \u0432\u0438\u0434\u0435\u043e",
            Toast.LENGTH_LONG
        ).show()
        else {
            // Server time is used when the event carries it; otherwise the device clock is used.
            // Start and end come from dt_start and dt_finish.
            var time = System.currentTimeMillis()

            item.apply {
                if (server_time != null) time = DateUtilsEx.getCorrectDateInMillis(server_time)
                val startDate: Long = DateUtilsEx.getCorrectDateInMillis(dt_start)
                val endDate: Long = DateUtilsEx.getCorrectDateInMillis(dt_finish)
                // An empty subtitle is left out. For example, title "Match" with pgText "12+"
                // gives "Match 12+", and with subtitle "Final" it gives "Match Final 12+".
                val description =
                    if (TextUtils.isEmpty(subtitle)) title + " " + pgText else title + " " + subtitle + " " + pgText
                if (resultLauncher == null)
                    PlaybackPPVActivityV2.playPPV(
                        activity, id,
                        if (item.channel != null) item.channel.title else "", description, startDate, endDate, time
                    )
                else
                    PlaybackPPVActivityV2.playPPV1(
                        activity, id,
                        if (item.channel != null) item.channel.title else "",
                        description, startDate, endDate, time, id.toInt(), resultLauncher
                    )
            }
        }
    }

    /**
     * The Int type parameter hides the String field type, and this value is what reaches startPPV.
     */
    private fun purchasePPV(item: OnAirSchedule, type: Int) {

        Log.d("MoreContentFragment", "item.getPpv_offer() = " + item.ppv_offer)
        Log.d("MoreContentFragment", "item.getProducts() = " + item.products)
        // A toast is shown only when offer, ppv_offer and products are all null.
        if (item.offer == null && item.ppv_offer == null && item.products == null) {
            Toast.makeText(
                activity,
                "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0438\u043d\u0438\u0446\u0438\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u043f\u043e\u043a\u0443\u043f\u043a\u0443",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            val products: List<ProductSubscribe>? = item.products
            // Collects the product ids in list order. A null or empty product list gives no ids.
            val pids = ArrayList<Int>()
            if (products != null && !products.isEmpty()) {
                for (iproduct in products.indices) {
                    val productSubscribe: ProductSubscribe = products[iproduct]
                    pids.add(productSubscribe.id)
                }
            }
            var id_product = -1
            var amount_product = -1
            var type_product = -1
            var name_product = ""
            // When both offers are present, offer is read second and overwrites the ppv_offer
            // values. With neither present, the id, amount and type stay -1 and the name stays "".
            if (item.ppv_offer != null) {
                id_product = item.get_id()
                amount_product = item.ppv_offer.amount
                name_product = item.ppv_offer.name
                type_product = item.ppv_offer.id
            }
            if (item.offer != null) {
                id_product = item.id
                amount_product = item.offer.amount
                name_product = item.offer.name
                type_product = item.offer.id
            }
            // A missing image or an empty url becomes "".
            val image: String? = if (item.image != null && !TextUtils.isEmpty(item.image!!.url)) {
                item.image!!.url
            } else {
                ""
            }
            var time: Long = System.currentTimeMillis()
            if (item.server_time != null) {
                time = DateUtilsEx.getCorrectDateInMillis(
                    item.server_time
                )
            }
            var future = false
            val event_start: Long = DateUtilsEx.getCorrectDateInMillis(
                item.dt_start
            )
            // future is true only when the event starts after the reference time. For example, a
            // start 1000 ms after the server time makes it true, while an equal time leaves it
            // false.
            if (event_start > time) {
                future = true
            }
            Log.d("MoreContentFragment", "future = $future")
            // ppv_data is the pay-per-view item whose check this is, whatever is selected since.
            VariantProducts.startPPV(
                activity, resultLauncherPay, pids, id_product, type_product,
                amount_product, name_product, image, future, ppv_data, type
            )
        }
    }

    fun close() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        parentFragmentManager
            .beginTransaction()
            .remove(this)
            .commitAllowingStateLoss()
        val result = Bundle()
        result.putString("bundleKey", "result")
        // A listener registered on the parent FragmentManager for "close_more" receives this
        // bundle, with "bundleKey" set to "result".
        parentFragmentManager.setFragmentResult("close_more", result)

    }


    fun focuschange() {
        // Does nothing until the view exists, which is why it is called from onActivityCreated.
        if (view != null) {
            val back = requireView().findViewById<View>(R.id.back)
            val grid = requireView().findViewById<View>(R.id.rv_grid)
            val mBrowseFrame =
                requireView().findViewById<BrowseFrameLayout>(R.id.grid_frame)
            mBrowseFrame.setOnFocusSearchListener { focused: View?, direction: Int ->
                var root: View? = null
                Log.d(TAG, " setOnFocusSearchListener =$direction")
                Log.d(TAG, "View.FOCUS_UP = " + (direction == View.FOCUS_UP))
                Log.d(
                    TAG,
                    "View.FOCUS_DOWN = " + (direction == View.FOCUS_DOWN)
                )
                // Up moves focus to the back button. Down moves focus to the grid and reselects
                // last_selection. Any other direction returns null, and BrowseFrameLayout then
                // falls back to its normal focus search.
                when (direction) {
                    View.FOCUS_UP -> {
                        root = back
                    }
                    View.FOCUS_DOWN -> {
                        root = grid
                        setSelectedPosition(last_selection)
                    }
                }
                root
            }
        }
    }

    companion object {
        private const val TITLE = "title"
        private const val SUB_TITLE = "sub_title"
        private const val TYPE = "type"
        private const val ID = "id"
        const val TAG = "MoreContentFragmentV1"

        const val FOCUS_AFTER_DESCENDANTS = ViewGroup.FOCUS_AFTER_DESCENDANTS

        /**
         * Builds the argument bundle that onCreate reads. A null title or sub_title is read back
         * as "".
         */
        fun getNewInstance(
            type: String,
            title: String?,
            sub_title: String?,
            id: Int
        ): MoreContentFragmentV1 {
            val fragment = MoreContentFragmentV1()
            val args = Bundle()
            args.putString(TYPE, type)
            args.putString(TITLE, title)
            args.putString(SUB_TITLE, sub_title)
            args.putInt(ID, id)
            fragment.arguments = args
            return fragment
        }
    }

    suspend fun getAdvertisingId(context: Context): AdvertisingIdClient.Info? {
        // Only a SUCCESS status from Play services leads to a lookup. Any other status returns
        // null.
        return when (GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context)) {
            // getAdvertisingIdInfo blocks and may not be called on the main thread, so it runs on
            // the IO dispatcher.
            ConnectionResult.SUCCESS -> withContext(Dispatchers.IO) {
                AdvertisingIdClient.getAdvertisingIdInfo(context)
            }
            else -> null
        }
    }
}
