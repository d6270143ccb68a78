// Stand-in for the host's API (Minecraft/NeoForge): GameEvent (vibration events; nothing listens in the stand-in).
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

public final class GameEvent {
    public static final Holder<GameEvent> ENTITY_PLACE = Holder.direct(new GameEvent());
}
