/*
 * Holds an authentication type with its raw bytes. equals and hashCode compare the byte array by
 * content, so two payloads with equal bytes are equal, which the data class's default array
 * handling would not give.
 */
package talvator.dronehoneplugin

import java.nio.ByteBuffer

data class AuthenticationPayload(
    val authenticationType: AuthenticationType,
    val authenticationData: ByteArray
) {

    companion object {

        fun parse(bytes: ByteBuffer): AuthenticationPayload? {
            return null
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other is AuthenticationPayload) {
            return authenticationType == other.authenticationType && authenticationData.contentEquals(other.authenticationData)
        }
        return false
    }

    override fun hashCode(): Int {
        var result = authenticationType.hashCode()
        // Standard 31-multiplier combination, matching the content-based equals.
        result = 31 * result + authenticationData.contentHashCode()
        return result
    }
}
