/*
 * Registers a single sound event, "scram", under the mod's id. Its sounds are described outside
 * the code.
 */
package com.example.goingnuclear.registry;

import com.example.goingnuclear.GoingNuclear;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The scram alarm; assets/goingnuclear/sounds.json says what it sounds like. */
public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, GoingNuclear.MODID);

    /**
     * A variable-range event has no fixed range; its range follows the volume it is played at. Its
     * id must match the "scram" key in sounds.json.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SCRAM = SOUND_EVENTS.register("scram",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(GoingNuclear.MODID, "scram")));
}
