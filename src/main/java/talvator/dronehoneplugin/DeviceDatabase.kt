/*
 * Keeps one SQLite row per scanner in a "devices" table and serves those rows through
 * DeviceRepository. Reads query the table and turn each row into a ScannerStub with readDevice.
 * Writes either insert whole stubs through insertDevice, which replaces any row with the same id,
 * or update or delete a single row by id. The schema is created in onCreate and rebuilt from
 * scratch on any version change. getInstance keeps one shared instance in the companion object.
 */
package talvator.dronehoneplugin

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

//Tracks the devices that are compatible with this application as well
//as their auto-connect settings.
class DeviceDatabase(context: Context): SQLiteOpenHelper(context, "dh_devices.db", null, 3), DeviceRepository {

    /**
     * Returns every row in the order SQLite yields it, since there is no ORDER BY, and returns an
     * empty list for an empty table. A NULL text column makes readDevice throw.
     */
    override fun getDevices(): List<ScannerStub> {
        val cursor = readableDatabase.query(
            "devices",
            null,
            null,
            null,
            null,
            null,
            null
        )
        val devices: MutableList<ScannerStub> = mutableListOf()
        while (cursor.moveToNext()) {
            devices.add(readDevice(cursor))
        }
        cursor.close()

        return devices
    }

    /**
     * Same as saveDevice: both go through insertDevice, so adding an id that is already stored
     * overwrites that whole row, including its auto_connect value.
     */
    override fun addDevice(deviceStub: ScannerStub) {
        insertDevice(deviceStub)
    }

    /**
     * Stores the flag as 1 or 0. If no row has this id, the update matches zero rows and no row is
     * created.
     */
    override fun setAutoConnect(id: String, autoConnect: Boolean) {
        val values = ContentValues().apply {
            put("auto_connect", if (autoConnect) 1 else 0)
        }
        writableDatabase.update(
            "devices",
            values,
            "id = ?",
            arrayOf(id)
        )
    }

    /**
     * Returns null when no row has the id. Otherwise only a stored 1 gives true, so a stored 0
     * gives false.
     */
    override fun getAutoConnect(id: String): Boolean? {
        val cursor = readableDatabase.query(
            "devices",
            arrayOf("auto_connect"),
            "id = ?",
            arrayOf(id),
            null,
            null,
            null
        )

        var value: Boolean? = null
        if (cursor.moveToFirst()) {
            val index = cursor.getColumnIndexOrThrow("auto_connect")
            value = cursor.getInt(index) == 1
        }
        cursor.close()
        return value
    }

    override fun deleteDevice(deviceId: String) {
        writableDatabase.delete(
            "devices",
            "id = ?",
            arrayOf(deviceId)
        )
    }

    override fun saveDevice(deviceStub: ScannerStub) {
        insertDevice(deviceStub)
    }

    override fun onCreate(db: SQLiteDatabase?) {
        createTable(db)
    }

    /**
     * Any version change, for example from 2 to the current 3, drops the table, so all saved
     * devices and auto-connect choices are lost.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        dropTable(db)
        createTable(db)
    }

    private fun dropTable(db: SQLiteDatabase?) {
        db?.execSQL("DROP TABLE IF EXISTS devices")
    }

    /**
     * The id PRIMARY KEY is what lets CONFLICT_REPLACE in insertDevice act as an insert-or-replace
     * keyed on id. Booleans are kept as INTEGER 0 or 1.
     */
    private fun createTable(db: SQLiteDatabase?) {
        db?.execSQL(
            "CREATE TABLE devices (" +
                    "id TEXT PRIMARY KEY, " +
                    "name TEXT, " +
                    "make TEXT, " +
                    "version TEXT, " +
                    "serial_number TEXT, " +
                    "vendor TEXT, " +
                    "removable INTEGER, " +
                    "auto_connect INTEGER" +
                    ")"
        )
    }

    /**
     * Empties the device list by dropping and recreating the table, keeping the same schema.
     */
    fun resetTables() {
        val db = this.readableDatabase
        dropTable(db)
        createTable(db)
    }

    /**
     * Android's SQLite stores the Boolean values as 1 or 0, which matches the "== 1" checks in
     * readDevice and getAutoConnect.
     */
    private fun insertDevice(deviceStub: ScannerStub) {
        val values = ContentValues().apply {
            put("id", deviceStub.deviceInfo.id)
            put("name", deviceStub.deviceInfo.name)
            put("make", deviceStub.deviceInfo.make)
            put("version", deviceStub.deviceInfo.version)
            put("serial_number", deviceStub.deviceInfo.serialNumber)
            put("vendor", deviceStub.deviceInfo.vendor)
            put("removable", deviceStub.deviceInfo.removable)
            put("auto_connect", deviceStub.autoConnect)
        }
        writableDatabase.insertWithOnConflict(
            "devices",
            null,
            values,
            SQLiteDatabase.CONFLICT_REPLACE
        )
    }

    /**
     * The projection in getDevices is null, so every column is present and getColumnIndex finds
     * each one. The annotation only silences lint's warning about a possible -1 index.
     */
    @SuppressLint("Range")
    private fun readDevice(cursor: Cursor): ScannerStub {
        val id = cursor.getString(cursor.getColumnIndex("id"))
        val name = cursor.getString(cursor.getColumnIndex("name"))
        val make = cursor.getString(cursor.getColumnIndex("make"))
        val version = cursor.getString(cursor.getColumnIndex("version"))
        val serialNumber = cursor.getString(cursor.getColumnIndex("serial_number"))
        val vendor = cursor.getString(cursor.getColumnIndex("vendor"))
        val removable = cursor.getInt(cursor.getColumnIndex("removable")) == 1
        val autoConnect = cursor.getInt(cursor.getColumnIndex("auto_connect")) == 1

        // The !! operators throw NullPointerException if any text column holds NULL.
        val deviceInfo = DeviceInfo(id!!, name!!, make!!, version!!, serialNumber!!, vendor!!, removable)
        return ScannerStub(deviceInfo, autoConnect)
    }

    companion object {
        private var instance: DeviceDatabase? = null

        /**
         * Only the context from the first call is used; later calls return the cached instance and
         * ignore their argument.
         */
        fun getInstance(context: Context) : DeviceDatabase {
            val existing = instance
            if (existing != null)
                return existing

            val built =  DeviceDatabase(context)
            instance = built
            return built
        }
    }
}
