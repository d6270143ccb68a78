// Stand-in for the host's API (Minecraft/NeoForge): HolderLookup, what item components read registries through.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

public interface HolderLookup {
    interface Provider {
        <T> HolderSet.Named<T> getOrThrow(TagKey<T> tag);
    }
}
