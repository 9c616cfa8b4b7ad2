package talvator.dronehoneplugin

import androidx.lifecycle.Observer

/**
 * Equality follows the wrapped function, so a new wrapper around the same function matches an
 * existing one.
 */
internal class ObserverWrapper<T>(private val function: ((T?) -> Unit)) : Observer<T?>
{
    override fun onChanged(value: T?)
    {
        function(value)
    }

    // Two wrappers are equal when they wrap the same function
    override fun equals(other: Any?): Boolean
    {
        return other is ObserverWrapper<*> && function == other.function
    }

    override fun hashCode(): Int
    {
        return function.hashCode()
    }
}
