package talvator.dronehoneplugin

/**
 * Something that holds resources until it is disposed.
 */
interface Connectable {
    fun dispose()
}
