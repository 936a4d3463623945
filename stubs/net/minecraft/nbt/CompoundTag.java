// Stand-in for Minecraft's CompoundTag: named values of the NBT types the mod stores.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    public void putBoolean(String key, boolean v) {
        values.put(key, v);
    }

    public void putString(String key, String v) {
        values.put(key, v);
    }

    public void putInt(String key, int v) {
        values.put(key, v);
    }

    public void putFloat(String key, float v) {
        values.put(key, v);
    }

    public void putDouble(String key, double v) {
        values.put(key, v);
    }

    public void putLong(String key, long v) {
        values.put(key, v);
    }

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    public boolean getBoolean(String key) {
        return values.get(key) instanceof Boolean b && b;
    }

    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public float getFloat(String key) {
        return number(key).floatValue();
    }

    public double getDouble(String key) {
        return number(key).doubleValue();
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag t ? t : new CompoundTag();
    }

    /**
     * The type argument is ignored here, unlike Minecraft, which gives an empty list when the
     * elements have another type.
     */
    public ListTag getList(String key, int type) {
        return values.get(key) instanceof ListTag l ? l : new ListTag();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    /**
     * Plain values from putInt and the like never match here, unlike Minecraft.
     */
    public boolean contains(String key, int type) {
        return values.get(key) instanceof Tag t && t.getId() == type;
    }

    private Number number(String key) {
        return values.get(key) instanceof Number n ? n : 0;
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }
}
