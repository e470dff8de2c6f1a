/*
 * Lets the user pick the document icon for one vehicle: a default icon, one of three shapes that
 * each come in ten colours, or one of five fixed icons. initViews gathers the checkmarks and maps
 * the vehicle's stored drawable back to a category and colour. It then builds the colour grid and
 * replays a click on the matching category row. onClick changes selectedCategory and shows the
 * palette only for the coloured shapes. The save button stores the chosen resource name and
 * finishes.
 */
package main.java.org.fenromex.ui

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.data.MyFinesUserData

import common.Analytics
import o.DimenUtils

import org.fenromex.R

open class ActivityAutoIcon : AnimationActivity() {

    /**
     * Created lazily by findViewCached. It maps each view id to the view found the first time, so
     * later lookups skip findViewById.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Stays null until initViews sets it. The ?. call in highlightColor skips highlighting while
     * it is null.
     */
    private var colorAdapter: ColorAdapter? = null
    /** Индекс текущей выбранной категории (0 = иконка по умолчанию). */
    private var selectedCategory: Int = 0
    /** Индекс автомобиля (-1 = не задан). */
    @JvmField var vehicleIndex: Int = -1

    // --- ресурсы текущих иконок для каждой категории ---
    private var autoIconRes = R.drawable.ic_doc_auto_green
    /**
     * Starting colours, used when nothing stored is restored. In their arrays, auto green is index
     * 6, jeep red is 9 and bike orange is 8.
     */
    private var jeepIconRes = R.drawable.ic_doc_jeep_red
    private var bikeIconRes = R.drawable.ic_doc_bike_orange

    // --- массивы доступных иконок ---
    private val autoIcons = intArrayOf(
        R.drawable.ic_doc_auto_white,
        R.drawable.ic_doc_auto_light_gray,
        R.drawable.ic_doc_auto_gray,
        R.drawable.ic_doc_auto_brown,
        R.drawable.ic_doc_auto_blue,
        R.drawable.ic_doc_auto_black,
        R.drawable.ic_doc_auto_green,
        R.drawable.ic_doc_auto_yellow,
        R.drawable.ic_doc_auto_orange,
        R.drawable.ic_doc_auto_red
    )

    /**
     * Every icon array lists ten colours in the same order as ColorAdapter.colors, from white to
     * red. A palette position is used directly as an index into these arrays. Adding a colour to
     * one list but not the others causes an out-of-bounds index in applyColorIndex.
     */
    private val jeepIcons = intArrayOf(
        R.drawable.ic_doc_jeep_white,
        R.drawable.ic_doc_jeep_light_gray,
        R.drawable.ic_doc_jeep_gray,
        R.drawable.ic_doc_jeep_brown,
        R.drawable.ic_doc_jeep_blue,
        R.drawable.ic_doc_jeep_black,
        R.drawable.ic_doc_jeep_green,
        R.drawable.ic_doc_jeep_yellow,
        R.drawable.ic_doc_jeep_orange,
        R.drawable.ic_doc_jeep_red
    )

    private val bikeIcons = intArrayOf(
        R.drawable.ic_doc_bike_white,
        R.drawable.ic_doc_bike_light_gray,
        R.drawable.ic_doc_bike_gray,
        R.drawable.ic_doc_bike_brown,
        R.drawable.ic_doc_bike_blue,
        R.drawable.ic_doc_bike_black,
        R.drawable.ic_doc_bike_green,
        R.drawable.ic_doc_bike_yellow,
        R.drawable.ic_doc_bike_orange,
        R.drawable.ic_doc_bike_red
    )

    // --- список всех view-галочек ---
    private val checkViews: ArrayList<View> = ArrayList()

    /**
     * Every lookup here goes through findViewById, so this must run after the content view is set.
     */
    open fun initViews() {
        if (!isRestored) {
            Analytics.logAutoIconScreen()
        }

        // These are the nine checkmarks that updateCheckmarks toggles. Matching is by view id, so
        // their order here does not matter. A checkmark left out of this list is never shown or
        // hidden by a selection.
        getCheckViews().add(findViewCached(R.id.ivCheckDef) as ImageView)
        getCheckViews().add(findViewCached(R.id.ivCheckAuto) as AppCompatImageView)
        getCheckViews().add(findViewCached(R.id.ivCheckJeep) as AppCompatImageView)
        getCheckViews().add(findViewCached(R.id.ivCheckBike) as AppCompatImageView)
        getCheckViews().add(findViewCached(R.id.ivCheckTank) as AppCompatImageView)
        getCheckViews().add(findViewCached(R.id.ivCheckMiniBus) as AppCompatImageView)
        getCheckViews().add(findViewCached(R.id.ivCheckTractor) as AppCompatImageView)
        getCheckViews().add(findViewCached(R.id.ivCheckBat) as AppCompatImageView)
        getCheckViews().add(findViewCached(R.id.ivCheckDeLorean) as AppCompatImageView)

        // Восстанавливаем сохранённую иконку автомобиля по индексу
        if (vehicleIndex != -1 && !isRestored) {
            // Определяем id drawable текущего автомобиля
            val currentResName = MyFinesUserData.getCarResDrawableId(
                applicationContext,
                vehicleIndex
            )
            // A zero result counts as no stored icon. Zero, or any resource that matches none of
            // the checks below, leaves selectedCategory at 0, and the default icon is selected.
            if (currentResName != 0) {
                // Пытаемся определить категорию по ресурсу
                val autoIdx = getAutoIcons().indexOf(currentResName)
                // The coloured arrays are searched before the fixed icons. For example, a stored
                // ic_doc_jeep_blue gives autoIdx -1 and jeepIdx 4, so the category becomes 2 and
                // jeepIconRes becomes the blue jeep.
                if (autoIdx != -1) {
                    selectedCategory = 1
                    autoIconRes = getAutoIcons()[autoIdx]
                } else {
                    val jeepIdx = getJeepIcons().indexOf(currentResName)
                    if (jeepIdx != -1) {
                        selectedCategory = 2
                        jeepIconRes = getJeepIcons()[jeepIdx]
                    } else {
                        val bikeIdx = getBikeIcons().indexOf(currentResName)
                        if (bikeIdx != -1) {
                            selectedCategory = 3
                            bikeIconRes = getBikeIcons()[bikeIdx]
                        } else if (currentResName == R.drawable.ic_doc_tank) {
                            selectedCategory = 4
                        } else if (currentResName == R.drawable.ic_doc_mini_bus) {
                            selectedCategory = 5
                        } else if (currentResName == R.drawable.ic_doc_tractor) {
                            selectedCategory = 6
                        } else if (currentResName == R.drawable.ic_doc_bat_auto) {
                            selectedCategory = 7
                        } else if (currentResName == R.drawable.ic_doc_de_lorean) {
                            selectedCategory = 8
                        }
                    }
                }
            }
        }

        // Настраиваем RecyclerView
        setColorAdapter(ColorAdapter())
        (findViewCached(R.id.rvAutoColors) as RecyclerView).layoutManager =
            GridLayoutManager(applicationContext, 7)
        (findViewCached(R.id.rvAutoColors) as RecyclerView).adapter = getColorAdapter()

        // Начальные иконки
        (findViewCached(R.id.ivDocAuto) as ImageView).setImageResource(autoIconRes)
        (findViewCached(R.id.ivDocJeep) as ImageView).setImageResource(jeepIconRes)
        (findViewCached(R.id.ivDocBike) as ImageView).setImageResource(bikeIconRes)

        // Если выбрана одна из категорий, «кликаем» соответствующую кнопку
        when(selectedCategory) {
            // performClick replays a tap on the row, so its click handling runs just as for a user
            // tap. The adapter and the three shape icons are set above first because the category
            // branches of onClick read them.
            1 -> (findViewCached(R.id.layoutAuto) as LinearLayout).performClick()
            2 -> (findViewCached(R.id.layoutJeep) as LinearLayout).performClick()
            3 -> (findViewCached(R.id.layoutBike) as LinearLayout).performClick()
            4 -> (findViewCached(R.id.layoutTank) as LinearLayout).performClick()
            5 -> (findViewCached(R.id.layoutMiniBus) as LinearLayout).performClick()
            6 -> (findViewCached(R.id.layoutTractor) as LinearLayout).performClick()
            7 -> (findViewCached(R.id.layoutBat) as LinearLayout).performClick()
            8 -> (findViewCached(R.id.layoutDeLorean) as LinearLayout).performClick()
            else -> {
                // Дефолтное состояние: скрыть палитру и прочие галочки
                selectDefaultIcon()
            }
        }
    }

    /**
     * Dispatches on the id of the tapped view. Category changes stay in memory only, and nothing
     * is stored until btnSaveAutoIcon. An id that matches no branch is ignored.
     */
    open fun onClick(view: View) {
        when(view.id) {
            R.id.layoutDefIcon -> {
                selectDefaultIcon()
            }
            // Each shape keeps its own last colour in autoIconRes, jeepIconRes or bikeIconRes.
            // Switching between shapes therefore reselects that shape's colour in the shared
            // palette instead of carrying one colour across.
            R.id.layoutAuto -> {
                // Показываем Auto Color Panel
                (findViewCached(R.id.layoutAutoColor) as LinearLayout).setVisibility(View.VISIBLE)
                // Ставим галку на Auto
                updateCheckmarks(R.id.ivCheckAuto)
                // Установим selectedCategory = 1
                selectedCategory = 1
                // Подсветить цвет
                highlightColor(getAutoIcons(), autoIconRes)
            }
            R.id.layoutJeep -> {
                (findViewCached(R.id.layoutAutoColor) as LinearLayout).setVisibility(View.VISIBLE)
                updateCheckmarks(R.id.ivCheckJeep)
                selectedCategory = 2
                highlightColor(getJeepIcons(), jeepIconRes)
            }
            R.id.layoutBike -> {
                (findViewCached(R.id.layoutAutoColor) as LinearLayout).setVisibility(View.VISIBLE)
                updateCheckmarks(R.id.ivCheckBike)
                selectedCategory = 3
                highlightColor(getBikeIcons(), bikeIconRes)
            }
            R.id.layoutTank -> {
                // Категории без палитры
                selectCategory(4, R.id.ivCheckTank)
            }
            R.id.layoutMiniBus -> {
                selectCategory(5, R.id.ivCheckMiniBus)
            }
            R.id.layoutTractor -> {
                selectCategory(6, R.id.ivCheckTractor)
            }
            R.id.layoutBat -> {
                selectCategory(7, R.id.ivCheckBat)
            }
            R.id.layoutDeLorean -> {
                selectCategory(8, R.id.ivCheckDeLorean)
            }
            // Category 0 gives an empty string, and so does a failed name lookup; that empty
            // string is then stored. When vehicleIndex is -1, nothing is stored, but the save is
            // still logged and the screen still closes.
            R.id.btnSaveAutoIcon -> {
                // Сохраняем иконку и завершаем Activity
                if (vehicleIndex != -1) {
                    // Сформировать имя ресурса выбранной иконки (пустая строка — иконка по умолчанию)
                    val resNameReturn = when (selectedCategory) {
                        1 -> getIconResourceName(autoIconRes)
                        2 -> getIconResourceName(jeepIconRes)
                        3 -> getIconResourceName(bikeIconRes)
                        4 -> getIconResourceName(R.drawable.ic_doc_tank)
                        5 -> getIconResourceName(R.drawable.ic_doc_mini_bus)
                        6 -> getIconResourceName(R.drawable.ic_doc_tractor)
                        7 -> getIconResourceName(R.drawable.ic_doc_bat_auto)
                        8 -> getIconResourceName(R.drawable.ic_doc_de_lorean)
                        else -> ""
                    }
                    // Stores a resource name rather than the numeric id. On Android a numeric id
                    // can change between builds, while the name stays the same.
                    MyFinesUserData.setCarResName(applicationContext, resNameReturn, vehicleIndex)
                }
                Analytics.logAutoIconSaved()
                finish()
            }
        }
    }

    /**
     * Выбирает нужную иконку в выбранном цвете.
     */
    private fun applyColorIndex(colorIndex: Int) {
        // colorIndex is a palette position. For example, position 4 while category 2 is selected
        // sets jeepIconRes to ic_doc_jeep_blue and redraws ivDocJeep. For categories 0 and 4 to 8,
        // no branch matches and nothing changes.
        when (selectedCategory) {
            1 -> {
                autoIconRes = getAutoIcons()[colorIndex]
                (findViewCached(R.id.ivDocAuto) as ImageView).setImageResource(autoIconRes)
            }
            2 -> {
                jeepIconRes = getJeepIcons()[colorIndex]
                (findViewCached(R.id.ivDocJeep) as ImageView).setImageResource(jeepIconRes)
            }
            3 -> {
                bikeIconRes = getBikeIcons()[colorIndex]
                (findViewCached(R.id.ivDocBike) as ImageView).setImageResource(bikeIconRes)
            }
        }
    }

    /**
     * Устанавливает видимость галочки: показать только для выбранного id, остальные скрыть.
     */
    open fun updateCheckmarks(visibleId: Int) {
        // Shows only the check view whose id equals visibleId. An id that matches none of them
        // hides all nine.
        for (v in getCheckViews()) {
            v.visibility = if (v.id == visibleId) View.VISIBLE else View.GONE
        }
    }

    /**
     * При выборе категории «Auto», «Jeep» или «Bike» ищем в текущем массиве иконку,
     * определяем её индекс и подсвечиваем соответствующий цвет.
     */
    private fun highlightColor(iconArray: IntArray, currentRes: Int) {
        // A resource missing from the array falls back to position 0, the white swatch. For
        // example, the starting jeepIconRes, ic_doc_jeep_red, is found at index 9, so the red
        // swatch gets the frame.
        var idx = iconArray.indexOf(currentRes)
        if (idx < 0) {
            idx = 0
        }
        getColorAdapter()?.setSelectedPosition(idx)
    }

    /**
     * Адаптер для RecyclerView с цветами палитры.
     */
    inner class ColorAdapter : RecyclerView.Adapter<ColorAdapter.ColorViewHolder>() {
        private val colors: ArrayList<Int>
        /**
         * This is the position drawn with the selection frame. It starts at 0 until highlightColor
         * or a tap changes it.
         */
        private var selectedPosition = 0

        init {
            colors = ArrayList()
            colors.add(R.color.AutoColorWhite)
            colors.add(R.color.AutoColorLightGrey)
            colors.add(R.color.AutoColorGrey)
            colors.add(R.color.AutoColorBrown)
            colors.add(R.color.AutoColorBlue)
            colors.add(R.color.AutoColorBlack)
            colors.add(R.color.AutoColorGreen)
            colors.add(R.color.AutoColorYellow)
            colors.add(R.color.AutoColorOrange)
            colors.add(R.color.AutoColorRed)
        }

        /**
         * The root of color_item must be a FrameLayout that contains ivAutoItem. Otherwise the
         * cast fails with a ClassCastException when the holder is created.
         */
        inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            // Ссылка на FrameLayout (item)
            private val frame: FrameLayout = itemView as FrameLayout
            // ImageView с образцом цвета
            private val image: ImageView = itemView.findViewById(R.id.ivAutoItem)

            fun getImage(): ImageView = image
            fun getFrame(): FrameLayout = frame
        }

        /**
         * notifyDataSetChanged rebinds every item, not just the old and new positions. That clears
         * the previous frame and draws the new one in a single pass.
         */
        fun setSelectedPosition(pos: Int) {
            selectedPosition = pos
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.color_item, parent, false)
            return ColorViewHolder(view)
        }

        override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
            // Выбранный элемент — рамка, белый и чёрный (0 и 5) — серая рамка, остальные без рамки
            if (position == selectedPosition) {
                // Selection is checked first, so a selected white or black swatch gets the
                // selection frame instead of the grey one. The final branch sets the foreground to
                // null because a recycled holder still carries its previous frame.
                holder.getFrame().foreground = ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.cur_item_foreground
                )
            } else if (position == 0 || position == 5) {
                holder.getFrame().foreground = ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.cur_item_foreground_grey
                )
            } else {
                holder.getFrame().foreground = null
            }

            // Создаём Bitmap, закрашиваем его нужным цветом и скругляем углы
            // Размер образца
            val dPadding = DimenUtils.getPixelSize(this@ActivityAutoIcon, R.dimen.Common_Padding_32dp)
            // Every bind allocates a new square bitmap, 32dp per side converted to pixels, and
            // fills it with the swatch colour. It is then drawn with a 10dp corner radius.
            val bm = Bitmap.createBitmap(dPadding, dPadding, Bitmap.Config.ARGB_8888)
            bm.eraseColor(ContextCompat.getColor(this@ActivityAutoIcon, colors[position]))

            val drawable = RoundedBitmapDrawableFactory.create(resources, bm)
            drawable.cornerRadius =
                DimenUtils.getPixelSize(this@ActivityAutoIcon, R.dimen.Common_Padding_10dp).toFloat()

            holder.getImage().setImageDrawable(drawable)

            // По клику на этот элемент — выбираем цвет
            holder.getImage().setOnClickListener {
                // Changes the shape's icon before moving the frame. The listener uses the position
                // captured at this bind.
                applyColorIndex(position)
                setSelectedPosition(position)
            }
        }

        /**
         * There are ten colours in a grid of seven columns, so the grid shows one row of seven and
         * a second row of three.
         */
        override fun getItemCount(): Int {
            return colors.size
        }
    }

    /**
     * Возвращает полное имя ресурса по его ID
     * или пустую строку, если имя получить не удалось.
     */
    private fun getIconResourceName(iconRes: Int): String {
        // getResourceName returns the full package:type/entry form and throws
        // Resources.NotFoundException for an unknown id. The catch turns any exception into the
        // empty string, which the save then stores just as it does for the default icon.
        return try {
            applicationContext.resources.getResourceName(iconRes)
        } catch (e: Exception) {
            // В случае ошибки (неправильный id) вернуть пустую строку
            ""
        }
    }

    /** Функция для обработки выбора «Bat», «Tank», «MiniBus», «Tractor», «DeLorean». */
    private fun selectCategory(category: Int, checkId: Int) {
        // Убираем Auto Color Panel
        (findViewCached(R.id.layoutAutoColor) as LinearLayout).setVisibility(View.GONE)
        // Ставим галку только в нужном месте
        updateCheckmarks(checkId)
        // Сохраняем выбранную категорию
        selectedCategory = category
    }

    /** Выбор иконки по умолчанию: скрыть палитру и поставить галку на «Дефолт». */
    private fun selectDefaultIcon() {
        (findViewCached(R.id.layoutAutoColor) as LinearLayout).setVisibility(View.GONE)
        // Does the same as selectCategory with category 0. initViews also calls it when the stored
        // drawable matches no category.
        updateCheckmarks(R.id.ivCheckDef)
        selectedCategory = 0
    }

    /**
     * Each id is looked up once and the result is reused. The !! throws a NullPointerException
     * when the id is not in the current layout.
     */
    open fun findViewCached(id: Int): View {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view!!
    }

    /**
     * Apart from these getters themselves and setColorAdapter, the rest of the class reaches the
     * icon arrays, check views and adapter only through these open methods. A subclass that
     * overrides one changes what initViews, onClick and applyColorIndex see.
     */
    open fun getAutoIcons(): IntArray {
        return autoIcons
    }

    open fun getBikeIcons(): IntArray {
        return bikeIcons
    }

    open fun getCheckViews(): ArrayList<View> {
        return checkViews
    }

    open fun getColorAdapter(): ColorAdapter? {
        return colorAdapter
    }

    open fun getJeepIcons(): IntArray {
        return jeepIcons
    }

    open fun setColorAdapter(adapter: ColorAdapter?) {
        colorAdapter = adapter
    }
}
