/*
 * Passes a non-empty article code on to FineRepository.getFinesIds; parseFineIds does the same
 * lookup under another name.
 */
package common

import app.core.FineRepository

/**
 * Fine ids for an article of the code of administrative offences, e.g. "12.9 ч.2", as the fines
 * catalogue (FineRepository) knows them; null or empty when the article is unknown.
 */
object KoapUtils {

    @JvmStatic
    fun getFineIds(articleCode: String?): ArrayList<Int>? {
        // A null or empty code returns null without querying the repository.
        if (articleCode.isNullOrEmpty()) return null
        return FineRepository.getFinesIds(articleCode)
    }

    @JvmStatic
    fun parseFineIds(koap: String?): ArrayList<Int>? = getFineIds(koap)
}
