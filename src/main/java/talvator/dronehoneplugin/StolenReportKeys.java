package talvator.dronehoneplugin;

import atak.core.aqp;

/**
 * Map key names for a stolen-report record, covering device identity, theft details, contacts and
 * performance fields.
 */
public final class StolenReportKeys {
    /**
     * Values here are private and are read nowhere inside this class.
     */
    private static final @aqp String knownStatusKey = "knownStatus";
    private static final @aqp String uasMakeKey = "uasMake";
    private static final @aqp String uasModelKey = "uasModel";
    private static final @aqp String flightControllerSerialNumberKey = "flightControllerSerialNumber";
    private static final @aqp String batterySerialNumberKey = "batterySerialNumber";
    private static final @aqp String distinguishingFeaturesKey = "distinguishingFeatures";
    private static final @aqp String reportDateKey = "reportDate";
    /**
     * Victim, law-enforcement and friendly-owner keys name personal contact fields.
     */
    private static final @aqp String victimNameKey = "victimName";
    private static final @aqp String victimEmailKey = "victimEmail";
    private static final @aqp String lawEnforcementNameKey = "lawEnforcementName";
    private static final @aqp String lawEnforcementEmailKey = "lawEnforcementEmail";
    private static final @aqp String countryOfTheftKey = "countryOfTheft";
    private static final @aqp String countyOfTheftKey = "countyOfTheft";
    private static final @aqp String friendlyOwnerKey = "friendlyOwner";
    private static final @aqp String friendlyEmailKey = "friendlyEmail";
    private static final @aqp String friendlyPhoneNumberKey = "friendlyPhoneNumber";
    private static final @aqp String weightKey = "weight";
    private static final @aqp String enduranceKey = "endurance";
    private static final @aqp String maxSpeedKey = "maxSpeed";
    private static final @aqp String hasCameraKey = "hasCamera";
    private static final @aqp String faaRidCompliantKey = "faaRidCompliant";
}
