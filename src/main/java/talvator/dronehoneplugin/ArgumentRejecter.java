package talvator.dronehoneplugin;

/**
 * Always raises IllegalArgumentException for the given value.
 */
public final class ArgumentRejecter {

    /**
     * Never returns normally; the value is ignored and the exception carries no message.
     */
    public static void reject(Object value) {
        throw new IllegalArgumentException();
    }

}
