package org.fenromex.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.ArticleStorage
import core.FragmentHistoryBinding
import app.core.GisIdChecker
import app.core.ImageUtils
import app.core.PaidFinesAdapter
import core.PaidHistoryViewModel
import app.core.ResourceUtils
import app.core.StringUtils
import app.core.TechWorksFragment
import org.fenromex.R
import org.fenromex.data.items.HistoryFinesInfo
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.activity.BrowserActivity
import org.fenromex.utils.rest.FinesApiRetrofit
import org.fenromex.utils.rest.HttpHelper
import org.fenromex.utils.rest.RphApi

/**
 * Фрагмент с историей оплат
 */
class FragmentHistory : TechWorksFragment() {

    //ссылка на привязку
    private var _binding: FragmentHistoryBinding? = null

    //привязка в ненулевой форме
    private val binding
        get() = _binding!!

    //информация об оплаченных штрафах
    private var historyFinesInfo: HistoryFinesInfo? = null

    //показываем ошибку
    private var showMistake = false

    //список оплаченных штрафов
    private lateinit var paidFinesAdapter: PaidFinesAdapter

    //принудительно загружать данные из сети
    private var forceRefresh = false

    //помощник для работы с файлами оплаты
    private val payFileHelper by lazy {
        // Resolved on first access, so the context in use at that moment is captured.
        GisIdChecker.getInstance(context)
    }

    //вью модель с историей оплат
    private val paidHistoryViewModel by lazy {
        ViewModelProvider(this)[PaidHistoryViewModel::class.java]
    }

    //идентификатор клиента
    private var deviceId = ""

    /**
     * Обработчик события о недоступности сервера
     */
    override fun onServiceUnavailable() {
        // Shows a pending error, the cached history or starts a load. The tech-works screen is
        // never shown from this path.
        showCachedOrLoad()
    }

    /**
     * Обработчик события о доступности сервера
     */
    override fun onServiceAvailable() {
        // Every other state is hidden before the tech-works container is shown, so only one layout
        // is visible at a time.
        binding.loadingLayout.loadingOfferLayout.visibility = LinearLayout.GONE
        binding.emptyLayout.visibility = LinearLayout.GONE
        binding.mistakeLayout.mistakeContainer.visibility = LinearLayout.GONE
        binding.finesList.visibility = LinearLayout.GONE

        binding.techWorksLayout.techWorksContainer.visibility = LinearLayout.VISIBLE
        showTechWorks()
    }

    /**
     * Загрузка истории оплат штрафов с сервера
     */
    private fun loadHistory() {
        // Показываем состояние загрузки
        showLoading()
        // An empty short id sends the request to a background thread, which obtains the id and
        // saves it. Later loads then take the stored-id branch.
        deviceId = ImageUtils.getShortDeviceId(context)
        //ищем идентификатор в сохраненных настройках
        if (StringUtils.isEmpty(deviceId)) {
            // не нашли идентификатор, бросаем запрос в отдельном потоке
            Thread { loadHistoryInBackground() }.start()
        } else {
            //загружаем информацию о штрафах и помещаем ее в LiveData
            paidHistoryViewModel.loadHistory(deviceId, forceRefresh)
        }
    }

    /**
     * Загрузка истории в фоновом потоке
     */
    private fun loadHistoryInBackground() {
        // Only HttpHelper.RequestException becomes the error screen. Other exceptions are not
        // caught on this thread.
        try {
            // If fetching the id fails, nothing is saved and the view model is not asked to load.
            loadHistoryFinesInfo()
        } catch (e: HttpHelper.RequestException) {
            handleLoadError()
        }
    }

    /**
     * Загрузка списка оплаченных штрафов
     */
    private fun loadHistoryFinesInfo() {
        //Построить сокращенный идентификатор связанный с устройством для привязки
        //устройства с которого оплачиваются штрафы
        deviceId = RphApi.getShortIdOrMakeException(context)

        //Сохранить сокращенный идентификатор в настройках
        FinesApiRetrofit.saveShortDeviceId(context, deviceId, false)

        //загружаем информацию о штрафах и помещаем ее в LiveData
        paidHistoryViewModel.loadHistory(deviceId, forceRefresh)
    }

    /**
     * Вывод сообщения об отсутствии истории
     */
    private fun showEmptyState() {
        binding.emptyText.text = getString(R.string.PaymentHistoryEmpty_Text)
        binding.emptyLayout.visibility = LinearLayout.VISIBLE

        binding.mistakeLayout.mistakeContainer.visibility = LinearLayout.GONE
        binding.finesList.visibility = LinearLayout.GONE
        binding.loadingLayout.loadingOfferLayout.visibility = LinearLayout.GONE
    }

    /**
     * Вывод информации об оплаченных штрафах
     */
    private fun showFines(d: HistoryFinesInfo?) {
        // Replaces the whole data set, so every row is redrawn.
        paidFinesAdapter.history = d
        paidFinesAdapter.notifyDataSetChanged()

        binding.finesList.visibility = LinearLayout.VISIBLE

        binding.mistakeLayout.mistakeContainer.visibility = LinearLayout.GONE
        binding.emptyLayout.visibility = LinearLayout.GONE
        binding.loadingLayout.loadingOfferLayout.visibility = LinearLayout.GONE
    }

    /**
     * Отображение сообщения о загрузке
     */
    private fun showLoading() {
        binding.loadingLayout.loadingOfferLayout.visibility = LinearLayout.VISIBLE

        binding.emptyLayout.visibility = LinearLayout.GONE
        binding.mistakeLayout.mistakeContainer.visibility = LinearLayout.GONE
        binding.finesList.visibility = LinearLayout.GONE
    }

    /**
     * Отображение сообщения об ошибке сети
     */
    private fun showNetworkError() {
        binding.mistakeLayout.mistakeContainer.visibility = LinearLayout.VISIBLE
        if (ImageUtils.isPhone(context)) {
            binding.mistakeLayout.mistakeTitle.setText(R.string.NetworkMistakeTitle)
            binding.mistakeLayout.mistakeDescription.setText(R.string.NetworkMistakeDescCommon)
        } else {
            binding.mistakeLayout.mistakeTitle.setText(R.string.NetworkMistakeTitleNet)
            binding.mistakeLayout.mistakeDescription.setText(R.string.NetworkMistakeDescNet)
        }

        binding.finesList.visibility = LinearLayout.GONE
        binding.loadingLayout.loadingOfferLayout.visibility = LinearLayout.GONE
        binding.emptyLayout.visibility = LinearLayout.GONE
    }

    /**
     * Отображение сообщения об ошибке сети в UI потоке
     */
    private fun handleLoadError() {
        showMistake = true
        // Can be called from the background thread, so the view changes are posted to the UI
        // thread. The flag is set first so that a saved state restores the error.
        _binding?.mistakeLayout?.mistakeContainer?.post { if (_binding != null) showNetworkError() }
    }

    /**
     * Отобразить ранее загруженную история или запустить загрузку
     */
    private fun showCachedOrLoad() {
        // A pending error takes priority over cached data. Cached data with an empty list shows
        // the empty state without any network request.
        if (showMistake) {
            handleLoadError()
        } else if (historyFinesInfo != null && historyFinesInfo!!.fines != null) {
            if (historyFinesInfo!!.fines!!.isNotEmpty()) {
                showFines(historyFinesInfo)
            } else {
                showEmptyState()
            }
        } else {
            loadHistory()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reported only on first creation, not when the fragment is restored after recreation.
        if (savedInstanceState == null) {
            //экран, с которого был открыт фрагмент
            val from = arguments?.getString("from", "undefined")
            ArticleStorage.reportPaymentHistory(from)
        }
        // Restoring the cache and the error flag lets showCachedOrLoad skip the network after
        // recreation.
        if (savedInstanceState != null) {
            historyFinesInfo = ResourceUtils.getParcelable(
                savedInstanceState,
                "history_fine_info",
                HistoryFinesInfo::class.java
            )
            showMistake = savedInstanceState.getBoolean("show_mistake", false)
        }
        //подписываемся на информацию об оплаченных штрафах
        paidHistoryViewModel.getHistoryData().observe(
            this,
            FunctionObserver<HistoryFinesInfo?> {
                // A null result, a null list or any status other than "ok" counts as a load
                // failure. This check runs before the isAdded check.
                if (it == null || it.fines == null || it.status != "ok") {
                    handleLoadError()
                    return@FunctionObserver
                }
                if (isAdded) {
                    //выводим список штрафов на экран или сообщение об отсутствии данных
                    if (it.fines?.isNotEmpty() == true) {
                        showFines(it)
                    } else {
                        showEmptyState()
                    }
                    //кэшируем только списки меньше 250 штрафов
                    if ((it.fines?.size ?: 0) < 250) {
                        historyFinesInfo = it
                    }
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHistoryBinding.inflate(inflater, container, false)
        //Показать лоадер в начале работы фрагмента
        AnimationActivity.showLoading(requireActivity(), binding.loadingLayout.loadingOfferLayout, getString(R.string.PaymentLoading))
        //создаём адаптер списка оплаченных штрафов
        paidFinesAdapter = PaidFinesAdapter(requireActivity(), HistoryFinesInfo(), payFileHelper)
        binding.finesList.layoutManager = LinearLayoutManager(context)
        binding.finesList.adapter = paidFinesAdapter
        // After a retry, forceRefresh stays true for every later load made by this fragment
        // instance.
        binding.mistakeLayout.retryButton.setOnClickListener {
            showMistake = false
            forceRefresh = true
            showLoading()
            resetState()
        }
        // Отрисовываем состояния компонентов
        showLoading()
        dispatchState()
        binding.paymentsInfoButton.setOnClickListener { BrowserActivity.openGuaranteePage(activity, "История оплат") }

        return binding.root

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this point the binding getter throws, so any code that touches views must run only
        // while the view exists.
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Released on every pause. The lazy instance itself is kept and reused after resume.
        payFileHelper.release()
    }

    /**
     * Сохранение данных об оплаченных штрафах в bundle
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Can be null. In that case restoring yields null and the history is loaded again.
        outState.putParcelable("history_fine_info", historyFinesInfo)
        outState.putBoolean("show_mistake", showMistake)
    }

    companion object

}
