// Stand-in for the host's API (Minecraft/NeoForge): TagKey. Stand-in: a tag's members (ids or values) are kept in a static table here;
// the tag classes fill it with the ids the mod's checks need, owners of tagged values may add more.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    /** Stand-in: adds members (an Identifier, or the value itself). */
    public TagKey<T> add(Object... members) {
        Set<Object> set = MEMBERS.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet());
        for (Object m : members) set.add(m instanceof String s ? Identifier.parse(s) : m);
        return this;
    }

    /** Stand-in: true if the id or value was added to this tag. */
    public boolean contains(Object member) {
        Set<Object> set = MEMBERS.get(this);
        return set != null && member != null && set.contains(member);
    }
}
