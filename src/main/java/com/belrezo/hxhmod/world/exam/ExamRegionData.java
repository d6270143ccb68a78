package com.belrezo.hxhmod.world.exam;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The placement of the exam region: an origin, a rotation in quarter turns,
 * the city height, a progress step and whether it has been located.
 */
public record ExamRegionData(int x, int z, int rotation, int cityY, int step, boolean located) {

    /**
     * This is the default before any placement: origin 0,0, no rotation, city height 70, not
     * located.
     */
    public static final ExamRegionData EMPTY = new ExamRegionData(0, 0, 0, 70, 0, false);

    /**
     * Decoding fails for a rotation outside 0–3 or a negative step.
     */
    public static final Codec<ExamRegionData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("x").forGetter(ExamRegionData::x),
            Codec.INT.fieldOf("z").forGetter(ExamRegionData::z),
            Codec.intRange(0, 3).fieldOf("rotation").forGetter(ExamRegionData::rotation),
            Codec.INT.fieldOf("city_y").forGetter(ExamRegionData::cityY),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("step").forGetter(ExamRegionData::step),
            Codec.BOOL.fieldOf("located").forGetter(ExamRegionData::located)
    ).apply(instance, ExamRegionData::new));

    /** Local +x rotated to world, rotation steps clockwise (viewed from above). */
    public int wx(int lx, int lz) {
        // Rotation 1 with origin (100, 200) maps local (3, 5) to world (95, 203).
        return switch (rotation) {
            case 1 -> x - lz;   // local +x faces south
            case 2 -> x - lx;   // west
            case 3 -> x + lz;   // north
            default -> x + lx;  // east
        };
    }

    public int wz(int lx, int lz) {
        return switch (rotation) {
            case 1 -> z + lx;
            case 2 -> z - lz;
            case 3 -> z - lx;
            default -> z + lz;
        };
    }

    /** Inverse of {@link #wx}/{@link #wz}: world coordinates back to local. */
    public double localX(double wx, double wz) {
        // This undoes wx/wz: world (95, 203) with rotation 1 gives local (3, 5).
        double dx = wx - x;
        double dz = wz - z;
        return switch (rotation) {
            case 1 -> dz;
            case 2 -> -dx;
            case 3 -> -dz;
            default -> dx;
        };
    }

    public double localZ(double wx, double wz) {
        double dx = wx - x;
        double dz = wz - z;
        return switch (rotation) {
            case 1 -> -dx;
            case 2 -> -dz;
            case 3 -> dx;
            default -> dz;
        };
    }

    /**
     * Only x and z are rotated; y passes through unchanged.
     */
    public BlockPos pos(int lx, int y, int lz) {
        return new BlockPos(wx(lx, lz), y, wz(lx, lz));
    }

    /**
     * Horizontal directions turn by the same quarter turns as wx/wz, so with rotation 1 EAST
     * becomes SOUTH. Up and down are unchanged.
     */
    public Direction facing(Direction d) {
        if (d.getAxis().isVertical()) {
            return d;
        }
        Direction f = d;
        for (int i = 0; i < rotation; i++) {
            f = f.getClockWise();
        }
        return f;
    }

    public ExamRegionData advance() {
        // Each advance also marks the region as located.
        return new ExamRegionData(x, z, rotation, cityY, step + 1, true);
    }
}
