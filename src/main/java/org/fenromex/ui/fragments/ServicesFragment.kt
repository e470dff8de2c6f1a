/*
 * Shows a grid of services made of two built-in entries (e_osago and minikasko) followed by
 * server-supplied items, with one extra header row at adapter position 0. onCreateView either
 * reuses the services AutoServiceHelper already holds or observes its LiveData and asks it for the
 * list. Either way, results pass through addServices and then updateUi. The adapter reads
 * serviceItems at position minus one. Known ids get a fixed icon and open a dedicated screen,
 * while other ids load their icon with Glide and open their url in BrowserActivity.
 */
package org.fenromex.ui.fragments

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import app.core.ArticleStorage as AnalyticsHelper
import app.core.ImageUtils as AppUtils
import app.core.AutoServiceChangedEvent as BubbleUpdateEvent
import androidx.lifecycle.Observer as DataObserver
import app.core.EventDispatcher
import com.bumptech.glide.request.RequestListener as GlideRequestListener
import com.bumptech.glide.request.target.Target as GlideTarget
import org.fenromex.ui.fragments.RestorableFragment
import common.StringHelper
import org.fenromex.R
import org.fenromex.data.AutoServicesAnswer
import org.fenromex.data.ServiceItem
import org.fenromex.ui.activity.ActivityAutocredit
import org.fenromex.ui.activity.ActivityInnList
import org.fenromex.ui.activity.ActivityMiniKasko
import org.fenromex.ui.activity.ActivityTravelling
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.activity.BrowserActivity
import org.fenromex.ui.activity.MainActivity
import org.fenromex.ui.activity.osago.ActivityOsagoLanding
import org.fenromex.utils.helper.AutoServiceHelper

class ServicesFragment : RequestFragment() {

	/**
	 * Made visible only by updateUi when serviceItems is empty; the error and loading branches of
	 * the observer hide it.
	 */
	lateinit var scrollEmpty: View
	lateinit var rvServices: RecyclerView

	lateinit var serviceAdapter: ServiceAdapter
	/**
	 * Backing list for ServiceAdapter, rebuilt in place by addServices, so the adapter always sees
	 * the same list instance.
	 */
	val serviceItems = ArrayList<ServiceItem>()
	lateinit var autoServiceHelper: AutoServiceHelper

	/**
	 * Called only after addServices; redraws the whole grid, toggles the empty view and hides the
	 * progress indicator.
	 */
	private fun updateUi() {
		serviceAdapter.notifyDataSetChanged()
		if (serviceItems.isNotEmpty()) {
			scrollEmpty.visibility = View.GONE
		} else {
			scrollEmpty.visibility = View.VISIBLE
		}
		hideProgress()
	}

	/**
	 * Rebuilds the list from scratch: the two built-in entries come first, then each server item
	 * not already present by ServiceItem.equals. Example: if the server returns [A, A, B] and the
	 * two A entries are equal, the result is [e_osago, minikasko, A, B].
	 */
	private fun addServices(list: ArrayList<ServiceItem>) {
		serviceItems.clear()

		//Добавляем из кода осаго и каско
		serviceItems.add(ServiceItem("e_osago", "", getString(R.string.AutoServicesOsago), ""))
		serviceItems.add(ServiceItem("minikasko", "", getString(R.string.AutoServicesMiniKasko), ""))

		//Добавляем элементы, полученные с сервера.
		//Проверяем дубли
		for (serviceItem in list) {
			if (!serviceItems.contains(serviceItem)) {
				serviceItems.add(serviceItem)
			}
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// The shown-services analytics event is sent only when restored is false.
		if (!restored) {
			AnalyticsHelper.reportServicesShown()
		}
		val v = inflater.inflate(R.layout.fragment_services, container, false)

		scrollEmpty = v.findViewById(R.id.scrollEmpty)

		initLoadingViews(v)

		AnimationActivity.showLoading(requireActivity(), loadingOfferLayout, getString(R.string.AutoServicesLoading))

		rvServices = v.findViewById(R.id.rvServices)

		serviceAdapter = ServiceAdapter()
		rvServices.adapter = serviceAdapter
		// The column count comes from the screen width and the card size resource, and the same
		// value goes to the span lookup so the header can fill a full row.
		val spanCount = AppUtils.getScreenWidthDp(requireActivity(), resources.getInteger(R.integer.AutoServiceCardSizeWithMargin))
		val layoutManager = GridLayoutManager(context, spanCount)
		layoutManager.spanSizeLookup = ServiceSpanSizeLookup(spanCount)

		rvServices.layoutManager = layoutManager

		autoServiceHelper = AutoServiceHelper.getInstance(requireContext()) as AutoServiceHelper

		// With no cached services, the fragment observes the LiveData and requests a load;
		// otherwise it fills the grid from the cached list right away.
		if (autoServiceHelper.services == null) {
			autoServiceHelper.getOrCreateServicesLiveData().observe(
					viewLifecycleOwner,
					object : DataObserver<AutoServicesAnswer> {

						override fun onChanged(t: AutoServicesAnswer) {
							handleAnswer(t)
						}

						fun handleAnswer(t: AutoServicesAnswer) {
							// Status 1 means a result, -1 shows t.error and 2 shows progress; any
							// other status is ignored. A result whose services list is null is
							// shown as an error.
							when (t.status) {
								1 -> {
									val serviceResponse = t.autoServiceResponse

									val services = serviceResponse?.services

									if (services != null) {
										addServices(services)
										updateUi()
									} else {
										showError(requireContext().getString(R.string.service_unavailable))
									}
								}
								-1 -> {
									showError(t.error)
									scrollEmpty.visibility = View.GONE

								}
								2 -> {
									showProgress()
									scrollEmpty.visibility = View.GONE
								}
							}
						}
					})

			// Requested after the observer is registered, so the answer reaches it. The observer
			// is bound to viewLifecycleOwner and stops receiving updates when the view is
			// destroyed.
			autoServiceHelper.getAutoServicesList(requireContext(), false)

		} else {
			addServices(autoServiceHelper.services!!)
			updateUi()
			serviceAdapter.notifyDataSetChanged()
		}

		// Flags are cleared before the event is posted, so listeners of BubbleUpdateEvent see the
		// cleared state.
		autoServiceHelper.clearBubbleFlags()
		EventDispatcher.getDefault().post(BubbleUpdateEvent())

		return v
	}

	/**
	 * Passes true, unlike the first load. The only observer here is registered in onCreateView
	 * when services was null at creation.
	 */
	override fun refreshServices() {
		autoServiceHelper.getAutoServicesList(requireContext(), true)
	}

	inner class ServiceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

		override fun getItemCount(): Int {
			// One extra slot for the header row at position 0.
			return serviceItems.size + 1
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			return when (viewType) {
				0 -> ServiceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_auto_services, parent, false))
				2 -> VpnWarningViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.vpn_warning, parent, false))
				else -> {
					// getItemViewType only returns 0 or 2, so this branch is reached only if those
					// two disagree.
					throw RuntimeException("Неизвестный холдер в списке сервисов")
				}
			}
		}

		override fun getItemViewType(position: Int): Int {
			// Position 0 is the header (type 2); every other position is a service card (type 0).
			return if (position == 0) 2 else 0
		}

		override fun onBindViewHolder(rawHolder: RecyclerView.ViewHolder, position: Int) {
			if (rawHolder is ServiceViewHolder) {
				val holder = rawHolder
				// Offset by one because of the header: position 1 shows serviceItems[0].
				val serviceItem = serviceItems[position - 1]
				holder.title.text = serviceItem.title

				// Known ids return early and skip the generic click handler and icon loading
				// below; travelling_insurance sets no icon in this method.
				if (serviceItem.id != null) {
					when (serviceItem.id) {
						"e_osago" -> {
							holder.icon.setImageResource(R.drawable.ic_osago_accent_svg)
							holder.layoutService.setOnClickListener { onOsagoClick(this@ServicesFragment, it) }
							return
						}
						"auto_credit" -> {
							holder.icon.setImageResource(R.drawable.car_loan)
							holder.layoutService.setOnClickListener { onAutocreditClick(this@ServicesFragment, it) }
							return
						}
						"nalogs" -> {
							holder.icon.setImageResource(R.drawable.ic_taxis)
							holder.layoutService.setOnClickListener { onInnClick(this@ServicesFragment, it) }
							return
						}
						"travelling_insurance" -> {
							holder.layoutService.setOnClickListener { onTravellingClick(this@ServicesFragment, it) }
							return
						}
						"minikasko" -> {
							holder.icon.setImageResource(R.drawable.ic_minikasko)
							holder.layoutService.setOnClickListener { onMiniKaskoClick(this@ServicesFragment, it) }
							return
						}
					}
				}

				holder.layoutService.setOnClickListener { onServiceClick(serviceItem, this@ServicesFragment, it) }

				// An empty icon_android, or a failed Glide load, falls back to the default
				// drawable. Returning false lets Glide continue its own handling.
				if (StringHelper.isEmpty(serviceItem.icon_android)) {
					holder.icon.setImageResource(R.drawable.ic_doc_auto_outlines)
				} else {
					Glide.with(requireContext()).load(serviceItem.icon_android).listener(object : GlideRequestListener<Drawable> {
						override fun onLoadFailed(e: GlideException?, model: Any?, target: GlideTarget<Drawable>, isFirstResource: Boolean): Boolean {
							holder.icon.setImageResource(R.drawable.ic_doc_auto_outlines)
							return false
						}

						override fun onResourceReady(resource: Drawable, model: Any, target: GlideTarget<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
							return false
						}
					}).into(holder.icon)
				}
			}
		}

	}

	fun onOsagoClick(fragment: ServicesFragment, view: View) {
		AnalyticsHelper.reportServicesClick("e_osago")

		// The landing screen starts only when the host is MainActivity, with from set to services.
		if (fragment.activity is MainActivity) {
			val intent = Intent(fragment.requireActivity(), ActivityOsagoLanding::class.java)
			intent.putExtra("from", "services")
			fragment.startActivity(intent)
		}
	}

	fun onInnClick(fragment: ServicesFragment, view: View) {
		AnalyticsHelper.reportTaxClickServices()

		fragment.requireActivity().startActivity(Intent(fragment.requireActivity(), ActivityInnList::class.java))
	}

	fun onMiniKaskoClick(fragment: ServicesFragment, view: View) {
		ActivityMiniKasko.start(fragment.activity!!, "services")

	}

	fun onAutocreditClick(fragment: ServicesFragment, view: View) {
		ActivityAutocredit.start(fragment.activity!!, "services")
	}

	fun onTravellingClick(fragment: ServicesFragment, view: View) {
		ActivityTravelling.start(fragment.requireActivity(), "services")
	}

	/**
	 * Used for every id without a dedicated branch: it reports the click and opens the item's url
	 * with its title.
	 */
	fun onServiceClick(serviceItem: ServiceItem, fragment: ServicesFragment, view: View) {
		AnalyticsHelper.reportServicesClick(serviceItem.id)
		BrowserActivity.startWebActivity(fragment.activity, serviceItem.title, serviceItem.url)
	}


	inner class ServiceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		val layoutService: View = view.findViewById(R.id.layoutService)
		val icon: ImageView = view.findViewById(R.id.ivAutoService)
		val title: TextView = view.findViewById(R.id.tvAutoServiceName)
	}

	/**
	 * The header row is collapsed to zero height when created.
	 */
	inner class VpnWarningViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		init {
			AppUtils.isVpnActive(this@ServicesFragment.context)
			itemView.layoutParams.height = 0
		}
	}

	// The warning header spans the whole row, services take one cell each
	class ServiceSpanSizeLookup(private val spanCount: Int) : GridLayoutManager.SpanSizeLookup() {
		/**
		 * With a spanCount of 3, position 0 takes all 3 cells and each service takes 1, giving
		 * three cards per row.
		 */
		override fun getSpanSize(position: Int): Int {
			return if (position == 0) {
				spanCount
			} else {
				1
			}
		}

	}

	companion object

}
