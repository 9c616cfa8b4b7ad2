package talvator.dronehoneplugin

/**
 * The UA type of the Basic ID message. The ordinal is the wire and JSON code (ASTM F3411).
 */
enum class UaType {
    /**
     * Keep this order: HelicopterOrMultirotor is code 2 and Other is 15.
     */
    None,
    Aeroplane,
    HelicopterOrMultirotor,
    Gyroplane,
    HybridLift,
    Ornithopter,
    Glider,
    Kite,
    FreeBalloon,
    CaptiveBalloon,
    Airship,
    FreeFallParachute,
    Rocket,
    TetheredPoweredAircraft,
    GroundObstacle,
    Other,
}
