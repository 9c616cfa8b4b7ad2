/*
 * Keeps a live list of detected UAS for the plugin's dropdown by following CoT items whose type
 * marks them as air tracks, plus drawing circles, across a set of watched groups. The constructor
 * collects the root group and its "Cursor on Target" groups, passes itself to them through a(),
 * and scans them. The item-added, item-removed, metadata-changed and group-added callbacks each
 * launch a coroutine on the default dispatcher. All of those coroutines run under detectionMutex
 * and publish fresh copies through uasItems.postValue. SHOW_PLUGIN hands uasItems to a new
 * PluginDropDownView, and disposeImpl cancels the tracked jobs, makes matching b() calls and drops
 * the metadata listeners.
 */
package com.galdetix.android.dronehone.ui

import android.content.Context
import android.content.Intent

import androidx.lifecycle.MutableLiveData

import talvator.dronehoneplugin.DetectedUasViewModel
import talvator.dronehoneplugin.PluginDropDownView
import talvator.dronehoneplugin.ScannerManager
import talvator.dronehoneplugin.StringProvider
import talvator.dronehoneplugin.DetectedUas

import com.galdetix.android.drawing.mapItems.DrawingCircle
import com.galdetix.android.dropdown.DropDownReceiver
import com.galdetix.android.maps.MapView
import com.galdetix.android.maps.ak
import com.galdetix.android.maps.am
import com.galdetix.android.maps.ar
import com.galdetix.coremap.log.Log

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DroneHoneDropdownReceiver(
    private val scannerManager: ScannerManager,
    private val stringProvider: StringProvider,
    private val context: Context,
    private val mapView: MapView,
) : DropDownReceiver(mapView),
    com.galdetix.android.dropdown.a.b,
    ak.e,
    am.e,
    ak.c {
    /**
     * Set each time SHOW_PLUGIN builds a view, and null until then; onBackButtonPressed delegates
     * to it.
     */
    private var activePane: PluginDropDownView? = null

    /**
     * Holds jobs from loadExistingUas and onItemAdded for cancellation in disposeImpl; the
     * copy-on-write list lets callbacks append while disposeImpl iterates.
     */
    private val launchedJobs = CopyOnWriteArrayList<Job>()
    private val dispatcher = Dispatchers.Default

    /**
     * Read by PluginDropDownView; it is written only with postValue from background coroutines,
     * each time with a new list.
     */
    private val uasItems = MutableLiveData<List<DetectedUasViewModel>>(emptyList())
    // The list last posted: uasItems.value lags behind postValue until the main thread runs.
    private var postedItems: List<DetectedUasViewModel> = emptyList()
    /**
     * Serializes scans, detections, metadata updates and removals, so the copy-modify-post steps
     * on postedItems do not interleave and lose entries.
     */
    private val detectionMutex = Mutex()
    /**
     * Items that already carry metadata listeners; it stops observeItem from adding them twice and
     * tells disposeImpl which items to detach from.
     */
    private val observedItems = mutableListOf<am>()

    /**
     * One metadata listener per name is added in observeItem and removed per name in disposeImpl.
     */
    private val metadataKeys = DetectedUas.getFieldNames()
    // Added to by the host's group events while a scan's coroutine reads it.
    private val watchedGroups = CopyOnWriteArrayList<ak>()

    // The third segment of a CoT type is the dimension; "a" marks air tracks.
    private fun isDroneItem(item: am) = item.type.split("-").let {
        // For example "a-f-A" splits into [a, f, A] and matches, because the third part lowercases
        // to "a"; "a-f" has only two parts and is rejected.
        it.size >= 3 && it[2].lowercase() == "a"
    }

    /**
     * Rescans all watched groups under the lock, upserting each unobserved drone item; items whose
     * UAS cannot be built stay unobserved, so a later scan tries them again.
     */
    private fun loadExistingUas() {
        val job = CoroutineScope(dispatcher).launch {
            detectionMutex.withLock {
                Log.d("DroneHoneDropdownReceiver", "Looking for and loading existing UAS from map")
                val itemsFound = mutableListOf<am>().apply {
                    for (group in watchedGroups) {
                        addAll(group.j())
                    }
                }

                for (item in itemsFound) {
                    val isCotDrone = (item is ar && isDroneItem(item)) || item is DrawingCircle
                    // Checked per item, so a cancel from disposeImpl stops a long scan between
                    // items.
                    if (!isActive) break
                    if (isCotDrone && !observedItems.contains(item)) {
                        val uasData = buildUas(item)
                        if (uasData != null) {
                            upsertUas(uasData)
                            observeItem(item)
                        }
                    }
                }
            }
        }

        launchedJobs.add(job)
    }

    companion object {
        // Collects the given group plus its "Cursor on Target" child group and that group's children.
        private fun collectGroups(group: ak): Collection<ak> {
            val collected = mutableListOf(group)

            // Only the first match in h() is taken, and only one further level of its h() is
            // added.
            val cotGroup = group.h().firstOrNull {
                it.g() == "Cursor on Target"
            }
            if (cotGroup != null) {
                collected.add(cotGroup)
                collected.addAll(cotGroup.h())
            }
            return collected
        }
    }

    /**
     * The initial scan runs last, because it reads only what is in watchedGroups.
     */
    init {
        with(mapView.rootGroup) {
            a(this@DroneHoneDropdownReceiver as ak.c)

            watchedGroups.addAll(collectGroups(mapView.rootGroup))

            for (group in watchedGroups) {
                group.run {
                    a(this@DroneHoneDropdownReceiver as ak.e)
                    a(this@DroneHoneDropdownReceiver as ak.c)
                }
            }
        }

        loadExistingUas()
    }

    /**
     * Cancels tracked jobs first so pending scans stop, then detaches from the groups, then
     * removes metadata listeners.
     */
    override fun disposeImpl() {
        Log.d("DroneHoneDropdownReceiver", "Disposing")
        for (job in launchedJobs) {
            job.cancel()
        }

        for (group in watchedGroups) {
            group.b(this as ak.c)
            group.b(this as ak.e)
        }

        // Listeners are removed once per tracked key, mirroring observeItem, which adds one
        // listener per key. The lock waits for a detection that is already adding its listeners.
        runBlocking { detectionMutex.lock() }
        for (key in metadataKeys) {
            for (item in observedItems) {
                item.removeOnMetadataChangedListener(key, this)
            }
        }
        detectionMutex.unlock()
    }

    /**
     * Acts only when the new group or its parent is named "Cursor on Target"; a group that is
     * already watched triggers no rescan.
     */
    override fun onGroupAdded(group: ak?, parent: ak?) {
        Log.d("DroneHoneDropdownReceiver", "Group Added")
        if (parent?.g() != "Cursor on Target" && group?.g() != "Cursor on Target") {
            return
        }
        if (group != null && !watchedGroups.contains(group)) {
            watchedGroups.add(group)
            group.a(this as ak.e)
            group.a(this as ak.c)

            // Children get ak.e only; they join watchedGroups so the following scan covers them.
            for (childGroup in group.h()) {
                childGroup.a(this as ak.e)
                watchedGroups.add(childGroup)
            }
            loadExistingUas()
        }
    }

    /**
     * Works on a copy of postedItems. An entry with the same id is updated in place and nothing is
     * posted; otherwise a new view model is appended and posted. With ids [A, B], a UAS with id B
     * updates entry B, while C posts [A, B, C].
     */
    private fun upsertUas(uasData: DetectedUas) {
        val items = postedItems.toMutableList()

        for (i in items.indices) {
            if (items[i].uasId == uasData.metadata.id) {
                items[i].update(uasData)
                return
            }
        }

        items.add(DetectedUasViewModel(uasData, stringProvider))

        // postedItems is set to the posted list, so the next change builds on it even before the
        // main thread applies the value.
        uasItems.postValue(items.also { postedItems = it })
    }

    override fun onGroupRemoved(group: ak?, parent: ak?) {}

    /**
     * Filters on the calling thread, then builds and records the UAS under the lock on the default
     * dispatcher.
     */
    override fun onItemAdded(item: am?, group: ak?) {
        if (item == null) return

        Log.d(
            "DroneHoneDropdownReceiver",
            "Item (${item.getTitle()} - ${item.getType()}) Added to ${group?.g()} group",
        )

        val isCotDrone = (item is ar && isDroneItem(item)) || item is DrawingCircle
        if (!isCotDrone) {
            return
        }

        launchedJobs += CoroutineScope(dispatcher).launch {
            detectionMutex.withLock {
                Log.d("DroneHoneDropdownReceiver", "Trying to get detected UAS from marker")
                buildUas(item)?.let {
                    Log.d("DroneHoneDropdownReceiver", "Adding item")
                    upsertUas(it)
                    observeItem(item)
                }
            }
        }
    }

    /**
     * Only the first entry with the id is removed; an unknown id changes and posts nothing.
     */
    private fun removeUas(uasId: String) {
        val items = postedItems.toMutableList()
        val index = items.indexOfFirst { it.uasId == uasId }
        if (index != -1) {
            items.removeAt(index)
            uasItems.postValue(items.also { postedItems = it })
        }
    }

    override fun onItemRemoved(item: am?, group: ak?) {
        // Null fails both type checks, so isCotDrone is false for a null item before the null test
        // below.
        val isCotDrone = (item is ar && isDroneItem(item)) || item is DrawingCircle

        if (item == null || !isCotDrone) return

        CoroutineScope(dispatcher).launch {
            detectionMutex.withLock {
                removeUas(item.getUID())
            }
        }
    }

    private fun buildUas(item: am): DetectedUas? {
        // The operator marker is looked up by the item's UID with an "op-" prefix.
        val homeMarker = mapView.rootGroup.b(
            "op-${item.getUID()}",
        ) as? ar

        // homeMarker is null when the lookup finds nothing or a non-ar item; callers skip a null
        // result.
        return DetectedUas.fromMarkers(item, homeMarker)
    }

    /**
     * Only ar items are rebuilt. Building happens on the callback's thread and only the upsert
     * runs under the lock, so the entry with a matching id is refreshed.
     */
    override fun onMetadataChanged(item: am?, metaDataKey: String?) {
        val marker = item as? ar ?: return
        buildUas(marker)?.let {
            CoroutineScope(dispatcher).launch {
                detectionMutex.withLock {
                    upsertUas(it)
                }
            }
        }
    }

    /**
     * Called under the lock after a successful upsert; the contains check keeps one listener per
     * key per item.
     */
    private fun observeItem(item: am) {
        if (!observedItems.contains(item)) {
            for (key in metadataKeys) {
                item.addOnMetadataChangedListener(key, this)
            }
            observedItems.add(item)
        }
    }

    /**
     * Null intents and any other action are ignored.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) {
            return
        }
        when (intent.action) {
            "com.galdetix.android.dronehone.SHOW_PLUGIN" -> {
                Log.d("DroneHoneDropdownReceiver", "Showing plugin")

                val dropDownView = PluginDropDownView(
                    this.context,
                    scannerManager,
                    stringProvider,
                    uasItems,
                    mapView,
                )

                this.showDropDown(
                    dropDownView,
                    0.5,
                    1.0,
                    1.0,
                    0.5,
                    false,
                    false,
                    this,
                )
                // Replaced on each show, so back presses reach only the newest view.
                this.activePane = dropDownView
            }

            "com.galdetix.android.dronehone.HIDE_PLUGIN" -> {
                Log.d("DroneHoneDropdownReceiver", "Hiding plugin")
                this.hideDropDown()
            }
        }
    }

    override fun onBackButtonPressed(): Boolean {
        Log.d("DroneHoneDropdownReceiver", "Back button pressed")
        // Returns false when no view has been shown yet; otherwise it returns what the view's
        // popBackStack returns.
        return activePane?.popBackStack() ?: false
    }

    /**
     * activePane is not cleared on close, so back presses still go to the last view.
     */
    override fun onDropDownClose() {}

    override fun onDropDownSizeChanged(width: Double, height: Double) {}

    override fun onDropDownVisible(v: Boolean) {}

    override fun onDropDownSelectionRemoved() {}

}
