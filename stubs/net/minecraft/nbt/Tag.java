// Stand-in for Minecraft's Tag: an NBT value and the type ids the mod checks.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_DOUBLE = 6;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    byte getId();
}
