/*
 * Keeps at most one vehicle document, built from the last OSAGO calculation, in private
 * preferences and offers it back only after a delay. The constructor restores the saved document
 * and the set of STS numbers whose dialog was already shown. On first run, if nothing is saved, it
 * imports from the last calculation. updateFromOsagoRequest builds and stores the document and
 * stamps the time when the STS changes, and getFreshDoc reads that stamp. markDialogShown blocks
 * later imports of an STS, and clearSavedDoc drops both the document and the stamp.
 */
package main.java.org.fenromex.utils

import android.content.Context
import com.google.gson.Gson
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.items.doc_info.DocInfoAdv
import app.core.PhoneUtils as MyFines
import org.fenromex.utils.helper.OsagoHelper
import app.core.SingletonHolder
import common.StringHelper
import app.core.StringUtils as TextUtils2
import kotlin.math.abs

/**
 * Кэш и сохранение данных осаго (документов)
 */
class AddDocFromOsagoHelper private constructor(context: Context) {
  companion object : SingletonHolder<AddDocFromOsagoHelper, Context>(::AddDocFromOsagoHelper)

  private val requestSource: OsagoHelper = OsagoHelper.getInstance(context)
  private val prefs = context.getSharedPreferences("osago_add_doc", Context.MODE_PRIVATE)
  private var doc: DocInfoAdv?
  private val shownStsDocs = HashSet<String>()

  init {
    val json = prefs.getString("osago_doc", "")
    try {
      doc = Gson().fromJson(json, DocInfoAdv::class.java)
    } catch (e: Exception) {
      doc = null
      // A stored value that fails to parse is removed, so it is not parsed again on the next
      // start.
      clearSavedDoc()
    }

    shownStsDocs.addAll(prefs.getStringSet("osago_docs_dialog_show", HashSet<String>()) as HashSet<String>)

    // One-time import of the document from an earlier OSAGO calculation
    if (prefs.getBoolean("add_old_osago_doc", true)) {
      // The flag is written before importing, so the import is tried once even when it produces no
      // document.
      prefs.edit().putBoolean("add_old_osago_doc", false).apply()
      if (doc == null) updateFromOsagoRequest(context)
    }
  }

  fun updateFromOsagoRequest(context: Context) {
    val request = requestSource.getLastCalc()
    // Import stops unless the document type is 1, a number is present, no saved car has this
    // certificate, the normalized STS is valid and its dialog has not been shown.
    if (request?.vehicle == null || request.vehicle?.documentType != 1) return
    val stsNumber = request.vehicle?.documentNumber
    if (TextUtils2.isEmpty(stsNumber) || (MyFinesUserData.loadCarByCertificate(context, stsNumber) != null)) return
    val sts = MyFines.normalize(stsNumber)
    if (!MyFines.isValidSts(sts) || shownStsDocs.contains(sts)) return

    val oldDocSts = doc?.number
    val brand = request.vehicle?.brand ?: ""
    val model = request.vehicle?.model ?: ""
    var number = request.vehicle?.licensePlate ?: ""
    var region = ""
    // The first six characters of the plate become the number and the rest the region, so an
    // eight-character plate gives a two-character region; shorter plates give empty values, and an
    // invalid pair is blanked as well.
    if (number.length > 6) {
      region = number.substring(6)
      number = number.substring( 0, 6 )
    } else {
      number = ""
    }
    number = MyFines.normalize(number)
    region = MyFines.normalize(region)
    if (!MyFines.isValidNumber(number) || !MyFines.isValidRegion(region)) {
      number = ""
      region = ""
    }
    var str = ""
    if (!TextUtils2.isEmpty(brand)) {
      str += StringHelper.formatText(brand)
      if (!TextUtils2.isEmpty(model)) {
        str += " ${StringHelper.formatText(model)}"
      }
    }

    doc = DocInfoAdv("2", sts, str, number, region, "", true, 0L, request.date)
    val editor = prefs.edit()
    // Re-importing the same STS keeps the earlier timestamp, so the two-hour wait in getFreshDoc
    // is not restarted.
    if (sts != oldDocSts) {
      editor.putLong("add_doc_timestamp", System.currentTimeMillis())
    }
    editor.putString("osago_doc", Gson().toJson(doc)).apply()
  }

  fun markDialogShown(sts: String) {
    shownStsDocs.add(sts)

    prefs.edit().putStringSet("osago_docs_dialog_show", shownStsDocs).apply()
  }

  fun clearSavedDoc() {
    prefs.edit().remove("osago_doc").remove("add_doc_timestamp").apply()
    doc = null
  }

  fun getFreshDoc(context: Context): DocInfoAdv? {
    if (doc == null) return null
    // The document is held back for two hours (7,200,000 ms) after the stamp, and a missing stamp
    // reads as 0 and so counts as old. After that it is dropped if number or carId is empty or a
    // car with that certificate already exists.
    return if (abs(System.currentTimeMillis() - prefs.getLong("add_doc_timestamp", 0)) > 2 * 60 * 60 * 1000) {
      if (TextUtils2.isEmpty(doc?.number) || TextUtils2.isEmpty(doc?.carId)) {
        clearSavedDoc()
        null
      } else if ((MyFinesUserData.loadCarByCertificate(context, doc?.number) != null)) {
        clearSavedDoc()
        null
      } else {
        // все еще старый
        doc
      }
    } else {
      // новый
      null
    }
  }
}
