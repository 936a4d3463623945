// Stand-in for Minecraft's ListTag: a list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();

    /**
     * No element type check here, unlike Minecraft.
     */
    public boolean add(Tag tag) {
        return list.add(tag);
    }

    public int size() {
        return list.size();
    }

    public double getDouble(int i) {
        return i < list.size() && list.get(i) instanceof DoubleTag d ? d.getAsDouble() : 0;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }
}
