// Stand-in for Create's IHaveGoggleInformation: lines shown while a player looks at the block with goggles.
package com.simibubi.create.api.equipment.goggles;

import java.util.List;
import net.minecraft.network.chat.Component;

public interface IHaveGoggleInformation {
    boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking);
}
