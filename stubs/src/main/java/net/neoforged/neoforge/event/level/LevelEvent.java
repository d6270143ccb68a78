// Stand-in for the host's API (Minecraft/NeoForge): events about a whole level.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.storage.LevelData;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class LevelEvent extends Event {
    private final LevelAccessor level;

    protected LevelEvent(LevelAccessor level) {
        this.level = level;
    }

    public LevelAccessor getLevel() { return level; }

    public static class Load extends LevelEvent {
        public Load(LevelAccessor level) {
            super(level);
        }
    }

    public static class Unload extends LevelEvent {
        public Unload(LevelAccessor level) {
            super(level);
        }
    }

    /** A new level picks its spawn; cancelling skips the host's own search (the handler set it). */
    public static class CreateSpawnPosition extends LevelEvent implements ICancellableEvent {
        private final LevelData settings;

        public CreateSpawnPosition(LevelAccessor level, LevelData settings) {
            super(level);
            this.settings = settings;
        }

        public LevelData getSettings() { return settings; }
    }
}
