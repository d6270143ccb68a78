// Stand-in for the host's API (Minecraft/NeoForge): Axis, rotations about the unit axes as JOML quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis XP = a -> new Quaternionf().rotationX(a);
    Axis XN = a -> new Quaternionf().rotationX(-a);
    Axis YP = a -> new Quaternionf().rotationY(a);
    Axis YN = a -> new Quaternionf().rotationY(-a);
    Axis ZP = a -> new Quaternionf().rotationZ(a);
    Axis ZN = a -> new Quaternionf().rotationZ(-a);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
