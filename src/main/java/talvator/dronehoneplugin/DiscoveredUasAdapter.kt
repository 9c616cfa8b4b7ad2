/*
 * Shows a list of detected UAS, one row each, and keeps each row current by observing that UAS's
 * own LiveData fields. The adapter subscribes to the list LiveData with the given lifecycle owner
 * and redraws every row on each emission. Item count and row contents are read from that
 * LiveData's current value. Binding a holder wires two click handlers and subscribes its views to
 * nine fields of one DetectedUasViewModel, and recycling the holder removes those subscriptions. A
 * row tap passes a map point to the camera controller, and the details button hands the UAS to the
 * optional listener.
 */
package talvator.dronehoneplugin

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.galdetix.android.dronehone.plugin.RemoteIdResources
import com.galdetix.android.maps.MapView
import com.galdetix.map.CameraController

private const val TAG = "DiscoveredUasAdapter"

/**
 * mapView supplies the point and renderer for row taps, and lifecycleOwner scopes both the list
 * subscription and every per-row subscription. With a null listener the details button does
 * nothing.
 */
class DiscoveredUasAdapter(
    private val mapView: MapView,
    data: LiveData<List<DetectedUasViewModel>>,
    private val lifecycleOwner: LifecycleOwner,
    private val listener: MessageListener?
) :
    RecyclerView.Adapter<DiscoveredUasAdapter.UasViewHolder>() {

    /**
     * getItemCount and onBindViewHolder read this LiveData's latest value at the moment
     * RecyclerView asks, not a copy taken in the observer.
     */
    private val uasLiveData: LiveData<List<DetectedUasViewModel>> = data

    private var uasList: List<DetectedUasViewModel> = emptyList()

    init {
        // The subscription follows lifecycleOwner: emissions arrive only while it is at least
        // started, and LiveData drops the observer when it is destroyed. Because it is registered
        // in init, no separate setup call is needed.
        data.observe(this.lifecycleOwner) { list ->
            onUasListUpdated(list)
        }
    }

    /**
     * notifyDataSetChanged makes RecyclerView ask getItemCount again and rebind every visible row.
     * Each visible holder's bind therefore runs again and re-registers its observers.
     */
    private fun onUasListUpdated(newUasList: List<DetectedUasViewModel>) {
        Log.d(TAG, "UAS list updated (${newUasList.size}), dispatching diffs")
        uasList = newUasList
        notifyDataSetChanged()
    }

    private fun dispatchDiffs(
        oldUasList: List<DetectedUasViewModel>,
        newUasList: List<DetectedUasViewModel>
    ) {
        if (oldUasList.size == newUasList.size) {
            Log.d(TAG, "Same size list, looking for item changes")
            val idx = findFirstDifferenceSameSize(oldUasList, newUasList)
            if (idx != -1) {
                Log.d(TAG, "Item changed at position $idx")
                notifyItemRangeChanged(idx, oldUasList.size - idx)
            }
        } else if (oldUasList.size > newUasList.size) {
            Log.d(TAG, "Old list is larger, looking for item changes")
            val idx = findFirstDifferenceOldLarger(oldUasList, newUasList)
            if (idx != -1) {
                Log.d(TAG, "Item changed at position $idx")
                notifyItemRangeChanged(idx, newUasList.size - idx)
            }

        } else {
            Log.d(TAG, "New list is larger, looking for item changes")
            val idx = findFirstDifferenceNewLarger(oldUasList, newUasList)
            if (idx != -1) {
                Log.d(TAG, "Item changed at position $idx")
                notifyItemRangeChanged(idx, oldUasList.size - idx)
            } else {
                notifyDataSetChanged()
            }
        }
    }

    private fun findFirstDifferenceSameSize(
        oldUasList: List<DetectedUasViewModel>,
        newUasList: List<DetectedUasViewModel>
    ): Int {
        oldUasList.zip(newUasList)
            .onEachIndexed { index, (oldUas, newUas) ->
                if (oldUas.uasId != newUas.uasId || oldUas.uas != newUas.uas) {
                    return index
                }
            }
        return -1
    }

    private fun findFirstDifferenceOldLarger(
        oldUasList: List<DetectedUasViewModel>,
        newUasList: List<DetectedUasViewModel>
    ): Int {
        oldUasList.zip(newUasList)
            .onEachIndexed { index, (oldUas, newUas) ->
                if (oldUas.uasId != newUas.uasId || oldUas.uas != newUas.uas) {
                    return index
                }
            }
        // When the common prefix matches, the last index of the new list is returned, so with new
        // size 3 the range in dispatchDiffs covers just position 2, one item.
        return newUasList.size - 1
    }

    private fun findFirstDifferenceNewLarger(
        oldUasList: List<DetectedUasViewModel>,
        newUasList: List<DetectedUasViewModel>
    ): Int {
        newUasList.zip(oldUasList)
            .onEachIndexed { index, (newUas, oldUas) ->
                if (newUas.uasId != oldUas.uasId || oldUas.uas != newUas.uas) {
                    return index
                }
            }
        // When the common prefix matches, this returns old size minus one; with old size 3 the
        // range in dispatchDiffs is one item at position 2, and its -1 branch is never reached from
        // here.
        return oldUasList.size - 1
    }


    override fun getItemCount(): Int {
        // A LiveData that has not emitted yet has a null value, so the list starts with 0 rows.
        val numItems = uasLiveData.value?.size ?: 0
        Log.d(TAG, "Returning Item Count: $numItems")
        return numItems
    }

    override fun onBindViewHolder(holder: UasViewHolder, position: Int) {
        // getOrNull guards against a position past the current list, for example position 4 when
        // the value holds 3 items. Such a holder is left untouched.
        uasLiveData.value?.getOrNull(position)?.let { holder.bind(it) }
    }

    override fun onViewRecycled(holder: UasViewHolder) {
        super.onViewRecycled(holder)
        // Detaches the holder's LiveData observers, so updates for the UAS it showed stop reaching
        // views that may next show another UAS.
        holder.unbind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UasViewHolder {
        Log.d(TAG, "Creating ViewHolder")
        val view = LayoutInflater.from(parent.context)
            .inflate(RemoteIdResources.LayoutRes.layout_uas_item, parent, false)
        // Every holder gets the adapter's lifecycleOwner, which is why bind and unbind can clear
        // observers on each LiveData by that one owner.
        return UasViewHolder(view, lifecycleOwner)
    }

    /**
     * The class is inner so its click handlers can reach the adapter's mapView and listener. Its
     * lifecycleOwner parameter shadows the adapter's field but receives the same object.
     */
    inner class UasViewHolder(itemView: View, private val lifecycleOwner: LifecycleOwner) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder here and reused across every bind, so the setters
         * below only change text, images and visibility.
         */
        val stolenFlagView: ImageView = itemView.findViewById<ImageView>(RemoteIdResources.IdRes.imgStolenFlag)
        val stolenTextView: TextView = itemView.findViewById<TextView>(RemoteIdResources.IdRes.txtStolen)
        val displayTextView: TextView = itemView.findViewById<TextView>(RemoteIdResources.IdRes.txtDisplay)
        val sourceImageView: ImageView = itemView.findViewById<ImageView>(RemoteIdResources.IdRes.imageSource)
        val strength0ImageView = itemView.findViewById<ImageView>(RemoteIdResources.IdRes.imgStrength0)
        val strength1ImageView = itemView.findViewById<ImageView>(RemoteIdResources.IdRes.imgStrength1)
        val strength2ImageView = itemView.findViewById<ImageView>(RemoteIdResources.IdRes.imgStrength2)
        val strength3ImageView = itemView.findViewById<ImageView>(RemoteIdResources.IdRes.imgStrength3)
        val presenceImageView = itemView.findViewById<ImageView>(RemoteIdResources.IdRes.imgPresence)
        val creatorTextView = itemView.findViewById<TextView>(RemoteIdResources.IdRes.txtCreator)
        val detailsButton = itemView.findViewById<View>(RemoteIdResources.IdRes.btnUasDetails)
        /**
         * Remembers the UAS this holder last bound, so unbind knows which fields to detach; null
         * means nothing is bound.
         */
        private var boundUas: DetectedUasViewModel? = null

        /**
         * A recycled holder stops observing the UAS it showed; until then no other row shows
         * that UAS, so every observer on its data is this holder's.
         */
        fun unbind() {
            boundUas?.run {
                // removeObservers with an owner removes every observer registered under that owner
                // on the LiveData. All holders share one owner, so this clears the field's
                // observers no matter which holder added them.
                listOf(lostOrStolen, displayName, protocolIcon, presenceIcon, signalIcon1, signalIcon2, signalIcon3,
                    signalIcon4, receivedBy).forEach { it.removeObservers(lifecycleOwner) }
            }
            // Clearing it makes a second unbind, or an unbind on a holder that was never bound, a
            // no-op.
            boundUas = null
        }

        // Centers the map on the UAS, falling back to the self marker when it has no position
        private fun onItemClick(detectedUasViewModel: DetectedUasViewModel, v: View) {
            val point = detectedUasViewModel.uas.kinematicData.uasLocation ?: mapView.selfMarker.point
            // The UAS location and the self marker point can both be null, and then the tap does
            // nothing.
            if (point != null) {
                CameraController.c.a(
                    mapView.renderer3,
                    point,
                    true
                )
            }
        }

        private fun onDetailsClick(detectedUasViewModel: DetectedUasViewModel, v: View) {
            // With no listener the safe call skips, so the details button has no effect.
            listener?.onUasSelected(detectedUasViewModel)
        }

        private fun setCreatorText(creatorText: String?) {
            creatorTextView.text = creatorText
        }

        private fun setStolenVisibility(visible: Boolean?) {
            // Only an explicit true shows the flag and its text. False and null, such as before
            // the field has a value, both hide them.
            if (visible == true) {
                stolenFlagView.visibility = View.VISIBLE
                stolenTextView.visibility = View.VISIBLE
            } else {
                stolenFlagView.visibility = View.GONE
                stolenTextView.visibility = View.GONE
            }
        }

        private fun setDisplayText(displayText: String?) {
            displayTextView.text = displayText
        }

        private fun setSourceImage(sourceImage: Int?) {
            // A null resource id leaves the image already on the view unchanged. The presence and
            // strength setters instead hide their view on null.
            sourceImage?.let { sourceImageView.setImageResource(it) }
        }

        private fun setPresenceImage(presenceImage: Int?) {
            if (presenceImage != null) {
                presenceImageView.setImageResource(presenceImage)
                presenceImageView.visibility = View.VISIBLE
            } else {
                presenceImageView.visibility = View.GONE
            }
        }

        /**
         * All four strength setters follow one rule: a non-null resource id shows the icon, and
         * null removes it from the layout with GONE. A UAS with ids only for signalIcon1 and
         * signalIcon2 therefore lays out two icons.
         */
        private fun setStrength0Image(strength0Image: Int?) {
            if (strength0Image != null) {
                strength0ImageView.visibility = View.VISIBLE
                strength0ImageView.setImageResource(strength0Image)
            } else {
                strength0ImageView.visibility = View.GONE
            }
        }

        private fun setStrength1Image(strength1Image: Int?) {
            if (strength1Image != null) {
                strength1ImageView.visibility = View.VISIBLE
                strength1ImageView.setImageResource(strength1Image)
            } else {
                strength1ImageView.visibility = View.GONE
            }
        }

        private fun setStrength2Image(strength2Image: Int?) {
            if (strength2Image != null) {
                strength2ImageView.visibility = View.VISIBLE
                strength2ImageView.setImageResource(strength2Image)
            } else {
                strength2ImageView.visibility = View.GONE
            }
        }

        private fun setStrength3Image(strength3Image: Int?) {
            if (strength3Image != null) {
                strength3ImageView.visibility = View.VISIBLE
                strength3ImageView.setImageResource(strength3Image)
            } else {
                strength3ImageView.visibility = View.GONE
            }
        }

        fun bind(uas: DetectedUasViewModel) {
            // setOnClickListener replaces any earlier listener, so a reused holder's clicks refer
            // to the UAS from its latest bind.
            itemView.setOnClickListener { v: View ->
                onItemClick(
                    uas,
                    v
                )
            }

            detailsButton.setOnClickListener { v: View ->
                onDetailsClick(
                    uas,
                    v
                )
            }

            Log.d(TAG, "Binding uas")
            // This is set before the observers are added, so unbind can later find the same fields
            // to detach.
            boundUas = uas

            // Clearing first stops the field from gaining a second observer when the same UAS is
            // bound again, as happens when onUasListUpdated rebinds all visible rows. Calling
            // observe with a new lambda would otherwise add one more observer.
            uas.lostOrStolen.removeObservers(lifecycleOwner)

            // observe delivers the field's current value at once when the owner is active, so the
            // row is filled during bind and does not wait for the next change.
            uas.lostOrStolen.observe(lifecycleOwner) { lostOrStolen ->
                setStolenVisibility(lostOrStolen)
            }

            uas.displayName.removeObservers(lifecycleOwner)
            uas.displayName.observe(lifecycleOwner) { displayName ->
                setDisplayText(displayName)
            }

            uas.protocolIcon.removeObservers(lifecycleOwner)
            uas.protocolIcon.observe(lifecycleOwner) { protocolIcon ->
                setSourceImage(protocolIcon)
            }

            uas.presenceIcon.removeObservers(lifecycleOwner)
            uas.presenceIcon.observe(lifecycleOwner) { presenceIcon ->
                setPresenceImage(presenceIcon)
            }

            uas.signalIcon1.removeObservers(lifecycleOwner)
            // The numbering shifts by one here: signalIcon1 drives the strength0 view, and so on
            // up to signalIcon4, which drives strength3.
            uas.signalIcon1.observe(lifecycleOwner) { signal1Icon ->
                setStrength0Image(signal1Icon)
            }

            uas.signalIcon2.removeObservers(lifecycleOwner)
            uas.signalIcon2.observe(lifecycleOwner) { signal2Icon ->
                setStrength1Image(signal2Icon)
            }

            uas.signalIcon3.removeObservers(lifecycleOwner)
            uas.signalIcon3.observe(lifecycleOwner) { signal3Icon ->
                setStrength2Image(signal3Icon)
            }

            uas.signalIcon4.removeObservers(lifecycleOwner)
            uas.signalIcon4.observe(lifecycleOwner) { signal4Icon ->
                setStrength3Image(signal4Icon)
            }

            uas.receivedBy.removeObservers(lifecycleOwner)
            // receivedBy feeds creatorTextView, and a null value leaves the text empty.
            uas.receivedBy.observe(lifecycleOwner) { receivedBy ->
                setCreatorText(receivedBy)
            }
        }
    }

}
