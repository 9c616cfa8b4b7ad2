/*
 * Sets CoT detail attributes from nullable values, writing the value's text form and skipping null
 * so that no attribute is written for it.
 */
package talvator.dronehoneplugin

import com.galdetix.coremap.cot.event.CotDetail

fun CotDetail.setBooleanAttribute(key: String, value: Boolean?) {
    if (value == null) return
    setAttribute(key, value.toString())
}

fun CotDetail.setDoubleAttribute(key: String, value: Double?) {
    if (value == null) return
    setAttribute(key, value.toString())
}

fun CotDetail.setStringAttribute(key: String, value: String?) {
    if (value == null) return
    setAttribute(key, value)
}
