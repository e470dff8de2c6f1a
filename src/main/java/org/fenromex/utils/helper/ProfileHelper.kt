/*
 * Keeps the user's profile cached in memory and mirrored as JSON in the private "profile"
 * SharedPreferences, along with the auth token, the time of the last profile fetch and a profile
 * image file in internal storage. Network methods build a device id, return
 * DataError.Request.EMPTY_PARAM when it is blank, and otherwise wrap the ProfileHelperRetrofit
 * response into an ApiResult through ResultMapper. A successful profile answer passes through
 * applyProfileAnswer into setProfile, which replaces the cache, saves it and pushes new values to
 * the StateFlows that observers collect. Construction loads the saved profile and launches a
 * background refresh guarded by a mutex and a one-day staleness check.
 */
package org.fenromex.utils.helper

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.view.Gravity
import android.widget.Toast
import androidx.annotation.DrawableRes
import app.core.ArticleStorage.reportRequest
import app.core.ArticleStorage.trackBirthday
import app.core.ApiResult
import app.core.CrashReporter2 as CrashReporter
import app.core.CustomToast
import app.core.DatabaseProvider
import app.core.DateUtils.isoDateToRu
import androidx.core.content.res.ResourcesCompat
import app.core.ImageUtils
import app.core.ResourceUtils
import app.core.ResultMapper
import app.core.TextHelper.compressBitmap
import app.core.TextHelper.isBlank
import app.core.TimeUtils.isIntervalExceededFromNow
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.fenromex.R
import org.fenromex.data.profile.Profile
import org.fenromex.data.profile.AuthAnswer
import org.fenromex.data.profile.ProfileAnswer
import org.fenromex.data.profile.TokenAnswer
import org.fenromex.data.profile.ProfileHelperRetrofit
import org.fenromex.data.result.DataError
import org.fenromex.utils.rest.FinesApiRetrofit

class ProfileHelper(context: Context) {

    companion object : DatabaseProvider<ProfileHelper, Context>(::ProfileHelper)

    private val sharedPreferences = context.getSharedPreferences("profile", Context.MODE_PRIVATE)

    /**
     * Assigned in both init branches, replaced whole by setProfile and clearProfile, while image
     * is also changed in place.
     */
    private var cachedProfile: Profile

    /**
     * Set to the current millis on every profile or image change, so each change is a new value
     * that a StateFlow does not swallow as equal to the last one.
     */
    private val _updateTimeFlow = MutableStateFlow(System.currentTimeMillis())

    val updateTimeFlow: StateFlow<Long> = _updateTimeFlow.asStateFlow()

    private val _profileLoadedFlow = MutableStateFlow(false)

    val profileLoadedFlow: StateFlow<Boolean> = _profileLoadedFlow.asStateFlow()

    /**
     * The one-slot buffer lets tryEmit in writeImageBytes return without suspending; with no
     * collector the timestamp is simply dropped.
     */
    private val _events = MutableSharedFlow<Long>(extraBufferCapacity = 1)

    val events = _events.asSharedFlow()

    /**
     * Mirrors profile.scores from setProfile and drops back to 0 in clearProfile.
     */
    private val _counterFlow = MutableStateFlow(0)
    val counterFlow = _counterFlow.asStateFlow()

    /**
     * Serialises updateProfileAuto runs so two refreshes cannot both pass the staleness check and
     * fetch at once.
     */
    private val mutex = Mutex()

    /**
     * SupervisorJob keeps one failed refresh from cancelling the scope for later launches.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    init {

        try {
            // Gson returns null for the empty default string, so the throw sends a missing profile
            // into the same fallback as malformed JSON.
            cachedProfile = Gson().fromJson(sharedPreferences.getString("profile_info", ""), Profile::class.java) ?: throw Exception()
        } catch (e: Exception) {
            // The fallback blanks the profile and deletes the image file, so no picture outlives
            // the lost profile.
            cachedProfile = Profile("", "", "", 0)
            e.printStackTrace()
            getImageFile(context, true)
        }

        _profileLoadedFlow.value = hasMail()

        updateProfileAuto(context)
    }

    suspend fun saveImageFromChooseFile(context: Context, data: Intent?) = withContext(Dispatchers.IO) {

        // A null intent returns quietly; only a missing uri shows the failure toast.
        if (data == null) return@withContext

        val uri = data.data

        if (uri == null) {

            showFileMistake(context)

            return@withContext
        }

        try {

            // A null stream throws here and ends in the catch, which toasts and logs it.
            val inputStream = context.contentResolver.openInputStream(uri)!!

            writeImageBytes(context, ImageUtils.readBytes(inputStream))

        } catch (e: Exception) {
            showFileMistake(context)
            CrashReporter.getInstance().logException(e)
        }

    }

    suspend fun saveImageFromChooseFile(context: Context, bitmap: Bitmap) = withContext(Dispatchers.IO) {
        try {
            val bytes = compressBitmap(bitmap, true)
            writeImageBytes(context, bytes)
        } catch (e: Exception) {
            showFileMistake(context)
        }
    }

    suspend fun saveImageFromChooseFile(context: Context, @DrawableRes drawRes: Int) = withContext(Dispatchers.IO) {

        val drawable = ResourcesCompat.getDrawable(context.resources, drawRes, null)

        try {

            // A drawable that is not a BitmapDrawable, or a null one, throws here and is reported
            // by the toast below.
            val bitmap = (drawable as BitmapDrawable).bitmap

            val stream = ByteArrayOutputStream()

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)

            val bytes = stream.toByteArray()

            writeImageBytes(context, bytes)

        } catch (e: Exception) {
            showFileMistake(context)
        }
    }

    /**
     * Callers run on Dispatchers.IO, so the toast is moved to the main thread.
     */
    private suspend fun showFileMistake(context: Context) = withContext(Dispatchers.Main) {
        ResourceUtils.showToast(context, R.string.SavePhotoFail)
    }

    /**
     * With no stored token this gives "Token " with nothing after it.
     */
    private fun getAuthHeader() = "Token ${getToken()}"

    /**
     * Null is stored as an empty string, so blank checks treat it as signed out.
     */
    fun saveToken(token: String?) {
        sharedPreferences.edit().putString("token", token ?: "").apply()
    }

    fun getToken() = sharedPreferences.getString("token", "")

    fun requestCode(context: Context, email: String): ApiResult<AuthAnswer> {

        reportRequest("Профиль/Код/")

        val shortID = FinesApiRetrofit.obtainDeviceId(context)

        return if (isBlank(shortID)) ApiResult.Error(DataError.Request.EMPTY_PARAM)
        else ResultMapper().toResult(ProfileHelperRetrofit.requestAuth(shortID, email))
    }

    /**
     * The window is 86400000 ms, 24 hours, and the stored time defaults to 0 when no fetch was
     * ever saved.
     */
    private fun isProfileStale() = isIntervalExceededFromNow(sharedPreferences.getLong("last_update_profile_time", 0), 86400000L)

    fun hasMail() = !isBlank(cachedProfile.mail)

    /**
     * The birthday is passed to trackBirthday in its incoming form before being converted by
     * isoDateToRu for storage; a null profile changes nothing.
     */
    fun applyProfileAnswer(profileAnswer: ProfileAnswer) {
        profileAnswer.profile?.let {
            trackBirthday(it.birthday)
            it.birthday = isoDateToRu(it.birthday)
            setProfile(it)
        }
    }

    /**
     * Sends the logout request only; local data stays until clearProfile is called.
     */
    fun fetchAccount(context: Context): ApiResult<AuthAnswer> {

        val shortID = FinesApiRetrofit.obtainDeviceId(context)

        return if (isBlank(shortID)) ApiResult.Error(DataError.Request.EMPTY_PARAM)
        else ResultMapper().toResult(ProfileHelperRetrofit.requestLogout(shortID, getAuthHeader()))
    }

    fun fetchProfileInfo(context: Context, email: String): ApiResult<ProfileAnswer> {

        // The timestamp is saved before the request, so a failed fetch still delays the next
        // automatic refresh by a day.
        saveLastUpdateTime()

        reportRequest("Профиль/Информация/")

        val shortId = FinesApiRetrofit.obtainDeviceId(context)

        return if (isBlank(shortId)) ApiResult.Error(DataError.Request.EMPTY_PARAM)
        else ResultMapper().toResult(ProfileHelperRetrofit.requestProfileInfo(shortId, email, getAuthHeader()))
    }

    fun verifyOtp(context: Context, email: String, otp: String): ApiResult<TokenAnswer> {

        reportRequest("Профиль/Токен/")

        val shortId = FinesApiRetrofit.obtainDeviceId(context)

        return if (isBlank(shortId)) ApiResult.Error(DataError.Request.EMPTY_PARAM)
        else ResultMapper().toResult(ProfileHelperRetrofit.requestToken(shortId, email, otp))
    }

    /**
     * Only the birthday and the model flag are sent from the profile, and the answer is not
     * applied to the cache here.
     */
    fun changeProfile(context: Context, profile: Profile, model: Boolean): ApiResult<ProfileAnswer> {

        reportRequest("Профиль/Изменение/")

        val shortId = FinesApiRetrofit.obtainDeviceId(context)

        return if (isBlank(shortId)) ApiResult.Error(DataError.Request.EMPTY_PARAM)
        else ResultMapper().toResult(ProfileHelperRetrofit.requestChangeProfile(context, shortId, profile.birthday, getAuthHeader(), model))
    }

    /**
     * Null image and birthday become empty strings, and the cache is set before the flows fire so
     * collectors reading getProfile see the new profile.
     */
    private fun setProfile(profile: Profile) {
        if (profile.image == null) profile.image = ""
        if (profile.birthday == null) profile.birthday = ""
        cachedProfile = profile
        _counterFlow.value = profile.scores
        _profileLoadedFlow.value = true
        _updateTimeFlow.value = System.currentTimeMillis()
        saveProfile()
    }

    private fun saveProfile() {
        sharedPreferences.edit().putString("profile_info", Gson().toJson(cachedProfile)).apply()
    }

    /**
     * Resets the cache, scores, image and flows, then blanks the token last.
     */
    fun clearProfile(context: Context) {

        cachedProfile = Profile("", "", "", 0)
        _counterFlow.value = 0

        saveProfile()

        getImageFile(context, true)

        _updateTimeFlow.value = System.currentTimeMillis()

        _profileLoadedFlow.value = false

        saveToken("")
    }

    /**
     * Always deletes any existing file, so callers get the path of an absent file to write fresh;
     * remove also clears the stored image name.
     */
    fun getImageFile(context: Context, remove: Boolean = false): File {
        val file = getProfileImageFile(context)
        if (file.exists()) file.delete()
        if (remove) {
            cachedProfile.image = ""
            saveProfile()
            _updateTimeFlow.value = System.currentTimeMillis()
        }
        return file
    }

    fun getProfileImageFile(context: Context) :File {
        // getDir creates or opens a private directory whose name Android prefixes with "app_".
        val filesDir = context.getDir(context.filesDir.name, Context.MODE_PRIVATE)
        return File(filesDir, "profile_image.jpeg")
    }

    fun updateProfileAuto(context: Context) {
        scope.launch {

            // Both checks run outside the lock, so a signed-out user never waits on it.
            if (isBlank(cachedProfile.mail)) return@launch

            if (isBlank(getToken())) return@launch

            mutex.withLock {

                try {

                    if (!isProfileStale()) return@withLock

                    val result = fetchProfileInfo(context, cachedProfile.mail!!)

                    // The answer is applied only when the transport succeeded and the body reports
                    // success too.
                    if (result is ApiResult.Success && result.data.isSuccessAnswer()) {
                        applyProfileAnswer(result.data)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun saveLastUpdateTime() {
        sharedPreferences.edit().putLong("last_update_profile_time", System.currentTimeMillis()).apply()
    }

    private fun writeImageBytes(context: Context, bytes: ByteArray) {
        getImageFile(context).let {
            // Append mode is set, but getImageFile has just deleted the file, so the bytes start
            // an empty file.
            FileOutputStream(it, true).apply {
                write(bytes)
                close()
            }
        }
        _events.tryEmit(System.currentTimeMillis())
    }

    /**
     * A blank value is ignored, so clearing the image needs getImageFile with remove set to true.
     */
    fun setProfileImage(image: String?) {
        if (!isBlank(image)) {
            cachedProfile.image = image
            _updateTimeFlow.value = System.currentTimeMillis()
            saveProfile()
        }
    }

    fun showMessage(context: Context?, message: String?, params: String?) {

        if (context == null || isBlank(message)) return

        // Shown a second time after a delay to keep the message on screen longer
        CustomToast.createToast(context, message!!, params, Toast.LENGTH_LONG, Gravity.TOP).apply {
            show()
            Handler(android.os.Looper.getMainLooper()).postDelayed({ show() }, 3000)
        }
    }

    fun getProfile() = cachedProfile

    fun getImage() = cachedProfile.image ?: ""

    /**
     * Only the second element is shown; the first is not used.
     */
    fun showError(context: Context?, errorPair: Pair<String?, String?>, params: String? = null) {
        showMessage(context, errorPair.second, params)
    }

    /**
     * Always returns false.
     */
    fun isFeatureEnabled() = false
}
