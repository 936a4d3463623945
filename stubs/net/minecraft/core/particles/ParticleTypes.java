// Stand-in for Minecraft's ParticleTypes: the particles the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions LARGE_SMOKE = new ParticleOptions() { };
    public static final ParticleOptions CLOUD = new ParticleOptions() { };
    public static final ParticleOptions BUBBLE_COLUMN_UP = new ParticleOptions() { };
}
