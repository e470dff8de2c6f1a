/*
 * Full-screen viewer for the cached photos of one order. onCreate asks CacheFileHelper for the
 * paths under the "order_id" extra and keeps only those whose files exist. It feeds the same
 * filePaths list to a horizontal thumbnail RecyclerView and a ViewPager2. The pager's page
 * callback and onPhotoPositionChanged from the thumbnail adapter keep the pager, the thumbnail
 * selection and the "n of m" counter in step. Saving stores the current bitmap in currentBitmap
 * and asks the user for a target document; the launcher registered in onPreCreate then writes that
 * bitmap. Sharing adds a .png suffix to the file if needed and sends it through a FileProvider
 * URI.
 */
package org.fenromex.ui.activity.fines

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.fenromex.R
import org.fenromex.ui.activity.AnimationActivity
import java.io.File
import app.core.BrowserLauncher
import app.core.CacheFileHelper
import app.core.ImageUtils
import app.core.PhotoPagerAdapter
import app.core.PhotoThumbAdapter
import app.core.StringUtils

class ActivityGibddPhoto : AnimationActivity(), PhotoThumbAdapter.PhotoPositionListener {

    companion object {}

    lateinit var vpPhoto: ViewPager2
    lateinit var rvPhoto: RecyclerView
    lateinit var tvPhotoNumber: TextView
    lateinit var photoAdapter: PhotoPagerAdapter
    lateinit var photoFinesAdapter: PhotoThumbAdapter
    /**
     * Set by onSaveImageClick just before the document picker opens, and read by the launcher
     * callback when it returns. It holds the bitmap of the last save attempt.
     */
    private var currentBitmap: Bitmap? = null
    lateinit var resultLauncherChoosePhoto: ActivityResultLauncher<Intent>

    override fun onPreCreate() {
        super.onPreCreate()
        // registerForActivityResult must be called before the activity reaches STARTED, so the
        // launcher is registered here rather than inside the click handler.
        resultLauncherChoosePhoto = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            // сохраняем фото, если успешно выбрали каталог хранения
            if (isResultOk(result)) {
                ImageUtils.saveBitmapFromIntent(
                    this,
                    result.data,
                    currentBitmap,
                    false
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_photo)
        tvPhotoNumber = findViewById(R.id.tvPhotoNumber)

        val toolbar: Toolbar = findViewById(R.id.my_awesome_toolbar)
        setSupportActionBar(toolbar)
        // If there is no support action bar, the !! throws and the catch swallows it, leaving the
        // screen without an up arrow.
        try {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        } catch (_: Exception) {
        }

        vpPhoto = findViewById(R.id.vpPhoto)
        rvPhoto = findViewById(R.id.rvPhoto)

        val cacheFileHelper = CacheFileHelper.getInstance(applicationContext)

        // Находим номер выбранного фото.
        val selectedPhotoName = intent.getStringExtra("file_name")
        // Stays -1 when no existing file matches the requested name; the pager then remains on its
        // first page.
        var checkedIndex = -1
        val orderId = intent.getStringExtra("order_id")
        val photoPaths = cacheFileHelper.getPaths(orderId)

        val filePaths = ArrayList<String>()

        // Thumbnails and the pager both get only the paths whose files exist.
        // checkedIndex is an index into filePaths.
        if (photoPaths.size > 0) {
            // Получаем список фото для скроллинга
            for (imagePath in photoPaths.indices) {
                val currentPath = photoPaths[imagePath]
                if (File(currentPath).exists()) {
                    filePaths.add(currentPath)
                    // Matching is by substring and later hits overwrite earlier ones. For example,
                    // name "a.jpg" matches both "x/a.jpg" and "x/ba.jpg", and checkedIndex ends on
                    // whichever comes last.
                    if (currentPath.contains(selectedPhotoName!!)) {
                        checkedIndex = filePaths.size - 1
                    }
                }
            }
            // The thumbnail strip is made visible only when there are paths. With none, the
            // counter is fixed at PhotoSubTitle(1, 1).
            rvPhoto.visibility = View.VISIBLE
        } else {
            tvPhotoNumber.text = getString(R.string.PhotoSubTitle, 1, 1)
        }

        rvPhoto.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        photoFinesAdapter = PhotoThumbAdapter(applicationContext, this, filePaths)
        rvPhoto.adapter = photoFinesAdapter

        // Инициализируем пейджер.
        photoAdapter = PhotoPagerAdapter(this, filePaths)

        vpPhoto.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Each page change scrolls the strip to the thumbnail, marks it selected and
                // rewrites the counter as position+1 of itemCount.
                rvPhoto.scrollToPosition(position)
                photoFinesAdapter.selectPosition(position)
                tvPhotoNumber.text =
                    getString(R.string.PhotoSubTitle, position + 1, photoAdapter.itemCount)
            }
        })

        vpPhoto.adapter = photoAdapter

        /* Скроллим до нужной позиции. */
        if (checkedIndex != -1) {
            vpPhoto.setCurrentItem(checkedIndex)
            // Selecting index 0 while the pager is already there does not change the page, so the
            // counter is written directly here.
            if (checkedIndex == 0) {
                tvPhotoNumber.text = getString(
                    R.string.PhotoSubTitle, 1, photoAdapter.itemCount
                )
            }
            rvPhoto.scrollToPosition(checkedIndex)
        }

        findViewById<View>(R.id.layoutSaveImage).setOnClickListener(this::onSaveImageClick)
        findViewById<View>(R.id.layoutShare).setOnClickListener(this::onShareClick)
    }

    /**
     * Thumbnail taps move the pager, and the page callback then updates the selection and counter.
     * Positions at or past the pager's item count are ignored.
     */
    override fun onPhotoPositionChanged(position: Int) {
        if (position < photoAdapter.itemCount) {
            vpPhoto.setCurrentItem(position)
        }
    }

    private fun onSaveImageClick(view: View) {
        // itemAt returns null when the pager has no current item, which shows the error toast
        // instead.
        val imageItem = photoAdapter.itemAt(vpPhoto)
        if (imageItem == null) {
            showPhotoMistake()
            return
        }
        currentBitmap = imageItem.bitmap
        // The current time in milliseconds makes each suggested file name distinct across saves.
        val fileName = "shtraf_photo_" +
                System.currentTimeMillis()
        ImageUtils.launchCreatePngDocument(
            fileName, resultLauncherChoosePhoto
        )
    }

    private fun onShareClick(view: View) {
        val imageItem = photoAdapter.itemAt(vpPhoto)
        if (imageItem == null || StringUtils.isEmpty(imageItem.filePath)) {
            showPhotoMistake()
            return
        }
        var file = File(imageItem.filePath!!)
        // Файл мог быть уже переименован на png при прошлой отправке
        if (!file.exists() && File(file.path + ".png").exists()) {
            file = File(file.path + ".png")
        }
        if (!file.exists() || file.parent == null) {
            showPhotoMistake()
            return
        }
        // Надо переименовать на png
        if (!file.name.contains(".png") && file.renameTo(
                File(
                    file.parent!!,
                    file.name + ".png"
                )
            )
        ) {
            file = CacheFileHelper.getInstance(applicationContext).getFile(file.name + ".png")
        }
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/*"
        // The authority string must match a FileProvider declared in the app manifest, or
        // getUriForFile throws.
        val uri = FileProvider.getUriForFile(
            applicationContext,
            "org.fenromex.provider", file
        )
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        BrowserLauncher.startChooser(
            this,
            Intent.createChooser(shareIntent, getString(R.string.share) + ":")
        )
    }

    fun showPhotoMistake() {
        Toast.makeText(applicationContext, R.string.finesPhotoMistakeShow, Toast.LENGTH_LONG).show()
    }
}
