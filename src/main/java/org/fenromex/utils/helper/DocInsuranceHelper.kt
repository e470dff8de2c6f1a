package org.fenromex.utils.helper

import android.content.Context
import android.content.SharedPreferences
import app.core.DatabaseProvider
import app.core.StringUtils
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.fenromex.data.items.doc_info.DocInfoAdv

class DocInsuranceHelper private constructor(context: Context) {
    companion object : DatabaseProvider<DocInsuranceHelper, Context>(::DocInsuranceHelper)

    /**
     * Provides access to SharedPreferences for doc insurance.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences("doc_insurance", Context.MODE_PRIVATE)

    /**
     * Returns if insurance was checked.
     * @return Boolean, if insurance was checked.
     */
    val wasInsuranceChecked: Boolean
        get() = preferences.getBoolean("insurance_was_checked", false)

    /**
     * Marks insurance as checked, if it was not marked yet.
     */
    fun markInsuranceChecked() {
        // The write is skipped once the flag is set.
        if (!wasInsuranceChecked) {
            preferences.edit().putBoolean("insurance_was_checked", true).apply()
        }
    }

    /**
     * Reads car insurance information from preferences.
     * @return [ArrayList]<[DocInfoAdv]>, list of insurance info
     */
    fun readCarInsurance(): ArrayList<DocInfoAdv> {
        val insuranceJson = preferences.getString("auto_insurance", "")
        val insurance = ArrayList<DocInfoAdv>()
        if (!StringUtils.isEmpty(insuranceJson)) {
            // With no stored JSON, an empty list is returned rather than null.
            insurance.addAll(Gson().fromJson<List<DocInfoAdv>>(insuranceJson, object : TypeToken<ArrayList<DocInfoAdv>>() {}.type))
        }
        // reset the index of every loaded item
        for (docInfoAdv in insurance) {
            // index is excluded when saving, so it would come back with Gson's default. Every
            // loaded item is set to -1 explicitly.
            docInfoAdv.index = -1
        }
        return insurance
    }

    /**
     * Saves car insurance information to preferences.
     */
    fun saveCarInsurance(cars: ArrayList<DocInfoAdv>) {
        // index, asyncId, asyncCheck and countCheck are never persisted. After a reload they hold
        // defaults, except index, which is forced to -1.
        val gson =
            GsonBuilder()
                .addSerializationExclusionStrategy(FieldExclusionFilter())
                .create()
                .toJson(cars)
        preferences.edit().putString("auto_insurance", gson).apply()
    }

    /**
     * Saves last checked car numbers to preferences.
     */
    fun saveLastCheckedCarNumbers(carNumbers: Set<String>) {
        // SharedPreferences keeps this set as given. Callers should not mutate the set returned by
        // lastCheckedCarNumbers, and should save a new set instead.
        preferences.edit().putStringSet("last_checked_car_numbers", carNumbers).apply()
    }

    /**
     * Retrieves last checked car numbers from preferences.
     * @return [Set]<[String]>?, last checked car numbers
     */
    val lastCheckedCarNumbers: Set<String>?
        get() =
            preferences.getStringSet(
                "last_checked_car_numbers",
                HashSet(),
            )

    /**
     * Fields are matched by name alone, so a field with one of these names is skipped in any class
     * inside the serialized graph, nested objects included.
     */
    private class FieldExclusionFilter : ExclusionStrategy {
        override fun shouldSkipField(field: FieldAttributes): Boolean =
            field.name == "index" ||
                field.name == "asyncId" ||
                field.name == "asyncCheck" ||
                field.name == "countCheck"

        override fun shouldSkipClass(clazz: Class<*>?): Boolean = false
    }
}
