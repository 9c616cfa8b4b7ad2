package talvator.dronehoneplugin

/**
 * UA classification type of the System message; the ordinal is the wire code.
 */
enum class ClassificationType {
    /**
     * Keep this order: EuropeanUnion is code 1 and Reserved is 2.
     */
    Undeclared,
    EuropeanUnion,
    Reserved,
}
