package talvator.dronehoneplugin

/**
 * Maps USB vendor and product ids to the driver class that handles the adapter.
 */
class ProbeTable {
    private val products = mutableMapOf<Pair<Int, Int>, Class<out SerialDriver>>()

    fun addProduct(vendorId: Int, productId: Int, driverClass: Class<out SerialDriver>): ProbeTable {
        // A pair added again replaces the earlier driver class; returning this allows chained
        // calls.
        products[Pair(vendorId, productId)] = driverClass
        return this
    }

    fun findDriver(vendorId: Int, productId: Int): Class<out SerialDriver>? = products[Pair(vendorId, productId)]
}
