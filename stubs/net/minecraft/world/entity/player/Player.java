// Stand-in for Minecraft's Player: game mode, armour, effects and the messages shown to the player.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    public final List<Component> messages = new ArrayList<>();
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private boolean creative;
    private int armor;

    public Player(Level level, double x, double y, double z) {
        super(level, x, y, z);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(message);
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public boolean isCreative() {
        return creative;
    }

    /**
     * Always false here; Minecraft checks the game mode.
     */
    public boolean isSpectator() {
        return false;
    }

    public void setArmorValue(int armor) {
        this.armor = armor;
    }

    public int getArmorValue() {
        return armor;
    }

    public RandomSource getRandom() {
        return level.random;
    }

    /**
     * Replaces any existing effect and always returns true here, unlike Minecraft, which merges
     * effects and can refuse one.
     */
    public boolean addEffect(MobEffectInstance effect) {
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public MobEffectInstance getEffect(MobEffect effect) {
        return effects.get(effect);
    }
}
