// Stand-in for FML's mod loading: constructs a @Mod class on a real event bus and fires the registration events.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    public static Object load(Class<?> modClass, Path configDir) throws ReflectiveOperationException {
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        IEventBus bus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modClass.getAnnotation(Mod.class).value(), configDir);
        Object mod = modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, container);
        // Only these five registries get a RegisterEvent, in this order; NeoForge fires one for
        // every registry.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, NeoForgeRegistries.FLUID_TYPES, BuiltInRegistries.FLUID,
                BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.BLOCK_ENTITY_TYPE)) {
            bus.post(new RegisterEvent(registry));
        }
        bus.post(new RegisterCapabilitiesEvent());
        return mod;
    }
}
