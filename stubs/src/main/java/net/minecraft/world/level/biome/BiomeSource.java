// Stand-in for the host's API (Minecraft/NeoForge): BiomeSource (biomes follow the generated height: ocean, beach, plains, forest).
package net.minecraft.world.level.biome;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.ChunkGenerator;
import org.jspecify.annotations.Nullable;

public class BiomeSource {
    private static final Map<String, Holder<Biome>> BIOMES = new HashMap<>();
    private final ChunkGenerator generator;

    public BiomeSource(ChunkGenerator generator) { this.generator = generator; }

    /** The biome at quart (4-block) coordinates; forests cover every third 128-block cell of land. */
    public Holder<Biome> getNoiseBiome(int qx, int qy, int qz, Climate.@Nullable Sampler sampler) {
        int x = qx << 2, z = qz << 2, ground = generator.groundY(x, z), sea = generator.seaLevel();
        long cell = (long) Math.floorDiv(x, 128) * 341873128712L + (long) Math.floorDiv(z, 128) * 132897987541L;
        String name = ground < sea - 20 ? "deep_ocean" : ground < sea - 2 ? "ocean" : ground <= sea + 2 ? "beach"
                : Math.floorMod(cell >> 7, 3) == 0 ? "forest" : "plains";
        return BIOMES.computeIfAbsent(name, n -> new Holder.Reference<>(
                ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(n)), new Biome()));
    }
}
