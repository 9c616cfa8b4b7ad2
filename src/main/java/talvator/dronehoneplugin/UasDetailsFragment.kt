/*
 * Shows a UAS's detail sections as bordered groups of label and value text views inside
 * llContentHost, fed by uas.detailSections. Each emission goes through renderGroups, which first
 * tries updateGroupsInPlace. When group and row counts match, diffRows finds the changed rows and
 * bindDiffRows rewrites only those views; otherwise every group is rebuilt. The groups field keeps
 * the last data, both as the diff baseline and for rebuilding when the view is recreated.
 */
package talvator.dronehoneplugin

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.core.view.get
import androidx.fragment.app.Fragment
import com.galdetix.android.dronehone.plugin.RemoteIdResources

class UasDetailsFragment(
    private val pluginContext: Context,
    private val uas: DetectedUasViewModel
) : Fragment() {

    /**
     * Last rendered data. Group i matches child i of containerHost, and row j matches that group's
     * children 2j (label) and 2j+1 (value). As a fragment field, it outlives a destroyed view.
     */
    private var groups: List<List<Pair<String, String?>>> = emptyList()
    private lateinit var containerHost: ViewGroup

    /**
     * Builds one empty vertical group with 8dp margins and the shape_group background. The margin
     * uses the fragment's own resources, which require the fragment to be attached.
     */
    private fun createGroupLayout(): ViewGroup {
        val layout = LinearLayout(pluginContext)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // 8dp in pixels
        val margin = (8 * resources.displayMetrics.density).toInt()
        lp.setMargins(margin, margin, margin, margin)
        layout.background = ResourcesCompat.getDrawable(pluginContext.resources, RemoteIdResources.DrawableRes.shape_group, null)
        layout.layoutParams = lp
        layout.orientation = LinearLayout.VERTICAL
        return layout
    }

    /**
     * Label and value are both gone when the value is null or empty. The value gets half a margin
     * above, so at density 2 it sits 8px under its label with 16px below it.
     */
    private fun createRowViews(key: String, value: String?): Pair<View, View> {
        val margin = (8 * pluginContext.resources.displayMetrics.density).toInt()
        val labelTv = TextView(pluginContext).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(margin, 0, margin, 0)
            }
            text = key

            setTextColor(ResourcesCompat.getColor(pluginContext.resources,
                RemoteIdResources.ColorRes.white, null))
            visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        val valueTv = TextView(pluginContext).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(margin, margin / 2, margin, margin)
            }
            text = value

            setTextColor(ResourcesCompat.getColor(pluginContext.resources,
                RemoteIdResources.ColorRes.textSubtle, null
            ))
            visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        return labelTv to valueTv
    }

    /**
     * Example: old [(A,1),(B,2)] and new [(A,1),(B,3)] give [(1,B,3)]; whole pairs are compared,
     * so a changed label also counts. Differing sizes give an empty list, the same as no changes,
     * so callers check sizes first.
     */
    private fun diffRows(
        oldGroup: List<Pair<String, String?>>,
        newGroup: List<Pair<String, String?>>
    ): List<Triple<Int, String, String?>> {
        if (oldGroup.size != newGroup.size) return listOf()

        return oldGroup
            .zip(newGroup)
            .mapIndexedNotNull { rowIndex, (old, new) ->
                if (old != new) {
                    Triple(rowIndex, new.first, new.second)
                } else {
                    null
                }
            }
    }

    /**
     * Returning false means renderGroups must rebuild. Because all stops at the first mismatch,
     * earlier groups may already be patched, and the following rebuild replaces them anyway.
     */
    private fun updateGroupsInPlace(
        lastGroups: List<List<Pair<String, String?>>>,
        newGroups: List<List<Pair<String, String?>>>
    ): Boolean {
        if (lastGroups.size != newGroups.size) {
            Log.d(
                "DH-UasDetailsFragment",
                "Last list size (${lastGroups.size}) does not match new list size (${newGroups.size})"
            )
            return false
        }

        return lastGroups
            .zip(newGroups)
            .withIndex()
            .all { (groupIndex, pair) ->
                val (old, new) = pair
                if (old == new) return@all true
                if (old.size != new.size) {
                    Log.d(
                        "DH-UasDetailsFragment",
                        "Old group size (${old.size}) does not match new group size (${new.size})"
                    )
                    return@all false
                }

                // Relies on containerHost holding one child per group in data order, as
                // renderGroups builds it. A missing child makes this get throw.
                val containerView = containerHost[groupIndex] as ViewGroup
                bindDiffRows(containerView, diffRows(old, new))

                // Finally, a sub-group is visible iff any of its children are visible
                containerView.visibility =
                    if (containerView.children.any { it.visibility == View.VISIBLE }
                    ) View.VISIBLE else View.GONE
                return@all true
            }
    }

    private fun bindDiffRows(container: ViewGroup, keyValueData: List<Triple<Int, String, String?>>) {
        keyValueData.forEach { (rowIndex, key, value) ->
            // 0, 2, 4, ... are children representing keys
            // 1, 3, 5, ... the corresponding values
            val rowKey = container.getChildAt(rowIndex * 2)
            val rowVal = container.getChildAt(rowIndex * 2 + 1)
            if (rowKey is TextView && rowVal is TextView) {
                rowKey.text = key
                rowVal.text = value
            }
            // As in createRowViews, a null or empty value hides the row.
            if (value.isNullOrEmpty()) {
                // If value is null or empty, the key is hidden as well
                rowKey.visibility = View.GONE
                rowVal.visibility = View.GONE
                return@forEach
            }

            rowKey.visibility = View.VISIBLE
            rowVal.visibility = View.VISIBLE
        }
    }

    private fun renderGroups(groups: List<List<Pair<String, String?>>>, force: Boolean = false) {
        // this.groups still holds the previous data here, which the in-place path diffs against.
        if (!force && updateGroupsInPlace(this.groups, groups)) {
            this.groups = groups
            return
        }

        containerHost.removeAllViews()

        // Top level decides how many groups there are (with margins and bordered by shape_group.xml)
        // Bottom level shows the pairs (second can be null and will mean the field is hidden)
        groups.forEach { data ->
            val createdGroup = createGroupLayout()

            // Every row's views are added, shown or hidden, so row j stays at children 2j and 2j+1
            // for later in-place updates. Example: [(A,null),(B,null)] folds to false and the
            // group is hidden.
            val atLeastOneValue = data.fold(initial = false) { hadValue, (key, value) ->
                val (labelTv, valueTv) = createRowViews(key, value)
                createdGroup.addView(labelTv)
                createdGroup.addView(valueTv)
                hadValue || value != null
            }
            if (!atLeastOneValue) {
                // If there are no values in the group, we hide the entire group
                createdGroup.visibility = View.GONE
            }

            containerHost.addView(createdGroup)
        }

        this.groups = groups
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,  savedInstanceState: Bundle?): View? {
        val inflaterWithThemeAppliedContext = LayoutInflater.from(pluginContext)
        // Inflated with pluginContext and no parent, so the layout root takes no layout params
        // from a container.
        val rootView =
            inflaterWithThemeAppliedContext.inflate(RemoteIdResources.LayoutRes.layout_uas_details, null)

        containerHost = rootView.findViewById(RemoteIdResources.IdRes.llContentHost)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        uas.lostOrStolen.removeObservers(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Rebuild the groups kept from a previous view
        if (groups.isNotEmpty()) {
            // Forced because the new containerHost is empty, and an in-place update would look up
            // group views that no longer exist.
            renderGroups(groups, true)
        }

        // Tied to viewLifecycleOwner, so each recreated view gets its own observation.
        uas.detailSections.observe(viewLifecycleOwner) { renderGroups(it) }
    }
}
