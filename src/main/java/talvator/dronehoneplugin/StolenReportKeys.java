/*
 * Holds twenty-one private string keys for a stolen or lost aircraft report. They are grouped as
 * status and aircraft identity, report and victim contact, law enforcement contact, theft
 * location, friendly owner contact, and physical traits.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

public final class StolenReportKeys {
    private static final @NonNull String knownStatusKey = "knownStatus";
    private static final @NonNull String uasMakeKey = "uasMake";
    private static final @NonNull String uasModelKey = "uasModel";
    private static final @NonNull String flightControllerSerialNumberKey = "flightControllerSerialNumber";
    private static final @NonNull String batterySerialNumberKey = "batterySerialNumber";
    private static final @NonNull String distinguishingFeaturesKey = "distinguishingFeatures";
    private static final @NonNull String reportDateKey = "reportDate";
    /**
     * The victim and law enforcement keys each pair a name with an email.
     */
    private static final @NonNull String victimNameKey = "victimName";
    private static final @NonNull String victimEmailKey = "victimEmail";
    private static final @NonNull String lawEnforcementNameKey = "lawEnforcementName";
    private static final @NonNull String lawEnforcementEmailKey = "lawEnforcementEmail";
    /**
     * countryOfTheftKey and countyOfTheftKey differ by one letter but are separate keys, country
     * versus county.
     */
    private static final @NonNull String countryOfTheftKey = "countryOfTheft";
    private static final @NonNull String countyOfTheftKey = "countyOfTheft";
    /**
     * The friendly owner keys add a phone number besides the name and email.
     */
    private static final @NonNull String friendlyOwnerKey = "friendlyOwner";
    private static final @NonNull String friendlyEmailKey = "friendlyEmail";
    private static final @NonNull String friendlyPhoneNumberKey = "friendlyPhoneNumber";
    /**
     * The last five keys describe the aircraft's physical and compliance traits; no units are
     * fixed here.
     */
    private static final @NonNull String weightKey = "weight";
    private static final @NonNull String enduranceKey = "endurance";
    private static final @NonNull String maxSpeedKey = "maxSpeed";
    private static final @NonNull String hasCameraKey = "hasCamera";
    private static final @NonNull String faaRidCompliantKey = "faaRidCompliant";
}
