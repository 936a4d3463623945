// Stand-in for Minecraft's MobEffectInstance: an effect with its duration and strength.
package net.minecraft.world.effect;

public record MobEffectInstance(MobEffect effect, int duration, int amplifier) {
    public MobEffect getEffect() {
        return effect;
    }
}
