// Stand-in for Minecraft's AdvancementHolder: an advancement's id and the criteria of its data file.
package net.minecraft.advancements;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id, Set<String> criteria) {
}
