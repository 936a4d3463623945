// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent WARDEN_HEARTBEAT = vanilla("entity.warden.heartbeat");
    public static final SoundEvent ANVIL_LAND = vanilla("block.anvil.land");
    public static final SoundEvent FIRE_EXTINGUISH = vanilla("block.fire.extinguish");

    private static SoundEvent vanilla(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }
}
