/*
 * Renders diagnostic images and a text report of the island for a given level and output folder.
 * terrain samples one column every STEP blocks across a square of 2*HALF blocks. It uses only the
 * generator's base height and biome source, shading each pixel and tallying coast, lake and biome
 * statistics, then overwrites hxh-mapa.txt. details reads placed blocks from the level for
 * close-up views and appends to that same text file, so it has to run after terrain or its lines
 * are lost. sideView, topDown, mark, biomeColor and mixRgb are the pixel helpers both rely on.
 */
package com.belrezo.hxhmod.world;

import com.belrezo.hxhmod.HxHMod;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Writes maps of the island to a folder: the biome of every sampled column,
 * shaded by height and water depth, three markers (village, world origin,
 * Mestre's lake), a height profile image and a text report of checks.
 * Heights and biomes come straight from the chunk generator, so no chunks
 * need to be loaded for the base map.
 */
public final class IslandMapDump {

    /** Half-width of the rendered area, in blocks, around the world origin. */
    private static final int HALF = 1500;
    /**
     * Sampling spacing in blocks: pixel (ix, iz) shows the column at x = -HALF + ix*STEP, z =
     * -HALF + iz*STEP, so ix = 0 is x = -1500 and ix = 374 is x = 1492.
     */
    private static final int STEP = 8;

    private IslandMapDump() {}

    public static void terrain(ServerLevel level, Path dir) {
        try {
            long t0 = System.currentTimeMillis();
            ServerChunkCache source = level.getChunkSource();
            ChunkGenerator gen = source.getGenerator();
            Climate.Sampler sampler = source.randomState().sampler();
            int sea = level.getSeaLevel();
            int size = 2 * HALF / STEP;     // pixels per side (375)
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            int[] profile = new int[size];  // max height per column
            // Columns with no island ground keep sea level here, which the profile drawing later
            // treats as empty.
            Arrays.fill(profile, sea);
            Map<String, Integer> islandBiomes = new TreeMap<>();
            // Stays Integer.MIN_VALUE in the report if no island column reaches sea level.
            int maxH = Integer.MIN_VALUE;
            int landSamples = 0, coastMax = Integer.MIN_VALUE, coastHigh = 0, coastSamples = 0;
            int lakeWater = 0, lakeSamples = 0, lakeMinFloor = Integer.MAX_VALUE;
            long lakeDepthSum = 0;

            for (int iz = 0; iz < size; iz++) {
                for (int ix = 0; ix < size; ix++) {
                    int x = -HALF + ix * STEP, z = -HALF + iz * STEP;
                    int h = gen.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, source.randomState());
                    // Underwater columns are sampled at sea level rather than on their floor,
                    // because h is raised to sea before the block-to-quart conversion.
                    Holder<Biome> biome = gen.getBiomeSource().getNoiseBiome(
                            QuartPos.fromBlock(x), QuartPos.fromBlock(Math.max(h, sea)), QuartPos.fromBlock(z), sampler);
                    String name = biome.unwrapKey().map(k -> k.identifier().getPath()).orElse("?");
                    int rgb = biomeColor(name);
                    // depth/height shading
                    if (h < sea) {
                        // Depth fades from light to dark blue: 20 blocks below sea gives t = 0.5,
                        // and 40 or more gives the full dark colour.
                        rgb = mixRgb(0x4A90D9, 0x0B2A5C, Math.min(1f, (sea - h) / 40f));
                    } else {
                        // Land is lightened toward white by at most 55%: 70 blocks above sea gives
                        // t = 0.5 * 0.55 = 0.275.
                        rgb = mixRgb(rgb, 0xFFFFFF, Math.clamp((h - sea) / 140f, 0, 1) * 0.55f);
                    }
                    img.setRGB(ix, iz, rgb);

                    // verifications: coast level and Mestre's lake
                    double em = WhaleIsland.coastMetric(x, z);
                    // Land samples in this metric band that rise more than 8 blocks above sea are
                    // counted, and the report expects that count to be near zero.
                    if (em >= 0.88 && em < 1.0 && h >= sea) {
                        coastSamples++;
                        coastMax = Math.max(coastMax, h);
                        if (h > sea + 8) coastHigh++;
                    }
                    if (WhaleIsland.inLake(x, z, -0.25)) {
                        lakeSamples++;
                        if (h < sea) {
                            lakeWater++;
                            lakeDepthSum += sea - h;
                            lakeMinFloor = Math.min(lakeMinFloor, h);
                        }
                    }

                    // Profile and biome tallies use a wider cutoff (1.15) than the coast band so
                    // the shore is included; only columns at or above sea count toward biomes,
                    // maxH and landSamples.
                    boolean island = em < 1.15;
                    if (island) {
                        profile[ix] = Math.max(profile[ix], h);
                        if (h >= sea) {
                            islandBiomes.merge(name, 1, Integer::sum);
                            maxH = Math.max(maxH, h);
                            landSamples++;
                        }
                    }
                }
            }

            // markers: village centre, world origin, Mestre's lake
            mark(img, -60, 130, 0xFFE000, size);
            mark(img, 0, 0, 0x000000, size);
            mark(img, -80, -150, 0xFF2020, size);
            ImageIO.write(img, "png", dir.resolve("hxh-mapa.png").toFile());

            // profile: highest island ground per column, 2 blocks per pixel row
            int ph = 160;
            BufferedImage prof = new BufferedImage(size, ph, BufferedImage.TYPE_INT_RGB);
            for (int ix = 0; ix < size; ix++) {
                for (int py = 0; py < ph; py++) {
                    // Row py maps to y = sea-20 on the bottom row (py = 159) up to sea+298 on the
                    // top row (py = 0), two blocks per row.
                    int y = (sea - 20) + (ph - 1 - py) * 2;
                    int rgb = y <= sea ? 0x2E6FBF : 0x9FD3FF;          // water / sky
                    // Ground is drawn only where the column's highest island point is above sea;
                    // the top three blocks (profile-2 to profile) get the grass colour.
                    if (y <= profile[ix] && profile[ix] > sea) {
                        rgb = y > profile[ix] - 3 ? 0x3E9B3A : 0x2D6E2A; // grass / dirt
                    }
                    prof.setRGB(ix, py, rgb);
                }
            }
            ImageIO.write(prof, "png", dir.resolve("hxh-mapa-perfil.png").toFile());

            var sb = new StringBuilder();
            sb.append("amostras de terra na ilha: ").append(landSamples)
                    .append(" (cada uma = ").append(STEP).append("x").append(STEP).append(")\n");
            sb.append("altura máxima: ").append(maxH).append('\n');
            sb.append(String.format("praia (faixa 0.88-1.0): %d amostras, altura máx %d, acima de y%d: %d (deve ser ~0)%n",
                    coastSamples, coastMax, sea + 8, coastHigh));
            // Average depth, maximum depth and floor all depend on lakeWater, so a dry lake
            // reports zeros and a floor at sea level instead of dividing by zero.
            sb.append(String.format("Lago do Mestre (miolo): %d de %d amostras são água; profundidade média %d, máx %d (fundo em y%d)%n",
                    lakeWater, lakeSamples, lakeWater == 0 ? 0 : lakeDepthSum / lakeWater,
                    lakeWater == 0 ? 0 : sea - lakeMinFloor, lakeWater == 0 ? sea : lakeMinFloor));
            islandBiomes.forEach((k, v) -> sb.append(String.format("  %-28s %6d%n", k, v)));
            sb.append("tempo: ").append(System.currentTimeMillis() - t0).append(" ms\n");
            // Files.writeString with no options truncates, so this replaces any earlier report;
            // details appends to it afterwards.
            Files.writeString(dir.resolve("hxh-mapa.txt"), sb.toString());
        } catch (IOException e) {
            HxHMod.LOGGER.error("Falha ao gerar mapa da ilha", e);
        }
    }

    /**
     * Detailed maps of the built world: top-down views of the village, the
     * port and the lake, a side view around the lake, and a report line with
     * the spawn, the south coast and the harbour water check appended to the
     * text file.
     */
    public static void details(ServerLevel level, Path dir) {
        try {
            int vx = -60, vz = 130;
            // A nonzero LAST_COAST_Z is reused; zero falls back to findSouthCoast at x = vx.
            int coast = WhaleIslandSetup.LAST_COAST_Z != 0
                ? WhaleIslandSetup.LAST_COAST_Z : WhaleIslandSetup.findSouthCoast(level, vx);
            ImageIO.write(topDown(level, vx, vz), "png", dir.resolve("hxh-mapa-vila.png").toFile());
            // The port view is centred 20 blocks past the coast z in the +z direction.
            ImageIO.write(topDown(level, vx, coast + 20), "png", dir.resolve("hxh-mapa-porto.png").toFile());
            ImageIO.write(topDown(level, -80, -150),
                "png", dir.resolve("hxh-mapa-lago.png").toFile());
            // side view around the lake
            ImageIO.write(sideView(level, -80, -150),
                "png", dir.resolve("hxh-mapa-arvore.png").toFile());
            // Appends with CREATE, so the file is created if terrain has not written it; the value
            // from fixHarborWater(level, false) is written as returned.
            Files.writeString(dir.resolve("hxh-mapa.txt"),
                "spawn: " + level.getLevelData().getRespawnData().pos()
                    + "\ncosta sul: z=" + coast
                    + "\nágua do porto (deve ser 0/0): " + WhaleIslandSetup.fixHarborWater(level, false)
                    + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            HxHMod.LOGGER.error("Falha ao gerar detalhes do mapa", e);
        }
    }

    /** Side view from the south across a strip 50 blocks either side of
     *  {@code cz}: the first non-air block along each line of sight is drawn,
     *  fading toward the sky colour the farther north it is. */
    private static BufferedImage sideView(ServerLevel level, int cx, int cz) {
        int halfW = 64;                         // 128 px wide, along x
        int yMin = level.getSeaLevel() - 12, yMax = level.getSeaLevel() + 100;
        // The image is 128 px wide and 112 rows tall (sea-12 up to sea+99); row yMax-1-y puts
        // higher blocks at the top.
        BufferedImage img = new BufferedImage(halfW * 2, yMax - yMin, BufferedImage.TYPE_INT_RGB);
        for (int px = 0; px < halfW * 2; px++) {
            for (int y = yMin; y < yMax; y++) {
                int x = cx - halfW + px;
                int rgb = 0x9FD3FF;                                 // sky
                // Scans 101 blocks from z = cz+50 toward cz-50 and keeps the first non-air block;
                // if none is hit the pixel stays sky.
                for (int z = cz + 50; z >= cz - 50; z--) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState st = level.getBlockState(p);
                    if (!st.isAir()) {
                        int col = st.getMapColor(level, p).col;
                        // farther from the camera (smaller z) = more faded
                        float depth = (cz + 50 - z) / 100f;
                        // Map colour 0 is swapped for dark grey so blocks without a map colour
                        // still show; the farthest hit (depth 1) is mixed 55% toward the sky.
                        rgb = mixRgb(col == 0 ? 0x404040 : col, 0x9FD3FF, depth * 0.55f);
                        break;
                    }
                }
                img.setRGB(px, yMax - 1 - y, rgb);
            }
        }
        return img;
    }

    /**
     * Top-down 256x256 view centred on (cx, cz), one block per pixel, coloured by the map colour
     * of the highest non-air block.
     */
    private static BufferedImage topDown(ServerLevel level, int cx, int cz) {
        int dh = 128;
        BufferedImage det = new BufferedImage(dh * 2, dh * 2, BufferedImage.TYPE_INT_RGB);
        for (int dz = -dh; dz < dh; dz++) for (int dx = -dh; dx < dh; dx++) {
            int x = cx + dx, z = cz + dz;
            // WORLD_SURFACE gives the first free y above the surface, so subtracting 1 lands on
            // the top block itself.
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
            BlockPos p = new BlockPos(x, y, z);
            int col = level.getBlockState(p).getMapColor(level, p).col;
            // shade by the height step from the northern neighbour
            int yn = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z - 1) - 1;
            float shade = y > yn ? 0.12f : (y < yn ? -0.12f : 0f);
            int rgb = col == 0 ? 0x202020 : col;
            // A step up from the northern neighbour lightens by 12%, a step down darkens by 12%
            // toward black, and flat ground is unchanged.
            rgb = shade > 0 ? mixRgb(rgb, 0xFFFFFF, shade) : (shade < 0 ? mixRgb(rgb, 0, -shade) : rgb);
            det.setRGB(dx + dh, dz + dh, rgb);
        }
        return det;
    }

    private static void mark(BufferedImage img, int bx, int bz, int rgb, int size) {
        // Same block-to-pixel mapping as terrain: the village at (-60, 130) lands on pixel (180,
        // 203) because 1630/8 truncates to 203.
        int cx = (bx + HALF) / STEP, cz = (bz + HALF) / STEP;
        for (int dz = -3; dz <= 3; dz++) for (int dx = -3; dx <= 3; dx++) {
            int x = cx + dx, z = cz + dz;
            if (x < 0 || z < 0 || x >= size || z >= size) continue;
            // Draws only the outline of a 7x7 square plus its centre pixel, skipping any pixel off
            // the image.
            if (Math.abs(dx) == 3 || Math.abs(dz) == 3 || (dx == 0 && dz == 0)) img.setRGB(x, z, rgb);
        }
    }

    /**
     * Tests run in order and the first match wins: dark_forest and birch names are caught before
     * the general forest test, windswept_forest counts as windswept, and snowy_plains gets the
     * plains colour because plains is tested before snow. Unmatched names, including "?", get the
     * fallback colour.
     */
    private static int biomeColor(String n) {
        if (n.contains("ocean")) return 0x2E6FBF;
        if (n.equals("river")) return 0x3FA9F5;
        if (n.contains("beach")) return 0xE8D9A0;
        if (n.contains("peaks")) return 0xD8D8E0;
        if (n.contains("slopes") || n.equals("grove")) return 0xB0C8C0;
        if (n.equals("meadow")) return 0x9BD46A;
        if (n.contains("windswept") || n.contains("stony")) return 0x8A8F86;
        if (n.equals("dark_forest")) return 0x245A1E;
        if (n.contains("birch")) return 0x6AAF4A;
        if (n.contains("forest")) return 0x2F7D2A;
        if (n.contains("taiga")) return 0x3E6B4E;
        if (n.contains("plains")) return 0x8DC45A;
        if (n.contains("swamp")) return 0x55704A;
        if (n.contains("jungle")) return 0x2E9E2E;
        if (n.contains("savanna")) return 0xBDB25F;
        if (n.contains("desert") || n.contains("badlands")) return 0xD9C27A;
        if (n.contains("snow") || n.contains("frozen") || n.contains("ice")) return 0xF0F4FF;
        return 0xA0A060;
    }

    /**
     * Linear blend per 8-bit channel: t = 0 returns a, t = 1 returns b, and black mixed with white
     * at 0.5 gives 0x808080 because 127.5 rounds to 128. Every caller passes t within 0..1.
     */
    private static int mixRgb(int a, int b, float t) {
        int ar = (a >> 16) & 255, ag = (a >> 8) & 255, ab = a & 255;
        int br = (b >> 16) & 255, bg = (b >> 8) & 255, bb = b & 255;
        return (Math.round(ar + (br - ar) * t) << 16)
            | (Math.round(ag + (bg - ag) * t) << 8)
            | Math.round(ab + (bb - ab) * t);
    }
}
