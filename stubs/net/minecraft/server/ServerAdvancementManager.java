// Stand-in for Minecraft's ServerAdvancementManager: reads data/<namespace>/advancement/<path>.json.
package net.minecraft.server;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> loaded = new HashMap<>();

    public AdvancementHolder get(ResourceLocation id) {
        return loaded.computeIfAbsent(id, ServerAdvancementManager::read);
    }

    /**
     * Only criteria names are read, on first lookup; Minecraft parses whole advancements when data
     * packs load.
     */
    private static AdvancementHolder read(ResourceLocation id) {
        String file = "data/" + id.namespace() + "/advancement/" + id.path() + ".json";
        try (InputStream in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) {
                return null;
            }
            var json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new AdvancementHolder(id, Set.copyOf(json.getAsJsonObject("criteria").keySet()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
