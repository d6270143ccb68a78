// Stand-in for the host's API (Minecraft/NeoForge): ProjectileUtil: the nearest entity whose box a segment crosses.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    public static @Nullable EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area,
                                                               Predicate<Entity> filter, double maxDistSqr) {
        double best = maxDistSqr;
        Entity hit = null;
        Vec3 at = null;
        for (Entity e : shooter.level().getEntities(shooter, area, filter)) {
            // Uses the bare bounding box, while the game's version first grows each box by the
            // entity's pick radius.
            AABB box = e.getBoundingBox();
            double t = enter(box, from, to);
            if (t < 0) continue;
            Vec3 p = from.add(to.subtract(from).scale(t));
            double d = from.distanceToSqr(p);
            if (hit == null ? d <= best : d < best) {
                best = d;
                hit = e;
                at = p;
            }
        }
        return hit == null ? null : new EntityHitResult(hit, at);
    }

    /** Fraction of the segment where it first is inside the box (0 if it starts inside), or -1. */
    private static double enter(AABB b, Vec3 from, Vec3 to) {
        double t0 = 0, t1 = 1;
        double[] o = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] lo = {b.minX, b.minY, b.minZ}, hi = {b.maxX, b.maxY, b.maxZ};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-12) {
                if (o[i] < lo[i] || o[i] > hi[i]) return -1;
                continue;
            }
            double a = (lo[i] - o[i]) / d[i], c = (hi[i] - o[i]) / d[i];
            t0 = Math.max(t0, Math.min(a, c));
            t1 = Math.min(t1, Math.max(a, c));
            if (t0 > t1) return -1;
        }
        return t0;
    }
}
