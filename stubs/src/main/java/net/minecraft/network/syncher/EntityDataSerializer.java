// Stand-in for the host's API (Minecraft/NeoForge): EntityDataSerializer.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** Copy of a value, so a mirror never shares mutable state with its source. */
    T copy(T value);
}
