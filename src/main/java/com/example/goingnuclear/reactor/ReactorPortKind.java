package com.example.goingnuclear.reactor;

import net.minecraft.util.StringRepresentable;

/** What a reactor port connects to: the primary loop's legs, the fuel feed or the relief line. */
public enum ReactorPortKind implements StringRepresentable {
    HOT_LEG, COLD_LEG, FUEL, RELIEF;

    @Override
    public String getSerializedName() {
        // Lowercase names, such as hot_leg, are the block state values of a port's mode.
        return name().toLowerCase();
    }
}
