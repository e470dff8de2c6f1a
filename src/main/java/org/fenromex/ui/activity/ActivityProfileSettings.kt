/*
 * Shows a Compose profile settings screen where the user changes the avatar, picks a birthday,
 * saves, or logs out. Avatar changes start from a dropdown menu. The camera path asks for
 * permission, builds a capture intent that writes into photoPath, and passes the shot to
 * ActivityPhotoChange; the gallery path passes the picked result to ProfileHelper. Save sends the
 * profile through ProfileChangeModel, and its profileStateFlow drives the loading dialog, error
 * display and closing on success. avatarUpdateTime, profileTimestamp and birthdayError are Compose
 * states, so changes recompose the form; photoPath, avatarUpdateTime and the birthday error
 * survive recreation through the saved instance state.
 */
package org.fenromex.ui.activity

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Face
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.integration.compose.CrossFade
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.bumptech.glide.signature.ObjectKey
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder
import java.io.File
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import app.core.ArticleStorage as AnalyticsHelper
import app.core.ImageUtils as AppUtils
import app.core.DateUtils
import app.core.ImageUtils
import app.core.IntentExtrasReader
import state.RequestState as ProfileState
import app.core.ResultChecks
import common.smallTextStyle as small
import org.fenromex.R
import org.fenromex.data.profile.Profile
import org.fenromex.data.profile.ProfileAnswer
import org.fenromex.data.profile.ProfileChangeModel
import org.fenromex.data.result.ServerError
import org.fenromex.ui.compose.AppTheme
import org.fenromex.ui.compose.DefDivider as DividerDefault
import org.fenromex.ui.compose.GreyButton
import org.fenromex.ui.compose.MainFormColumn
import org.fenromex.ui.compose.OutlineEditTextWithLabel
import org.fenromex.ui.compose.SecondaryButton
import org.fenromex.ui.compose.DefaultTopAppBar
import org.fenromex.ui.compose.contentPadding
import org.fenromex.ui.dialogs.BottomDialogDefImages
import org.fenromex.ui.dialogs.DialogProfileLoading
import org.fenromex.utils.helper.ProfileHelper

class ActivityProfileSettings : AnimationActivity() {

    /**
     * The three launchers are lateinit and assigned in onPreCreate, so launching any of them
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var resultLauncherChooseImage: ActivityResultLauncher<Intent>
    private lateinit var resultLauncherTakePhoto: ActivityResultLauncher<Intent>
    private lateinit var resultCameraPermission: ActivityResultLauncher<String>

    /**
     * Content URI the camera app writes into. createImageCaptureIntent sets it and the take-photo
     * callback reads it. It is saved in onSaveInstanceState because the activity can be recreated
     * while the camera app is in front.
     */
    private var photoPath: Uri? = null

    /**
     * Lazy because applicationContext can only be read after the activity is attached.
     */
    private val profileHelper by lazy { ProfileHelper.getInstance(applicationContext) }
    private val profileChangeModel by lazy { ViewModelProvider(this)[ProfileChangeModel::class.java] }
    /**
     * The events collector in onCreate writes this value, and the form reads it only to decide
     * whether the avatar menu is composed.
     */
    private val profileTimestamp = mutableLongStateOf(System.currentTimeMillis())
    /**
     * Zero means no avatar change on this screen. A positive value makes the form check the local
     * profile image file, gives Glide a new cache key and becomes the avatar flag sent by Save.
     */
    private var avatarUpdateTime = mutableLongStateOf(0L)
    /**
     * Empty means no error. A non-blank value is shown under the birthday field and blocks Save
     * until a new date is picked, which clears it.
     */
    private var birthdayError = mutableStateOf("")
    /**
     * Plain copy of the birthday field, refreshed on each composition, so the Save click handler,
     * which runs outside composition, reads the latest picked date.
     */
    private var birthday = ""

    override fun onPreCreate() {
        super.onPreCreate()
        // Only RESULT_OK is handled, so a cancelled pick does nothing. The returned Intent data
        // goes to ProfileHelper in a coroutine on lifecycleScope, which is cancelled if the
        // activity is destroyed first.
        resultLauncherChooseImage = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                lifecycleScope.launch {
                    ProfileHelper.getInstance(applicationContext)
                        .saveImageFromChooseFile(this@ActivityProfileSettings, it.data)
                }
            }
        }
        // On success with a known photoPath, the photo URI goes to ActivityPhotoChange under
        // cropped_file_uri and the callback returns early. Any other outcome falls through to the
        // error toast, including a cancel or a null photoPath.
        resultLauncherTakePhoto = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val intent = Intent(this, ActivityPhotoChange::class.java)
                if (photoPath != null) {
                    intent.putExtra("cropped_file_uri", photoPath)
                    startActivity(intent)
                    return@registerForActivityResult
                }
            }
            IntentExtrasReader.showErrorToast(this@ActivityProfileSettings, R.string.ActivityProfileImageError)
        }
        // When permission is granted, a new capture intent is built on every grant. When it is
        // denied and the rationale may still be shown, no toast appears.
        resultCameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { accepted ->
            if (accepted) {
                val captureIntent = createImageCaptureIntent(applicationContext)
                if (captureIntent != null) {
                    resultLauncherTakePhoto.launch(captureIntent)
                } else {
                    IntentExtrasReader.showErrorToast(this@ActivityProfileSettings, R.string.ActivityProfileImageError)
                }
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // Permission denied for good: tell the user the photo can't be taken
                IntentExtrasReader
                    .showErrorToast(this@ActivityProfileSettings, R.string.camera_permission_profile_error)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!restored) {
            AnalyticsHelper.reportProfileSettingsOpened()
        }
        // Restored before setContent, so the first composition already sees the saved avatar time
        // and birthday error.
        if (savedInstanceState != null) {
            photoPath = IntentExtrasReader.getParcelable(savedInstanceState, STATE_PHOTO_PATH, Uri::class.java)
            avatarUpdateTime.longValue = savedInstanceState.getLong(STATE_UPDATE_AVATAR_TIME, 0L)
            birthdayError.value = savedInstanceState.getString(SIS_ERROR_BIRTHDAY, "")
        }
        // The profile is read once here, and the form's email and birthday states take their
        // initial values from it.
        setContent {
            ProfileSettingsForm(profileHelper.getProfile())
        }
        // Both collectors run on lifecycleScope and stop when the activity is destroyed. Each
        // emission writes a Compose state, which recomposes the parts of the form that read it.
        profileHelper.events
            .onEach {
                profileTimestamp.longValue = it
            }.launchIn(lifecycleScope)
        profileHelper.updateTimeFlow
            .onEach {
                avatarUpdateTime.longValue = it
            }.launchIn(lifecycleScope)
        // Обработка состояний профиля
        profileChangeModel.profileStateFlow
            .onEach { state ->
                when (state) {
                    is ProfileState.Idle -> {
                        // ничего не делаем
                    }
                    is ProfileState.Error -> {
                        profileChangeModel.resetProfileState()
                        DialogProfileLoading.dismissLoading(this@ActivityProfileSettings)
                        val errorPair = ResultChecks.getErrorInfo(applicationContext, state.error)
                        // takeFirstRequest only controls whether the analytics report is sent. The
                        // error is shown to the user either way.
                        if (profileChangeModel.takeFirstRequest()) {
                            AnalyticsHelper
                                .reportRequestErrorPlain("Профиль/Изменение/", errorPair.first, errorPair.second)
                        }
                        // Обработка ошибки дня рождения
                        if (state.error is ServerError && 425 == state.error.code) {
                            birthdayError.value =
                                state.error.message ?: getString(R.string.ProfileDialogErrorBirthday)
                        } else {
                            profileHelper.showError(applicationContext, errorPair)
                        }
                    }
                    is ProfileState.Loading -> {
                        // The loading dialog stays up until an Error or Success state dismisses
                        // it.
                        DialogProfileLoading
                            .show(this@ActivityProfileSettings,
                                getString(R.string.ProfileDialogLoadingChangeProfile))
                    }
                    is ProfileState.Success -> {
                        DialogProfileLoading.dismissLoading(this@ActivityProfileSettings)
                        // The cast requires Success from this model to carry a ProfileAnswer; any
                        // other type throws ClassCastException. When isSuccess is false, the
                        // dialog is dismissed and the screen stays open without a message.
                        val answer = state.data as ProfileAnswer
                        if (answer.isSuccess()) {
                            if (profileChangeModel.takeFirstRequest()) {
                                AnalyticsHelper.reportRequestSuccess("Профиль/Изменение/")
                            }
                            // answer.profile may be null, in which case null image and birthday
                            // values are passed on.
                            profileHelper.setProfileImage(answer.profile?.image)
                            AnalyticsHelper.trackBirthday(answer.profile?.birthday)
                            finish()
                        }
                    }
                }
            }.launchIn(lifecycleScope)
    }

    /**
     * Writes the three values that onCreate reads back, under the companion object's keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(STATE_PHOTO_PATH, photoPath)
        outState.putLong(STATE_UPDATE_AVATAR_TIME, avatarUpdateTime.longValue)
        outState.putString(SIS_ERROR_BIRTHDAY, birthdayError.value)
    }

    /**
     * True once the avatar changed on this screen or a positive time was restored from saved
     * state.
     */
    private fun hasAvatarUpdateTime() = avatarUpdateTime.longValue > 0L

    /**
     * Reads avatarUpdateTime, profileTimestamp and birthdayError, so a change to any of them
     * recomposes the form.
     */
    @OptIn(ExperimentalGlideComposeApi::class)
    @Composable
    fun ProfileSettingsForm(profile: Profile) {
        AppTheme {
            Scaffold(topBar = {
                DefaultTopAppBar(stringResource(R.string.ActivityProfileSettingsTitle),
                    { dismissAndClose() }) {
                }
            }) { innerPadding ->
                val sidePadding = dimensionResource(R.dimen.Common_Padding_16dp)
                MainFormColumn(
                    Modifier.padding(start = sidePadding, top = sidePadding, end = sidePadding),
                    innerPadding.calculateTopPadding(),
                    backgroundColor = R.color.my_primary_background
                ) {
                    val profileImage = profileHelper.getImage()
                    var imageModel: Any = profileImage
                    val profileImageFile = profileHelper.getProfileImageFile(applicationContext)
                    // With a local avatar change, visibility depends on whether the image file
                    // exists; otherwise it depends on whether getImage is non-blank. For example,
                    // after the menu's last item sets avatarUpdateTime, a missing file shows the
                    // default drawable even if getImage is still non-blank.
                    val isShowProfileImage =
                        if (hasAvatarUpdateTime()) {
                            profileImageFile.exists()
                        } else {
                            !profileImage.isBlank()
                        }
                    if (isShowProfileImage) {
                        val newAvatar = hasAvatarUpdateTime()
                        if (newAvatar) {
                            // A File model makes Glide load the local image. Without a local
                            // change, the string from getImage is passed to Glide unchanged.
                            imageModel = profileHelper.getProfileImageFile(applicationContext)
                        }
                        GlideImage(
                            imageModel,
                            contentDescription = "",
                            modifier = Modifier
                                .clip(CircleShape)
                                .size(dimensionResource(R.dimen.Common_Padding_64dp)),
                            contentScale = ContentScale.Crop,
                            failure = placeholder(R.drawable.profile_avatar),
                            transition = CrossFade,
                            requestBuilderTransform = {
                                if (newAvatar) {
                                    // Keying by update time makes Glide treat each change as a new
                                    // image even though the file path stays the same. For example,
                                    // times 1000 and 2000 give the keys "1000" and "2000", so the
                                    // bitmap cached under "1000" is not reused.
                                    it.signature(ObjectKey(avatarUpdateTime.longValue.toString()))
                                } else {
                                    it
                                }
                            }
                        )
                    } else {
                        Image(
                            painter = painterResource(R.drawable.profile_avatar),
                            contentDescription = "",
                            modifier = Modifier.size(dimensionResource(R.dimen.Common_Padding_64dp))
                        )
                    }
                    Column {
                        // Uses remember rather than rememberSaveable, so an open menu comes back
                        // closed after recreation.
                        val expandedDropdownMenu = remember { mutableStateOf(false) }
                        // The caption follows isShowProfileImage, so it switches whenever the
                        // avatar becomes visible or hidden.
                        val captionResource =
                            if (isShowProfileImage) R.string.common_edit else R.string.ActivityProfileAddPhoto
                        Text(
                            stringResource(captionResource),
                            color = colorResource(R.color.secondary),
                            modifier = Modifier
                                .padding(top = dimensionResource(R.dimen.Common_Padding_12dp))
                                .clickable { expandedDropdownMenu.value = true },
                            textAlign = TextAlign.Center,
                            style = small()
                        )
                        // profileTimestamp starts at the current time, so the menu is available at
                        // once; a 0 from the helper's events would hide it.
                        if (profileTimestamp.longValue > 0L) {
                            DropdownMenuPic(expandedDropdownMenu)
                        }
                    }
                    // The !! throws NullPointerException when the profile has no mail. The field
                    // is disabled and read-only, so this state only holds the value for display.
                    val email = remember { mutableStateOf(profile.mail!!) }
                    OutlineEditTextWithLabel(stringResource(R.string.common_email),
                        Modifier
                            .padding(top = dimensionResource(R.dimen.Common_Padding_32dp))
                            .fillMaxWidth(), email,
                        Modifier,
                        enabled = false,
                        readOnly = true)
                    // rememberSaveable keeps a picked but unsaved date across recreation. The
                    // initial value requires profile.birthday to be non-null.
                    val date = rememberSaveable { mutableStateOf(profile.birthday!!) }
                    birthday = date.value
                    // The date is never typed in: clicking the field opens the spinner picker, and
                    // birthdayError is passed in so the field can show the server message.
                    OutlineEditTextWithLabel(stringResource(R.string.common_birthday),
                        Modifier
                            .padding(top = dimensionResource(R.dimen.Common_Padding_16dp))
                            .fillMaxWidth(), date,
                        Modifier.clickable { showBirthdayPicker(date) },
                        birthdayError,
                        false)
                    // The weighted spacer takes the free height and pushes both buttons to the
                    // bottom of the column.
                    Spacer(modifier = Modifier.weight(1f).fillMaxSize(1f))
                    SecondaryButton(Modifier
                        .padding(top = dimensionResource(R.dimen.Common_Padding_24dp),
                            bottom = dimensionResource(R.dimen.Common_Padding_12dp))
                        .fillMaxWidth(), getString(R.string.Common_Save)) {
                        // Save does nothing while a birthday error is set. Otherwise it sets the
                        // birthday on the profile from getProfile and sends getProfile's result
                        // with hasAvatarUpdateTime as the avatar flag. The outcome arrives through
                        // profileStateFlow.
                        if (birthdayError.value.isBlank()) {
                            profileHelper.getProfile().birthday = birthday
                            profileChangeModel.changeProfile(profileHelper.getProfile(), hasAvatarUpdateTime())
                        }
                    }
                    GreyButton(Modifier
                        .padding(bottom = sidePadding)
                        .fillMaxWidth(), getString(R.string.ActivityProfileExit)) {
                        // Reports the logout, asks the model to log out, clears the stored profile
                        // and then closes the screen.
                        AnalyticsHelper.reportLogout()
                        profileChangeModel.logout()
                        profileHelper.clearProfile(applicationContext)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * The menu opens only when the caption click sets mutableStateOpen. Each item sets it back to
     * false before acting, so the menu closes whichever action is chosen.
     */
    @Composable
    fun DropdownMenuPic(mutableStateOpen: MutableState<Boolean>) {
        // Обёртка для позиционирования через TopEnd
        Box(
            modifier = Modifier
                .padding(
                    top = dimensionResource(R.dimen.Common_Padding_8dp),
                    start = dimensionResource(R.dimen.Common_Padding_16dp)
                ),
            contentAlignment = Alignment.TopEnd
        ) {
            DropdownMenu(
                expanded = mutableStateOpen.value,
                onDismissRequest = { mutableStateOpen.value = false },
                modifier = Modifier
                    .padding(vertical = 0.dp)
                    .background(colorResource(R.color.my_primary_background))
                    .contentPadding(vertical = 8.dp)
            ) {
                // Opens the camera path: permission first, then the result arrives in
                // resultCameraPermission.
                DropdownMenuItem(
                    text = { Text("Сделать фото") },
                    onClick = {
                        AnalyticsHelper.reportAvatarChanged("Фото")
                        mutableStateOpen.value = false
                        requestCameraPermission()
                    }
                )
                // The picked image comes back through resultLauncherChooseImage, registered in
                // onPreCreate.
                DropdownMenuItem(
                    text = { Text("Загрузить из галереи") },
                    onClick = {
                        mutableStateOpen.value = false
                        openGallery()
                        AnalyticsHelper.reportAvatarChanged("Галерея")
                    }
                )
                // Opens the preset avatar bottom dialog over this activity.
                DropdownMenuItem(
                    text = { Text("Выбрать из готовых") },
                    onClick = {
                        mutableStateOpen.value = false
                        BottomDialogDefImages.show(this@ActivityProfileSettings)
                        AnalyticsHelper.reportAvatarChanged("Готовые")
                    },
                    leadingIcon = { Icon(Icons.Default.Face, contentDescription = null) }
                )
                // Reads getImage directly, not avatarUpdateTime, so this item depends only on the
                // stored image value being non-blank.
                if (!profileHelper.getImage().isBlank()) {
                    DividerDefault(Modifier)
                    // Setting avatarUpdateTime to the current time makes the form check the local
                    // file, gives Glide a new cache key, and makes the next Save send true as the
                    // avatar flag.
                    DropdownMenuItem(
                        text = { Text("Удалить") },
                        onClick = {
                            mutableStateOpen.value = false
                            avatarUpdateTime.longValue = System.currentTimeMillis()
                            profileHelper.getImageFile(applicationContext, true)
                            AnalyticsHelper.reportAvatarDeleted()
                        },
                        leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) }
                    )
                }
            }
        }
    }

    /**
     * When the system says a rationale should be shown, an explanation dialog comes first. The
     * permission request starts only when that dialog is dismissed, whether by its button or any
     * other way; otherwise the request starts at once.
     */
    private fun requestCameraPermission() {
        val dialogShowed = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
        if (dialogShowed) {
            AlertDialog.Builder(this)
                .setMessage(R.string.camera_permission_profile)
                .setPositiveButton(R.string.dialog_close) { _: DialogInterface, _: Int -> }.setOnDismissListener {
                    resultCameraPermission.launch(Manifest.permission.CAMERA)
                }.show()
        } else {
            resultCameraPermission.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Returns null when no app handles ACTION_IMAGE_CAPTURE or the temporary JPEG cannot be
     * created. On success, photoPath becomes the file's URI and goes out as EXTRA_OUTPUT, so the
     * camera writes the full image there for the take-photo callback to read.
     */
    private fun createImageCaptureIntent(context: Context): Intent? {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (cameraIntent.resolveActivity(context.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = ImageUtils.createTempJpegFile(context)
                cameraIntent.putExtra("PhotoPath", photoPath)
            } catch (ioe: Exception) {
                ioe.printStackTrace()
            }
            return if (photoFile != null) {
                photoPath = ImageUtils.getFileUri(applicationContext, photoFile)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoPath)
                cameraIntent
            } else {
                null
            }
        }
        return null
    }

    private fun showBirthdayPicker(date: MutableState<String>) {
        // The picker opens at the date parsed from the field and cannot go past today.
        val calendar = AppUtils.parseCalendar(date.value)
        val builder = SpinnerDatePickerDialogBuilder()
            .context(this)
            .callback { _, year, monthOfYear, dayOfMonth ->
                birthdayError.value = ""
                // The picker's month is zero-based, so 1 is added before formatting. For example,
                // picking 5 March 2000 gives dayOfMonth 5, monthOfYear 2 and year 2000, and
                // formatOsagoDate receives 5, 3, 2000.
                date.value = DateUtils.formatOsagoDate(applicationContext, dayOfMonth, monthOfYear + 1, year)
                AnalyticsHelper.reportProfileBirthday(date.value)
            }
            .spinnerTheme(R.style.NumberPickerStyle)
            .showTitle(true)
            .showDaySpinner(true)
            .defaultDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
        // defaultDate has already taken its year, month and day as ints, so reusing the same
        // Calendar for today's date leaves the default unchanged.
        calendar.time = Date(System.currentTimeMillis())
        builder.maxDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
        builder.build().show()
    }

    private fun openGallery() {
        val chooser = Intent(Intent.ACTION_CHOOSER)
        chooser.putExtra(Intent.EXTRA_TITLE, applicationContext.getString(R.string.DialogFileChooserTitle))
        val getContentIntent = Intent(Intent.ACTION_GET_CONTENT)
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE)
        getContentIntent.type = "image/*"
        chooser.putExtra(Intent.EXTRA_INTENT, getContentIntent)
        resultLauncherChooseImage.launch(chooser)
    }

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate. Changing a key on only one side
     * would lose that value after recreation.
     */
    companion object {
        private const val STATE_PHOTO_PATH = "photo_path"
        private const val STATE_UPDATE_AVATAR_TIME = "update_avatar_time"
        private const val SIS_ERROR_BIRTHDAY = "error_birthday"
    }
}
