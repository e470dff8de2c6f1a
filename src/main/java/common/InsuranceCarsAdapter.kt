/*
 * Binds the cars as chips followed by one add chip. The highlighted chip is read from the
 * listener's curCarPos at each bind, so the listener owns the selection, and a change to it shows
 * only after the chips are rebound. Clicks go back through the listener, with the car and its
 * current position or as an add request.
 */
package common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.fenromex.R
import org.fenromex.data.items.doc_info.DocInfoAdv

/**
 * The horizontal car strip of the insurance tab: one chip per car, the selected one
 * ([Listener.curCarPos]) highlighted, and a last "add car" chip.
 */
class InsuranceCarsAdapter(
    private val context: Context,
    private val cars: ArrayList<DocInfoAdv>,
    private val listener: Listener
) : RecyclerView.Adapter<InsuranceCarsAdapter.CarHolder>() {

    interface Listener {
        /** Position of the selected car in the list. */
        var curCarPos: Int

        fun onCarClick(updateCar: DocInfoAdv, position: Int)

        fun onAddCarClick()
    }

    class CarHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layout: View = view.findViewById(R.id.layoutInsuranceCar)
        val icon: ImageView = view.findViewById(R.id.ivInsuranceCar)
        val title: TextView = view.findViewById(R.id.tvInsuranceCar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarHolder =
        CarHolder(LayoutInflater.from(context).inflate(R.layout.item_insurance_car, parent, false))

    /**
     * The extra item after the cars is the add chip, so an empty list still shows it at position
     * 0.
     */
    override fun getItemCount(): Int = cars.size + 1

    override fun onBindViewHolder(holder: CarHolder, position: Int) {
        // Position cars.size is the add chip. isSelected is reset here because holders are
        // recycled between car chips and the add chip.
        if (position == cars.size) {
            holder.icon.setImageResource(R.drawable.add_le_icon)
            holder.title.setText(R.string.FragmentInsuranceAddCar)
            holder.layout.isSelected = false
            holder.layout.setOnClickListener { listener.onAddCarClick() }
            return
        }
        val car = cars[position]
        holder.icon.setImageResource(R.drawable.ic_car_svg)
        // A car without a name shows its plate.
        holder.title.text = if (StringHelper.isEmpty(car.name)) car.carId + car.regionId else car.name
        // A chip is selected only when its bind position equals curCarPos; the background drawable
        // is chosen by the same test.
        holder.layout.isSelected = position == listener.curCarPos
        holder.layout.setBackgroundResource(
            if (position == listener.curCarPos) R.drawable.selector_white_border_blue_round_back
            else R.drawable.selector_white_border_round_back
        )
        holder.layout.setOnClickListener {
            // The position is read at click time rather than captured at bind, since items may
            // have moved since then. NO_POSITION and the add-chip slot are ignored.
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION && pos < cars.size) {
                listener.onCarClick(cars[pos], pos)
            }
        }
    }
}
