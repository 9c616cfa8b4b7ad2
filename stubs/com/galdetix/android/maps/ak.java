// Stand-in for the host map application (not its code): a group of map items and child groups that reports its changes.
package com.galdetix.android.maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class ak {
    /** Told when child groups come and go. */
    public interface c {
        void onGroupAdded(ak group, ak parent);

        void onGroupRemoved(ak group, ak parent);
    }

    /** Told when items come and go. */
    public interface e {
        void onItemAdded(am item, ak group);

        void onItemRemoved(am item, ak group);
    }

    private final String name;
    private final List<ak> groups = new CopyOnWriteArrayList<>();
    private final List<am> items = new CopyOnWriteArrayList<>();
    private final Set<c> groupListeners = new CopyOnWriteArraySet<>();
    private final Set<e> itemListeners = new CopyOnWriteArraySet<>();

    public ak(String name) {
        this.name = name;
    }

    public String g() {
        return name;
    }

    /** Host side: adds a child group named {@code childName} and returns it. */
    public ak addGroup(String childName) {
        ak child = new ak(childName);
        groups.add(child);
        for (c listener : groupListeners) {
            listener.onGroupAdded(child, this);
        }
        return child;
    }

    public Collection<ak> h() {
        return new ArrayList<>(groups);
    }

    public Collection<am> j() {
        return new ArrayList<>(items);
    }

    /** Adds the item, taking it out of its previous group. */
    public boolean d(am item) {
        synchronized (item) {
            ak previous = item.getGroup();
            if (previous == this) {
                return false;
            }
            if (previous != null) {
                previous.g(item);
            }
            items.add(item);
            item.setGroup(this);
        }
        for (e listener : itemListeners) {
            listener.onItemAdded(item, this);
        }
        return true;
    }

    public boolean g(am item) {
        synchronized (item) {
            if (!items.remove(item)) {
                return false;
            }
            item.setGroup(null);
        }
        for (e listener : itemListeners) {
            listener.onItemRemoved(item, this);
        }
        return true;
    }

    /** Finds the item with this uid here or in any descendant group. */
    public am b(String uid) {
        for (am item : items) {
            if (item.getUID().equals(uid)) {
                return item;
            }
        }
        for (ak group : groups) {
            am found = group.b(uid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void a(c listener) {
        groupListeners.add(listener);
    }

    public void a(e listener) {
        itemListeners.add(listener);
    }

    public void b(c listener) {
        groupListeners.remove(listener);
    }

    public void b(e listener) {
        itemListeners.remove(listener);
    }

    @Override
    public String toString() {
        return name;
    }
}
