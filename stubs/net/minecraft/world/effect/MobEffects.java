// Stand-in for Minecraft's MobEffects: the effects radiation causes.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect WEAKNESS = new MobEffect();
    public static final MobEffect POISON = new MobEffect();
    public static final MobEffect WITHER = new MobEffect();
}
