package com.example.goingnuclear.radiation;

import net.minecraft.world.entity.player.Player;

/** How players are shielded from radiation. */
public final class RadiationHandler {
    /** Chance (0..1) that the armour a player wears stops one exposure: armour points out of 20. */
    public static float protection(Player player) {
        // 10 armour points give 0.5; anything over 20 is capped at 1.
        return Math.min(1f, player.getArmorValue() / 20f);
    }
}
