// Stand-in for Minecraft's PlayerAdvancements: the advancements one player was granted.
package net.minecraft.server;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;

public class PlayerAdvancements {
    private final Set<AdvancementHolder> done = new HashSet<>();

    /**
     * Any one criterion completes the advancement here, unlike Minecraft.
     */
    public boolean award(AdvancementHolder advancement, String criterion) {
        return advancement.criteria().contains(criterion) && done.add(advancement);
    }

    public boolean isDone(AdvancementHolder advancement) {
        return done.contains(advancement);
    }
}
