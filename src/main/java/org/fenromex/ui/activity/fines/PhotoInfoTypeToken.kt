package org.fenromex.ui.activity.fines

import com.google.gson.reflect.TypeToken
import org.fenromex.data.items.PhotoInfo

/** Gson type token for [PhotoInfo]. */
class PhotoInfoTypeToken : TypeToken<PhotoInfo>()
