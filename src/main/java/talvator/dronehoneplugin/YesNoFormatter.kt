/*
 * Returns the localized "yes" or "no" string for a boolean.
 */
package talvator.dronehoneplugin

import com.galdetix.android.dronehone.plugin.R

fun yesOrNo(value: Boolean, stringProvider: StringProvider): String = stringProvider.getString(if (value) R.string.yes else R.string.no)
