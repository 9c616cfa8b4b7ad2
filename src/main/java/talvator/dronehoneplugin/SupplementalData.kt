/*
 * Holds optional identifying, contact and performance details as one immutable value, and converts
 * it to and from two other forms: attributes on a CotDetail element and typed meta values on a
 * marker. merge layers a newer, partial record over an older one, so details gathered at different
 * times accumulate. toCotDetail pairs with fromCotDetail, and applyToMarker pairs with fromMarker.
 * Each pair must use identical key strings, and getMarkerKeys repeats those strings for the marker
 * side. Every field may be null, and the converters pass nulls on rather than inventing defaults.
 */
package talvator.dronehoneplugin

import com.galdetix.android.maps.am
import com.galdetix.coremap.cot.event.CotDetail
import com.galdetix.coremap.maps.time.CoordinatedTime

/**
 * Every property is nullable and defaults to null, so SupplementalData() is an empty record and
 * any subset of fields can be supplied; null means the value was not known to whoever built the
 * instance.
 */
data class SupplementalData(
    val knownStatus: OwnershipStatus? = null,
    val make: String? = null,
    val model: String? = null,
    val flightControllerSerialNumber: String? = null,
    val batterySerialNumber: String? = null,
    val distinguishingFeatures: String? = null,
    val reportDate: CoordinatedTime? = null,
    val victimName: String? = null,
    val victimEmail: String? = null,
    val lawEnforcementName: String? = null,
    val lawEnforcementEmail: String? = null,
    val friendlyOwner: String? = null,
    val friendlyEmail: String? = null,
    val friendlyPhoneNumber: String? = null,
    val countryOfTheft: String? = null,
    val countyOfTheft: String? = null,
    val weight: Double? = null,
    val endurance: Double? = null,
    val maxSpeed: Double? = null,
    val hasCamera: Boolean? = null,
    val faaRidCompliant: Boolean? = null
) {
    // Values present in [new] take precedence; missing ones fall back to this instance.
    fun merge(new: SupplementalData): SupplementalData {
        // The elvis operator falls back only on null, so merge can add or overwrite fields but
        // never clear one: if this has make = "X" and new has make = null, the result keeps "X",
        // while new.make = "Y" yields "Y".
        return SupplementalData(
            knownStatus = new.knownStatus ?: knownStatus,
            make = new.make ?: make,
            model = new.model ?: model,
            flightControllerSerialNumber = new.flightControllerSerialNumber ?: flightControllerSerialNumber,
            batterySerialNumber = new.batterySerialNumber ?: batterySerialNumber,
            distinguishingFeatures = new.distinguishingFeatures ?: distinguishingFeatures,
            reportDate = new.reportDate ?: reportDate,
            victimName = new.victimName ?: victimName,
            victimEmail = new.victimEmail ?: victimEmail,
            lawEnforcementName = new.lawEnforcementName ?: lawEnforcementName,
            lawEnforcementEmail = new.lawEnforcementEmail ?: lawEnforcementEmail,
            friendlyOwner = new.friendlyOwner ?: friendlyOwner,
            friendlyEmail = new.friendlyEmail ?: friendlyEmail,
            friendlyPhoneNumber = new.friendlyPhoneNumber ?: friendlyPhoneNumber,
            countryOfTheft = new.countryOfTheft ?: countryOfTheft,
            countyOfTheft = new.countyOfTheft ?: countyOfTheft,
            weight = new.weight ?: weight,
            endurance = new.endurance ?: endurance,
            maxSpeed = new.maxSpeed ?: maxSpeed,
            hasCamera = new.hasCamera ?: hasCamera,
            faaRidCompliant = new.faaRidCompliant ?: faaRidCompliant
        )
    }

    /**
     * Writes each field as a string attribute on a fresh element; fromCotDetail parses the same
     * attribute names back, so a rename here must be mirrored there.
     */
    fun toCotDetail(): CotDetail {
        val detail = CotDetail()
        detail.elementName = ELEMENT_NAME

        // The enum is stored by its constant name, which fromCotDetail resolves again by exact
        // name match.
        detail.setAttribute("knownStatus", knownStatus?.name)
        // The keys for make and model carry a uas prefix that the property names lack; the marker
        // side uses the same prefixed keys.
        detail.setAttribute("uasMake", make)
        detail.setAttribute("uasModel", model)
        detail.setAttribute("flightControllerSerialNumber", flightControllerSerialNumber)
        detail.setAttribute("batterySerialNumber", batterySerialNumber)
        detail.setAttribute("distinguishingFeatures", distinguishingFeatures)
        // The time is written as its milliseconds value in decimal text, so 1500 becomes "1500",
        // and fromCotDetail reads it back with toLong.
        detail.setAttribute("reportDate", reportDate?.milliseconds?.toString())
        detail.setAttribute("victimName", victimName)
        detail.setAttribute("victimEmail", victimEmail)
        detail.setAttribute("lawEnforcementName", lawEnforcementName)
        detail.setAttribute("lawEnforcementEmail", lawEnforcementEmail)
        detail.setAttribute("friendlyOwner", friendlyOwner)
        detail.setAttribute("friendlyEmail", friendlyEmail)
        detail.setAttribute("friendlyPhoneNumber", friendlyPhoneNumber)
        detail.setAttribute("countryOfTheft", countryOfTheft)
        detail.setAttribute("countyOfTheft", countyOfTheft)
        detail.setAttribute("weight", weight?.toString())
        detail.setAttribute("endurance", endurance?.toString())
        detail.setAttribute("maxSpeed", maxSpeed?.toString())
        // Booleans become lowercase "true" or "false", the only spellings toBooleanStrictOrNull
        // accepts when fromCotDetail reads them back.
        detail.setAttribute("hasCamera", hasCamera?.toString())
        detail.setAttribute("faaRidCompliant", faaRidCompliant?.toString())

        return detail
    }

    /**
     * Writes the same fields onto the marker under the keys getMarkerKeys lists, using a typed
     * setter for each field type so that fromMarker can read each value back with the matching
     * typed getter.
     */
    fun applyToMarker(marker: am) {
        // fromMarker reads this key back with the string getter and resolves it by constant name,
        // so both sides must agree on how the status is represented.
        marker.setEnumMetaValue("knownStatus", knownStatus)
        marker.setStringMetaValue("uasMake", make)
        marker.setStringMetaValue("uasModel", model)
        marker.setStringMetaValue("flightControllerSerialNumber", flightControllerSerialNumber)
        marker.setStringMetaValue("batterySerialNumber", batterySerialNumber)
        marker.setStringMetaValue("distinguishingFeatures", distinguishingFeatures)
        // Only the millisecond count is stored; fromMarker rebuilds a CoordinatedTime from it.
        marker.setLongMetaValue("reportDate", reportDate?.milliseconds)
        marker.setStringMetaValue("victimName", victimName)
        marker.setStringMetaValue("victimEmail", victimEmail)
        marker.setStringMetaValue("lawEnforcementName", lawEnforcementName)
        marker.setStringMetaValue("lawEnforcementEmail", lawEnforcementEmail)
        marker.setStringMetaValue("friendlyOwner", friendlyOwner)
        marker.setStringMetaValue("friendlyEmail", friendlyEmail)
        marker.setStringMetaValue("friendlyPhoneNumber", friendlyPhoneNumber)
        marker.setStringMetaValue("countryOfTheft", countryOfTheft)
        marker.setStringMetaValue("countyOfTheft", countyOfTheft)
        marker.setDoubleMetaValue("weight", weight)
        marker.setDoubleMetaValue("endurance", endurance)
        marker.setDoubleMetaValue("maxSpeed", maxSpeed)
        // The boolean setter keeps true, false and null distinct, and fromMarker reads the value
        // back with the boolean getter.
        marker.setBooleanMetaValue("hasCamera", hasCamera)
        marker.setBooleanMetaValue("faaRidCompliant", faaRidCompliant)
    }

    companion object {
        /**
         * This is the element name set on the detail built by toCotDetail. fromCotDetail reads
         * attributes from whatever detail it receives, so callers must pass it the element with
         * this name.
         */
        const val ELEMENT_NAME = "supplementalData"

        /**
         * Lists the 21 keys that applyToMarker writes, in a slightly different order from the
         * fields; a new field needs an entry here as well as in both marker methods.
         */
        fun getMarkerKeys(): Collection<String> {
            return listOf(
                "knownStatus", "uasMake", "uasModel", "flightControllerSerialNumber",
                "batterySerialNumber", "distinguishingFeatures", "reportDate", "victimName",
                "victimEmail", "lawEnforcementName", "lawEnforcementEmail", "countryOfTheft",
                "countyOfTheft", "friendlyOwner", "friendlyEmail", "friendlyPhoneNumber",
                "weight", "endurance", "maxSpeed", "hasCamera", "faaRidCompliant"
            )
        }

        /**
         * Rebuilds a record from the marker's meta values using the keys applyToMarker writes. A
         * status string that matches no constant name becomes null through find rather than
         * throwing.
         */
        fun fromMarker(marker: am): SupplementalData {
            return SupplementalData(
                knownStatus = marker.getStringMetaValue("knownStatus")?.let { statusName ->
                    OwnershipStatus.values().find { it.name == statusName }
                },
                make = marker.getStringMetaValue("uasMake"),
                model = marker.getStringMetaValue("uasModel"),
                flightControllerSerialNumber = marker.getStringMetaValue("flightControllerSerialNumber"),
                batterySerialNumber = marker.getStringMetaValue("batterySerialNumber"),
                distinguishingFeatures = marker.getStringMetaValue("distinguishingFeatures"),
                reportDate = marker.getLongMetaValue("reportDate")?.let { CoordinatedTime(it) },
                victimName = marker.getStringMetaValue("victimName"),
                victimEmail = marker.getStringMetaValue("victimEmail"),
                lawEnforcementName = marker.getStringMetaValue("lawEnforcementName"),
                lawEnforcementEmail = marker.getStringMetaValue("lawEnforcementEmail"),
                friendlyOwner = marker.getStringMetaValue("friendlyOwner"),
                friendlyEmail = marker.getStringMetaValue("friendlyEmail"),
                friendlyPhoneNumber = marker.getStringMetaValue("friendlyPhoneNumber"),
                countryOfTheft = marker.getStringMetaValue("countryOfTheft"),
                countyOfTheft = marker.getStringMetaValue("countyOfTheft"),
                weight = marker.getDoubleMetaValue("weight"),
                endurance = marker.getDoubleMetaValue("endurance"),
                maxSpeed = marker.getDoubleMetaValue("maxSpeed"),
                hasCamera = marker.getBooleanMetaValue("hasCamera"),
                faaRidCompliant = marker.getBooleanMetaValue("faaRidCompliant")
            )
        }

        /**
         * Parses the attributes that toCotDetail writes. Bad text in the numeric and boolean
         * fields becomes null, but reportDate does not: toLong throws NumberFormatException on
         * text such as "abc", and that exception propagates out of this method.
         */
        fun fromCotDetail(cotDetail: CotDetail): SupplementalData? {
            // A name that matches no OwnershipStatus constant becomes null instead of failing the
            // whole parse.
            val knownStatus = cotDetail.getAttribute("knownStatus")?.let { name ->
                OwnershipStatus.values().firstOrNull { it.name == name }
            }
            val make = cotDetail.getAttribute("uasMake")
            val model = cotDetail.getAttribute("uasModel")
            val flightControllerSerialNumber = cotDetail.getAttribute("flightControllerSerialNumber")
            val batterySerialNumber = cotDetail.getAttribute("batterySerialNumber")
            val distinguishingFeatures = cotDetail.getAttribute("distinguishingFeatures")
            val reportDate = cotDetail.getAttribute("reportDate")?.let { CoordinatedTime(it.toLong()) }
            val victimName = cotDetail.getAttribute("victimName")
            val victimEmail = cotDetail.getAttribute("victimEmail")
            val lawEnforcementName = cotDetail.getAttribute("lawEnforcementName")
            val lawEnforcementEmail = cotDetail.getAttribute("lawEnforcementEmail")
            val friendlyOwner = cotDetail.getAttribute("friendlyOwner")
            val friendlyEmail = cotDetail.getAttribute("friendlyEmail")
            val friendlyPhoneNumber = cotDetail.getAttribute("friendlyPhoneNumber")
            val countryOfTheft = cotDetail.getAttribute("countryOfTheft")
            val countyOfTheft = cotDetail.getAttribute("countyOfTheft")
            // Malformed numbers yield null instead of an exception: "12.5" becomes 12.5, while
            // "fast" becomes null.
            val weight = cotDetail.getAttribute("weight")?.toDoubleOrNull()
            val endurance = cotDetail.getAttribute("endurance")?.toDoubleOrNull()
            val maxSpeed = cotDetail.getAttribute("maxSpeed")?.toDoubleOrNull()
            // The strict parser accepts only the exact lowercase strings "true" and "false";
            // "True" or "1" becomes null.
            val hasCamera = cotDetail.getAttribute("hasCamera")?.toBooleanStrictOrNull()
            val faaRidCompliant = cotDetail.getAttribute("faaRidCompliant")?.toBooleanStrictOrNull()
            // The arguments are positional, so their order must follow the constructor's parameter
            // order; because most neighbouring parameters are String?, a swap would still compile
            // and would silently put values in the wrong fields.
            return SupplementalData(
                knownStatus, make, model, flightControllerSerialNumber,
                batterySerialNumber, distinguishingFeatures, reportDate,
                victimName, victimEmail, lawEnforcementName, lawEnforcementEmail,
                friendlyOwner, friendlyEmail, friendlyPhoneNumber,
                countryOfTheft, countyOfTheft,
                weight, endurance, maxSpeed, hasCamera, faaRidCompliant
            )
        }
    }
}
