// Stand-in for the host map application (not its code): a map item: a uid, its group and metadata whose changes are reported per key.
package com.galdetix.android.maps;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class am {
    /** Told when one metadata key of an item changes. */
    public interface e {
        void onMetadataChanged(am item, String key);
    }

    private final String uid;
    private volatile ak group;
    private final Map<String, Object> meta = new ConcurrentHashMap<>();
    private final Map<String, Set<e>> listeners = new ConcurrentHashMap<>();

    protected am(String uid) {
        this.uid = uid;
    }

    public String getUID() {
        return uid;
    }

    public ak getGroup() {
        return group;
    }

    void setGroup(ak group) {
        this.group = group;
    }

    public String getType() {
        return getMetaString("type", "");
    }

    public void setType(String type) {
        setMetaString("type", type);
    }

    public String getTitle() {
        return getMetaString("title", null);
    }

    public void setTitle(String title) {
        setMetaString("title", title);
    }

    public String getRemarks() {
        return getMetaString("remarks", null);
    }

    public void setRemarks(String remarks) {
        setMetaString("remarks", remarks);
    }

    public void setEditable(boolean editable) {
        setMetaBoolean("editable", editable);
    }

    public void setMovable(boolean movable) {
        setMetaBoolean("movable", movable);
    }

    public void setHeight(double height) {
        setMetaDouble("height", height);
    }

    public boolean hasMetaValue(String key) {
        return meta.containsKey(key);
    }

    public void removeMetaData(String key) {
        if (meta.remove(key) != null) {
            changed(key);
        }
    }

    public void setMetaString(String key, String value) {
        put(key, value);
    }

    public String getMetaString(String key, String fallback) {
        Object value = meta.get(key);
        return value != null ? value.toString() : fallback;
    }

    public void setMetaBoolean(String key, boolean value) {
        put(key, value);
    }

    public boolean getMetaBoolean(String key, boolean fallback) {
        Object value = meta.get(key);
        return value != null ? Boolean.parseBoolean(value.toString()) : fallback;
    }

    public void setMetaDouble(String key, double value) {
        put(key, value);
    }

    public double getMetaDouble(String key, double fallback) {
        Object value = meta.get(key);
        return value != null ? Double.parseDouble(value.toString()) : fallback;
    }

    public void setMetaInteger(String key, int value) {
        put(key, value);
    }

    public int getMetaInteger(String key, int fallback) {
        Object value = meta.get(key);
        return value != null ? Integer.parseInt(value.toString()) : fallback;
    }

    public void setMetaLong(String key, long value) {
        put(key, value);
    }

    public long getMetaLong(String key, long fallback) {
        Object value = meta.get(key);
        return value != null ? Long.parseLong(value.toString()) : fallback;
    }

    public void addOnMetadataChangedListener(String key, e listener) {
        listeners.computeIfAbsent(key, k -> new CopyOnWriteArraySet<>()).add(listener);
    }

    public void removeOnMetadataChangedListener(String key, e listener) {
        Set<e> set = listeners.get(key);
        if (set != null) {
            set.remove(listener);
        }
    }

    /** A null value removes the key. */
    private void put(String key, Object value) {
        if (value == null) {
            removeMetaData(key);
            return;
        }
        meta.put(key, value);
        changed(key);
    }

    private void changed(String key) {
        Set<e> set = listeners.get(key);
        if (set != null) {
            for (e listener : set) {
                listener.onMetadataChanged(this, key);
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + uid + "]";
    }
}
