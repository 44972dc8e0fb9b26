/*
 * Truncates numeric strings to whole-number text, returning the input unchanged when it is blank
 * or unparsable.
 */
package com.renvatro.android.smartpanicsNG.utils

class StringUtils {

    companion object {
        fun stringFloatToStringInt(myFloat: String): String {
            var salida = myFloat
            if (!myFloat.isBlank()) {
                try {
                    val valorFloat = myFloat.toFloat()
                    // toInt drops the fraction, so "3.9" becomes "3".
                    salida = valorFloat.toInt().toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return salida
        }
    }
}
