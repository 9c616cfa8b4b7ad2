package talvator.dronehoneplugin

/**
 * Authentication type of the Authentication message; the ordinal is the wire code.
 */
enum class AuthenticationType {
    /**
     * Keep this order: moving an entry changes its wire code.
     */
    None,
    UasIdSignature,
    OperatorIdSignature,
    MessageSetSignature,
    NetworkRemoteId,
    SpecificAuthenticationMethod,
}
