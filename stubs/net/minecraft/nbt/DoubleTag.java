// Stand-in for Minecraft's DoubleTag: one double in a list.
package net.minecraft.nbt;

public final class DoubleTag implements Tag {
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    public double getAsDouble() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }
}
