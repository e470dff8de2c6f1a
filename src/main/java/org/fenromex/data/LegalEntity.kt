package org.fenromex.data

import android.os.Parcel
import android.os.Parcelable
import app.core.StringUtils

data class LegalEntity(
    var inn: String? = "",
    var kpp: String? = "",
    var show: Boolean = true,
    var employer: Boolean = false
) : Parcelable {

    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        1 == source.readInt(),
        1 == source.readInt()
    )


    /**
     * Filled when inn is non-empty and kpp is non-empty, except that an employer needs no kpp.
     */
    fun isFull() = !StringUtils.isEmpty(inn) && (!StringUtils.isEmpty(kpp) || employer)

    /**
     * True only while inn or kpp is empty and the show flag is set.
     */
    fun isNeedShow() = (StringUtils.isEmpty(inn) || StringUtils.isEmpty(kpp)) && show

    /**
     * Checks length only, not check digits: an employer inn is 12 chars with kpp ignored,
     * otherwise inn is 10 and kpp is 9.
     */
    fun isValidInnAndKpp() =
        inn.hasValidLength(employer) && (kpp.hasValidKppLength() || employer)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(inn)
        dest.writeString(kpp)
        dest.writeInt(if (show) 1 else 0)
        dest.writeInt(if (employer) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        const val INN_WIDTH = 10      // Длина ИНН компании или предприятия.
        const val KPP_WIDTH = 9      // Длина КПП.
        const val EMPLOYER_INN_WIDTH =
            12         // Длина ИНН физического лица,работодатель является плательщиком НДФЛ.

        @JvmField
        val CREATOR: Parcelable.Creator<LegalEntity> = object : Parcelable.Creator<LegalEntity> {
            override fun createFromParcel(source: Parcel): LegalEntity {
                return LegalEntity(source)
            }

            override fun newArray(size: Int): Array<LegalEntity?> {
                return arrayOfNulls(size)
            }
        }


        /**
         * Вычисляет сумму цифр в свое строке. Каждая цифра при этом умножается на определенный вес.
         * @param this строка содержащая цифры, от которой нужно вернуть сумму
         * @param weights массив весов для каждой из цифр.
         * @return пара, первый элемент которой является массивом разобранных цифр, а второй - суммой.
         */
        fun String.weightedDigitSum(weights: Array<Int>): Pair<IntArray, Int> {
            // Every character is parsed as a digit, so a non-digit throws NumberFormatException.
            val digits = IntArray(this.length)
            var sum: Int
            this.forEachIndexed { index, s ->
                digits[index] = s.toString().toInt()
            }

            sum = 0
            // Only the first weights.size digits count; a string shorter than weights throws out
            // of bounds.
            for (i in weights.indices)
                sum += digits[i] * weights[i]

            return Pair(digits, sum)
        }

        /**
         * Example: sum 100 gives 100 % 11 = 1, which matches digit 1; sum 21 gives 10, and % 10
         * then gives 0.
         */
        fun checkDigitMatches(weightedSum: Int, digit: Int) = (weightedSum % 11 % 10 == digit)


        /**
         * Проверяет входит ли строка с ней в правильном диапазоне для КПП.
         * @param this строка,с которой необходимо проверить.
         * @return true если строка соответствует диапазону длин допустимых для КПП. В противном случае false.
         */
        fun String?.hasValidKppLength() = this != null && this.length == KPP_WIDTH

        /**
         * Проверяет входит ли строка с ней в правильном диапазоне для ИНН.
         * @param isEmployer True если проверяемый ИНН относится к предпринимателю-плательщику НДФЛ.
         * @return true если строка соответствует диапазону длин допустимых для ИНН, в противном случае false.
         */
        fun String?.hasValidLength(isEmployer: Boolean) =
            this != null && (isEmployer && (this.length == EMPLOYER_INN_WIDTH) || (!isEmployer && (this.length == INN_WIDTH)))

        /**
         * Проверяет длину и контрольные цифры ИНН.
         */
        fun isValidInn(inn: String, isEmployer: Boolean): Boolean {
            if (!inn.hasValidLength(isEmployer))
                return false
            var isValid: Boolean = false
            if (isEmployer) {
                try {
                // Ten weights cover digits 0-9; the result must equal digit 10.
                var result = inn.weightedDigitSum(arrayOf(7, 2, 4, 10, 3, 5, 9, 4, 6, 8))
                isValid = checkDigitMatches(
                    result.second,
                    result.first[result.first.size - 2]
                )
                // The digit-11 check, over the first eleven digits, runs only if digit 10 passed.
                if (isValid) {
                    result = inn.weightedDigitSum(arrayOf(3, 7, 2, 4, 10, 3, 5, 9, 4, 6, 8))
                    isValid = checkDigitMatches(
                        result.second,
                        result.first[result.first.size - 1]
                    )
                }
                } catch (e: Exception) {
                }
            } else {
                try {
                    // The weights cover digits 0-8, and digit 9 must match. A non-digit is caught
                    // and leaves isValid false.
                    val result = inn.weightedDigitSum(arrayOf(2, 4, 10, 3, 5, 9, 4, 6, 8))
                    isValid = checkDigitMatches(
                        result.second,
                        result.first[result.first.size - 1]
                    )
                } catch (e: Exception) {
                }
            }
            return isValid
        }
    }
}
