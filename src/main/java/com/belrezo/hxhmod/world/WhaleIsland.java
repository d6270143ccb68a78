package com.belrezo.hxhmod.world;

/**
 * A forma da Ilha da Baleia, em funções puras de (x, z): sem semente, sem estado, o mesmo
 * resultado em todo mundo. The island is a wobbly ellipse centred west of the origin, with the
 * village at (-60, 130), the harbour on the south coast at x = -60, the central peak near
 * (-400, 0) and the Master's lake around the islet at (-80, -150). {@link #apply} bends the
 * overworld's climate fields toward that shape; past {@link #OUTER} blocks from the origin it
 * leaves them as they are.
 */
public final class WhaleIsland {

    /**
     * The climate fields the island shapes. The lower-case names are the {@code channel} values of
     * the {@code hxhmod:whale_island} density functions, one wrapping each field of the overworld
     * noise router (humidity wraps the vegetation field, ridges the weirdness one).
     */
    public enum Channel { CONTINENTALNESS, EROSION, RIDGES, TEMPERATURE, HUMIDITY }

    // Ilha: elipse de semi-eixos AX (leste-oeste) e AZ (norte-sul) em torno de (CX, CZ). With the
    // wobble the south coast at x = -60 lands at z = 346 and the land spans about x -890..560,
    // z -510..350, well inside ±1500. Every point within 125 of the village stays below 0.8.
    private static final double CX = -200, CZ = -60, AX = 700, AZ = 420;
    // Lago do Mestre: the islet at (-80, -150) sits in its north half; the south shore passes
    // z ≈ -96, so the fishing branch tip near (-78, -115) is over deep water.
    private static final double LAKE_X = -80, LAKE_Z = -142, LAKE_RX = 44, LAKE_RZ = 46;
    private static final double VILLAGE_X = -60, VILLAGE_Z = 130;
    private static final double PEAK_X = -400, PEAK_Z = 0, PEAK_R = 300;
    /** Up to INNER blocks from the origin the island owns the fields; at OUTER they are untouched. */
    private static final double INNER = 1500, OUTER = 2200;

    private WhaleIsland() {}

    /**
     * Distance to the coast as a ratio: 0 at the island's centre, below 1 inland, 1 on the shore
     * line and above 1 out at sea (at x = -60: 1 at z = 346, 1.3 at z = 474).
     */
    public static double coastMetric(double x, double z) {
        double u = (x - CX) / AX, w = (z - CZ) / AZ;
        double a = Math.atan2(w, u);
        // Three low harmonics bend the outline by at most ±12%; no noise, so it never changes.
        double wobble = 1.0 + 0.06 * Math.sin(3 * a + 0.4) + 0.04 * Math.sin(5 * a + 1.3)
                + 0.02 * Math.sin(8 * a + 2.1);
        return Math.hypot(u, w) / wobble;
    }

    /**
     * Whether (x, z) lies in the Master's lake. The margin scales the lake's radius: 0.1 grows it
     * by 10% (a ring of shore around it), -0.25 keeps only its deep core.
     */
    public static boolean inLake(int x, int z, double margin) {
        return lakeMetric(x, z) < 1.0 + margin;
    }

    /**
     * Dry land away from the shore: coastMetric below 1 - margin and outside the lake grown by the
     * same margin. With 0.18 the giant trees keep about 80 blocks off the south beach.
     */
    public static boolean isInland(int x, int z, double margin) {
        return coastMetric(x, z) < 1.0 - margin && !inLake(x, z, margin);
    }

    /**
     * The channel's field at (x, z), reshaped into the island. The result is a blend of v and a
     * target within -1..1, so it stays inside the range WhaleIslandDensity reports (v's range
     * widened to -1..1). Beyond OUTER blocks from the origin v comes back unchanged.
     */
    public static double apply(Channel channel, int x, int z, double v) {
        double far = Math.hypot(x, z);
        if (far >= OUTER) return v;
        // Full strength up to INNER, easing out to nothing at OUTER.
        double weight = 1.0 - smooth((far - INNER) / (OUTER - INNER));
        double m = coastMetric(x, z);
        double peak = smooth(1.0 - Math.hypot(x - PEAK_X, z - PEAK_Z) / PEAK_R);
        // 1 over the village plateau out to 60 blocks, fading by 200.
        double village = smooth(1.0 - (Math.hypot(x - VILLAGE_X, z - VILLAGE_Z) - 60) / 140);
        // 1 over the lake's core, 0 once 15% past its shore.
        double lake = smooth((1.15 - lakeMetric(x, z)) / 0.3);
        double target = switch (channel) {
            case CONTINENTALNESS -> {
                // Inland rises from the coast value -0.1 at the shore to 0.8 at the centre; at
                // sea it falls to -0.9 by 1.4. The peak adds height, the lake sinks to a basin.
                double c = m <= 1.0 ? -0.1 + 0.9 * (1.0 - m) : -0.1 - 2.0 * (m - 1.0);
                c += 0.3 * peak;
                yield lerp(lake, c, -0.35);
            }
            case EROSION -> {
                // Rolling hills inland, flat beaches in the 0.85..1.05 band and on the village
                // plateau, and the lowest erosion (the steepest ground) at the peak.
                double e = 0.1 + 0.3 * v;
                double beach = smooth(1.0 - Math.abs(m - 0.95) / 0.12);
                e = lerp(beach, e, 0.55);
                e = lerp(village, e, 0.55);
                yield lerp(peak, e, -0.85);
            }
            // Ridges: a crest at the peak; the village gets a value away from river valleys.
            case RIDGES -> lerp(peak, lerp(village, v, 0.45), 0.7);
            // Mild and rather humid everywhere on the island, so forests grow inland.
            case TEMPERATURE -> 0.1 + 0.2 * v;
            case HUMIDITY -> 0.25 + 0.25 * v;
        };
        return lerp(weight, v, Math.clamp(target, -1.0, 1.0));
    }

    /** Like coastMetric, for the lake: below 1 in the water, 1 on its shore. */
    private static double lakeMetric(double x, double z) {
        double u = (x - LAKE_X) / LAKE_RX, w = (z - LAKE_Z) / LAKE_RZ;
        double a = Math.atan2(w, u);
        double wobble = 1.0 + 0.07 * Math.sin(2 * a + 0.5) + 0.04 * Math.sin(5 * a + 2.0);
        return Math.hypot(u, w) / wobble;
    }

    /** Smoothstep over 0..1, clamped outside it. */
    private static double smooth(double t) {
        t = Math.clamp(t, 0.0, 1.0);
        return t * t * (3 - 2 * t);
    }

    private static double lerp(double t, double a, double b) {
        return a + (b - a) * t;
    }
}
