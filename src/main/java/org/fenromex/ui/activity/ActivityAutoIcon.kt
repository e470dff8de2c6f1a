/*
 * Lets the user pick a vehicle icon for one card, identified by the "index" intent extra, and on
 * save stores the chosen drawable's resource name through MyFinesUserData. Types 1–3 (auto, jeep,
 * bike) each come in ten colour variants picked from a palette grid, while types 4–8 and the
 * default type 0 are single icons with no palette. selectedType and the three per-type resource
 * ids are the shared state. onCreate fills them from the saved Bundle or from the card's stored
 * icon, then replays a click on the matching row so the checkmark and palette agree. Palette taps
 * go through ColorAdapter to selectIcon, which changes only the resource id of the current type.
 */
package org.fenromex.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ActivityAutoIconBinding
import app.core.ArticleStorage as AnalyticsHelper
import app.core.ResourceUtils
import org.fenromex.R
import org.fenromex.data.MyFinesUserData

class ActivityAutoIcon : AnimationActivity() {

    /**
     * Current vehicle type: 0 default, 1 auto, 2 jeep, 3 bike, 4 tank, 5 mini bus, 6 tractor, 7
     * bat, 8 DeLorean; the save handler maps each value to one drawable.
     */
    private var selectedType = 0
    private lateinit var binding: ActivityAutoIconBinding
    private var colorAdapter: ColorAdapter? = null
    /**
     * Card index from the intent; -1 means no card, so saving writes nothing.
     */
    private var fineIndex = -1
    /**
     * Each of these three keeps its own colour choice, so switching type and back restores the
     * colour last picked for that type.
     */
    private var autoResId = R.drawable.ic_doc_auto_green
    private var jeepResId = R.drawable.ic_doc_jeep_red
    private var bikeResId = R.drawable.ic_doc_bike_orange

    /**
     * All three icon arrays and ColorAdapter.colorsList follow the same colour order, white
     * through red, so one palette position indexes every array; reorder them together or taps pick
     * the wrong variant.
     */
    private val autoIcons = intArrayOf(R.drawable.ic_doc_auto_white, R.drawable.ic_doc_auto_light_gray, R.drawable.ic_doc_auto_gray, R.drawable.ic_doc_auto_brown, R.drawable.ic_doc_auto_blue, R.drawable.ic_doc_auto_black, R.drawable.ic_doc_auto_green, R.drawable.ic_doc_auto_yellow, R.drawable.ic_doc_auto_orange, R.drawable.ic_doc_auto_red)
    private val jeepIcons = intArrayOf(R.drawable.ic_doc_jeep_white, R.drawable.ic_doc_jeep_light_gray, R.drawable.ic_doc_jeep_gray, R.drawable.ic_doc_jeep_brown, R.drawable.ic_doc_jeep_blue, R.drawable.ic_doc_jeep_black, R.drawable.ic_doc_jeep_green, R.drawable.ic_doc_jeep_yellow, R.drawable.ic_doc_jeep_orange, R.drawable.ic_doc_jeep_red)
    private val bikeIcons = intArrayOf(R.drawable.ic_doc_bike_white, R.drawable.ic_doc_bike_light_gray, R.drawable.ic_doc_bike_gray, R.drawable.ic_doc_bike_brown, R.drawable.ic_doc_bike_blue, R.drawable.ic_doc_bike_black, R.drawable.ic_doc_bike_green, R.drawable.ic_doc_bike_yellow, R.drawable.ic_doc_bike_orange, R.drawable.ic_doc_bike_red)

    /** Отмечает галочкой в каталоге внешнего вида авто. */
    private val checkViews = ArrayList<View>()

    /**
     * Matches against each view's id, so callers pass an R.id of a checkmark view. An id not in
     * checkViews hides every checkmark.
     */
    fun highlightCheck(index: Int) {
        // показываем только галочку с указанным id, остальные скрываем.
        for (v in checkViews) {
            v.visibility = if (index == v.id) View.VISIBLE else View.GONE
        }
    }

    /**
     * Returns the fully qualified resource name that Resources.getResourceName builds, or an empty
     * string if the lookup throws, so saving never fails on a bad id.
     */
    fun getResourceName2(icon: Int): String {
        return try {
            applicationContext.resources.getResourceName(icon)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * @param type     тип автомобиля.
     * @param checkIcon id иконки выбранного машинокомплекта.
     */
    private fun selectType(type: Int, checkIcon: Int) {
        binding.layoutColors.setVisibility(View.GONE)
        highlightCheck(checkIcon)
        selectedType = type
    }

    /**
     * index is a palette position, 0–9. Types other than 1–3 have no colour variants and are
     * ignored here.
     */
    fun selectIcon(index: Int) {
        when (selectedType) {
            1 -> {
                autoResId = autoIcons[index]
                binding.ivAuto.setImageResource(autoResId)
            }
            2 -> {
                jeepResId = jeepIcons[index]
                binding.ivJeep.setImageResource(jeepResId)
            }
            3 -> {
                bikeResId = bikeIcons[index]
                binding.ivBike.setImageResource(bikeResId)
            }
        }
    }

    private fun selectDefault() {
        binding.layoutColors.setVisibility(View.GONE)
        highlightCheck(R.id.ivCheckDef)
        selectedType = 0
    }

    /** Выбрать цвет из каталога цветов в соответствии с текущей иконкой resId. */
    private fun updateColorIndex(icons: IntArray, resId: Int) {
        var index = icons.indexOf(resId)
        if (index < 0) index = 0
        colorAdapter?.setSelectedColor(index)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAutoIconBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // индекс редактируемой карточки.
        fineIndex = intent.getIntExtra("index", -1)

        // восстанавливаем предыдущее значение автовыбора
        if (!restored) {
            AnalyticsHelper.reportAutoIconShown()
        } else {
            // Restores the selection the user had before the activity was recreated. The defaults
            // match the field initialisers.
            selectedType = savedInstanceState!!.getInt("lastAutoType", 0)
            autoResId = savedInstanceState.getInt("lastAutoResID", R.drawable.ic_doc_auto_green)
            jeepResId = savedInstanceState.getInt("lastJeepResID", R.drawable.ic_doc_jeep_red)
            bikeResId = savedInstanceState.getInt("lastBikeResID", R.drawable.ic_doc_bike_orange)
        }

        //region ============ Инициализация списка галочек ============
        checkViews.add(binding.ivCheckDef)
        // Must be filled before any highlightCheck call, including the replayed click at the end
        // of onCreate.
        checkViews.add(binding.ivCheckAuto)
        checkViews.add(binding.ivCheckJeep)
        checkViews.add(binding.ivCheckBike)
        checkViews.add(binding.ivCheckTank)
        checkViews.add(binding.ivCheckMiniBus)
        checkViews.add(binding.ivCheckTractor)
        checkViews.add(binding.ivCheckBat)
        checkViews.add(binding.ivCheckDeLorean)
        //endregion ============ Инициализация списка галочек ============

        if (fineIndex != -1 && !restored) {
            // находим иконку и выбираем нужный тип иконки
            val id = MyFinesUserData.getCarIconResId(applicationContext, fineIndex)
            // A stored id of 0 leaves the default type. Otherwise the arrays are searched auto,
            // then jeep, then bike, and only that type's colour field is updated. Example: a
            // stored ic_doc_jeep_blue is not in autoIcons, is found at index 4 of jeepIcons, and
            // so gives selectedType 2.
            if (id != 0) {
                var tmpInd = autoIcons.indexOf(id)
                if (tmpInd != -1) {
                    selectedType = 1
                    autoResId = autoIcons[tmpInd]
                } else if (jeepIcons.indexOf(id).also { tmpInd = it } != -1) {
                    selectedType = 2
                    jeepResId = jeepIcons[tmpInd]
                } else if (bikeIcons.indexOf(id).also { tmpInd = it } != -1) {
                    selectedType = 3
                    bikeResId = bikeIcons[tmpInd]
                } else if (id == R.drawable.ic_doc_tank) {
                    selectedType = 4
                } else if (id == R.drawable.ic_doc_mini_bus) {
                    selectedType = 5
                } else if (id == R.drawable.ic_doc_tractor) {
                    selectedType = 6
                } else if (id == R.drawable.ic_doc_bat_auto) {
                    selectedType = 7
                } else if (id == R.drawable.ic_doc_de_lorean) {
                    selectedType = 8
                }
            }
        }


        // инициализируем палитру
        colorAdapter = ColorAdapter()
        // MAX_COLUMNS is 7, so the ten colours fill one row of 7 and a second row of 3.
        binding.rvColors.setLayoutManager(GridLayoutManager(applicationContext, MAX_COLUMNS))
        binding.rvColors.setAdapter(colorAdapter)
        // Shows the current colour of every type row, not only the selected one.
        binding.ivAuto.setImageResource(autoResId)
        binding.ivJeep.setImageResource(jeepResId)
        binding.ivBike.setImageResource(bikeResId)

        // Обработчики кликов
        binding.btnSave.setOnClickListener {
            // Without a card, the handler still reports the save and closes the activity, but
            // stores nothing.
            if (this@ActivityAutoIcon.fineIndex != -1) {
                val value = when (selectedType) {
                    1 -> this@ActivityAutoIcon.getResourceName2(this@ActivityAutoIcon.autoResId)
                    2 -> this@ActivityAutoIcon.getResourceName2(this@ActivityAutoIcon.jeepResId)
                    3 -> this@ActivityAutoIcon.getResourceName2(this@ActivityAutoIcon.bikeResId)
                    4 -> this@ActivityAutoIcon.getResourceName2(R.drawable.ic_doc_tank)
                    5 -> this@ActivityAutoIcon.getResourceName2(R.drawable.ic_doc_mini_bus)
                    6 -> this@ActivityAutoIcon.getResourceName2(R.drawable.ic_doc_tractor)
                    7 -> this@ActivityAutoIcon.getResourceName2(R.drawable.ic_doc_bat_auto)
                    8 -> this@ActivityAutoIcon.getResourceName2(R.drawable.ic_doc_de_lorean)
                    else -> ""
                }
                MyFinesUserData.setCarResName(applicationContext, value , this@ActivityAutoIcon.fineIndex)
            }
            AnalyticsHelper.reportAutoIconSaved()
            this.finish()
        }
        binding.layoutDef.setOnClickListener {
            this@ActivityAutoIcon.selectDefault()
        }
        binding.layoutAuto.setOnClickListener {
            // Rows with colour variants show the palette and move its highlight to this type's
            // current colour.
            this@ActivityAutoIcon.binding.layoutColors.setVisibility(View.VISIBLE)
            this@ActivityAutoIcon.highlightCheck(R.id.ivCheckAuto)
            this@ActivityAutoIcon.selectedType = 1
            this@ActivityAutoIcon.updateColorIndex(this@ActivityAutoIcon.autoIcons, this@ActivityAutoIcon.autoResId)
        }
        binding.layoutJeep.setOnClickListener {
            this@ActivityAutoIcon.binding.layoutColors.setVisibility(View.VISIBLE)
            this@ActivityAutoIcon.highlightCheck(R.id.ivCheckJeep)
            this@ActivityAutoIcon.selectedType = 2
            this@ActivityAutoIcon.updateColorIndex(this@ActivityAutoIcon.jeepIcons, this@ActivityAutoIcon.jeepResId)
        }
        binding.layoutBike.setOnClickListener {
            this@ActivityAutoIcon.binding.layoutColors.setVisibility(View.VISIBLE)
            this@ActivityAutoIcon.highlightCheck(R.id.ivCheckBike)
            this@ActivityAutoIcon.selectedType = 3
            this@ActivityAutoIcon.updateColorIndex(this@ActivityAutoIcon.bikeIcons, this@ActivityAutoIcon.bikeResId)
        }
        binding.layoutTank.setOnClickListener {
            this@ActivityAutoIcon.selectType(4, R.id.ivCheckTank)
        }
        binding.layoutMiniBus.setOnClickListener {
            this@ActivityAutoIcon.selectType(5, R.id.ivCheckMiniBus)
        }
        binding.layoutTractor.setOnClickListener {
            this@ActivityAutoIcon.selectType(6, R.id.ivCheckTractor)
        }
        binding.layoutBat.setOnClickListener {
            this@ActivityAutoIcon.selectType(7, R.id.ivCheckBat)
        }
        binding.layoutDeLorean.setOnClickListener {
            this@ActivityAutoIcon.selectType(8, R.id.ivCheckDeLorean)
        }


        // Runs after every listener is attached and colorAdapter exists, so performClick goes
        // through the same handlers as a user tap, which set the checkmark, the palette visibility
        // and the highlighted colour.
        when (selectedType) {
            1 -> binding.layoutAuto.performClick()
            2 -> binding.layoutJeep.performClick()
            3 -> binding.layoutBike.performClick()
            4 -> binding.layoutTank.performClick()
            5 -> binding.layoutMiniBus.performClick()
            6 -> binding.layoutTractor.performClick()
            7 -> binding.layoutBat.performClick()
            8 -> binding.layoutDeLorean.performClick()
            else -> selectDefault()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // fineIndex is not saved because it is read again from the intent on recreation.
        outState.putInt("lastAutoType", selectedType)
        outState.putInt("lastAutoResID", autoResId)
        outState.putInt("lastJeepResID", jeepResId)
        outState.putInt("lastBikeResID", bikeResId)
    }

    private inner class ColorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val colorsList = ArrayList<Int>()
        /**
         * Position of the highlighted colour in colorsList.
         */
        private var selectedColor = 0

        init {
            colorsList.add(R.color.AutoColorWhite)
            colorsList.add(R.color.AutoColorLightGrey)
            colorsList.add(R.color.AutoColorGrey)
            colorsList.add(R.color.AutoColorBrown)
            colorsList.add(R.color.AutoColorBlue)
            colorsList.add(R.color.AutoColorBlack)
            colorsList.add(R.color.AutoColorGreen)
            colorsList.add(R.color.AutoColorYellow)
            colorsList.add(R.color.AutoColorOrange)
            colorsList.add(R.color.AutoColorRed)
        }

        private fun bindColorItem(holder: ColorViewHolder, position: Int) {
            // The selected position gets the highlight foreground. Positions 0 and 5
            // (AutoColorWhite and AutoColorBlack) get a grey foreground when not selected, and the
            // rest get none.
            if (position == selectedColor) {
                holder.container.foreground = ContextCompat.getDrawable(applicationContext, R.drawable.cur_item_foreground)
            } else if (position == 0 || position == 5) {
                holder.container.foreground = ContextCompat.getDrawable(applicationContext, R.drawable.cur_item_foreground_grey)
            } else {
                holder.container.foreground = null
            }
            // Builds a new square bitmap of the 32dp dimension on each bind, fills it with the
            // colour and rounds it with the 10dp radius.
            val iconSize: Int = ResourceUtils.getDimen(this@ActivityAutoIcon, R.dimen.Common_Padding_32dp)
            val resBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
            resBitmap.eraseColor(ContextCompat.getColor(this@ActivityAutoIcon, colorsList[position]))
            val roundedIcon = RoundedBitmapDrawableFactory.create(getResources(), resBitmap)
            roundedIcon.setCornerRadius(ResourceUtils.getDimen(this@ActivityAutoIcon, R.dimen.Common_Padding_10dp).toFloat())
            holder.icon.setImageDrawable(roundedIcon)
            // The tap updates the current type's icon first and then the highlight, and position
            // is the same index selectIcon uses in the icon arrays.
            holder.icon.setOnClickListener {
                selectIcon(position)
                setSelectedColor(position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v: View = LayoutInflater.from(parent.context).inflate(R.layout.color_item, parent, false)
            return ColorViewHolder(v)
        }

        fun setSelectedColor(e: Int) {
            selectedColor = e
            // Every item is rebound, so the old selection loses its foreground as well.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = colorsList.size


        override fun onBindViewHolder(p0: RecyclerView.ViewHolder, p1: Int) {
            bindColorItem(p0 as ColorViewHolder, p1)
        }

        inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val icon: ImageView = itemView.findViewById(R.id.ivAutoItem)
            /**
             * The item layout's root must be a FrameLayout, since the cast throws otherwise and
             * the foreground highlight is set on it.
             */
            val container: FrameLayout = itemView as FrameLayout
        }

    }

    private companion object {
        const val MAX_COLUMNS = 7
    }
}
