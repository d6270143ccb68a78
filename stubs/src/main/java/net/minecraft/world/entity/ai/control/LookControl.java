// Stand-in for the host's API (Minecraft/NeoForge): LookControl.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Stores the point the mob wants to look at and turns its head there on the next tick. */
public class LookControl {
    protected final Mob mob;
    private @Nullable Vec3 wanted;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        setLookAt(entity);
    }

    public void setLookAt(double x, double y, double z) {
        this.wanted = new Vec3(x, y, z);
    }

    public void tick() {
        if (wanted == null) return;
        double dx = wanted.x - mob.getX(), dz = wanted.z - mob.getZ();
        if (dx * dx + dz * dz > 1.0E-7) mob.yHeadRot = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        wanted = null;
    }
}
