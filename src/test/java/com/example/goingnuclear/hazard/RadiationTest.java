/*
 * Checks the reactor's effects on players nearby: weakness, poison and wither on a bare survival
 * player but not on an armoured or creative one, and advancements granted to a player near the
 * reactor but not to one far off.
 */
package com.example.goingnuclear.hazard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.ReactorWorld;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

class RadiationTest extends ReactorWorld {
    private ServerPlayer near() {
        // z -3 puts these players three blocks off the box face at z 0, closer than ReactorWorld's
        // player at z -8.
        ServerPlayer p = new ServerPlayer(level, 2.5, 66, -3);
        level.addFreshEntity(p);
        return p;
    }

    @Test
    void nearbySurvivalPlayersAreIrradiatedUnlessArmouredOrCreative() {
        ServerPlayer bare = near();
        ServerPlayer armoured = near();
        armoured.setArmorValue(20);
        ServerPlayer creative = near();
        creative.setCreative(true);
        Config.AUTO_SCRAM.set(false);
        run(2);
        controller().setInsertion(0);
        assertTrue(runUntil(300, () -> bare.getEffect(MobEffects.WEAKNESS) != null));
        // Poison must still be absent while the turbine runs; cutting the turbine then has to
        // bring poison and later wither.
        assertNull(bare.getEffect(MobEffects.POISON));
        turbine = false;
        assertTrue(runUntil(600, () -> bare.getEffect(MobEffects.POISON) != null));
        assertTrue(runUntil(600, () -> bare.getEffect(MobEffects.WITHER) != null));
        // These come last, after the whole run, so armour 20 and creative mode must hold off even
        // weakness throughout.
        assertNull(armoured.getEffect(MobEffects.WEAKNESS));
        assertNull(creative.getEffect(MobEffects.WEAKNESS));
    }

    @Test
    void playersNearAReactorAreGrantedItsAdvancements() {
        // z -40 is far beyond the other players, and the final check expects this player to miss
        // even the assembly advancement.
        ServerPlayer far = new ServerPlayer(level, 2.5, 66, -40);
        level.addFreshEntity(far);
        run(2);
        assertTrue(done(player, "assemble_reactor"));
        // Assembly alone must not grant critical; a minute at insertion 0 has to grant both
        // critical and first_steam.
        assertFalse(done(player, "critical"));
        controller().setInsertion(0);
        run(60);
        assertTrue(done(player, "critical") && done(player, "first_steam"));
        controller().remoteScram();
        // No tick runs between remoteScram and this check, so the scram advancement must be
        // granted within the call.
        assertTrue(done(player, "scram"));
        assertFalse(done(far, "assemble_reactor"));
    }

    private boolean done(ServerPlayer p, String key) {
        var advancement = level.getServer().getAdvancements().get(ResourceLocation.fromNamespaceAndPath("goingnuclear", key));
        // An unknown advancement id fails here instead of reading as not done.
        assertNotNull(advancement);
        return p.getAdvancements().isDone(advancement);
    }
}
