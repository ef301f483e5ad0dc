// Stand-in for Minecraft's CompoundTag: named tags with typed getters that answer 0 or empty when absent.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() { return TAG_COMPOUND; }

    public void put(String key, Tag tag) { tags.put(key, tag); }
    public void putBoolean(String key, boolean value) { tags.put(key, new NumericTag((byte) TAG_BYTE, value ? 1 : 0)); }
    public void putInt(String key, int value) { tags.put(key, new NumericTag((byte) TAG_INT, value)); }
    public void putLong(String key, long value) { tags.put(key, new NumericTag((byte) TAG_LONG, value)); }
    public void putString(String key, String value) { tags.put(key, new StringTag(value)); }
    public boolean contains(String key) { return tags.containsKey(key); }
    /**
     * Type 99 matches any numeric tag in the game, but nothing here.
     */
    public boolean contains(String key, int type) { return tags.containsKey(key) && tags.get(key).getId() == type; }
    public void remove(String key) { tags.remove(key); }
    private long number(String key) { return tags.get(key) instanceof NumericTag numeric ? numeric.value() : 0L; }
    /**
     * Tests the whole number, while the game tests only its low byte, so an int 256 reads true
     * here and false there.
     */
    public boolean getBoolean(String key) { return number(key) != 0L; }
    public int getInt(String key) { return (int) number(key); }
    public long getLong(String key) { return number(key); }
    public String getString(String key) { return tags.get(key) instanceof StringTag string ? string.value() : ""; }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag(); }

    public ListTag getList(String key, int elementType) {
        return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).getId() == elementType) ? list : new ListTag();
    }
}
