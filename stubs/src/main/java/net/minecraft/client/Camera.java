// Stand-in for the host's API (Minecraft/NeoForge): Camera, where the view is and which way it turns.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    /** The plane 0.05 in front of the eye that the view is projected on: its centre and half-extent vectors. */
    public record NearPlane(Vec3 center, Vec3 right, Vec3 up) {
        /** The point x half-widths right and y half-heights up of the centre. */
        public Vec3 getPointOnPlane(float x, float y) {
            return center.add(right.scale(x)).add(up.scale(y));
        }
    }

    private Vec3 position = Vec3.ZERO;
    private float yRot, xRot, roll;
    private final Quaternionf rotation = new Quaternionf();

    /** Places the camera (the host, each frame, from the camera entity and the camera-angle event). */
    public void setup(Vec3 position, float yRot, float xRot, float roll) {
        this.position = position;
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
        rotation.rotationYXZ((float) Math.toRadians(180.0F - yRot), (float) Math.toRadians(-xRot), (float) Math.toRadians(-roll));
    }

    public Vec3 position() { return position; }

    public Quaternionf rotation() { return rotation; }

    /** The near plane for this vertical field of view (degrees), relative to the camera position. */
    public NearPlane getNearPlane(float fov) {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot), near = 0.05;
        double halfH = Math.tan(Math.toRadians(fov) / 2.0) * near;
        Minecraft mc = Minecraft.getInstance();
        double halfW = halfH * mc.guiWidth() / mc.guiHeight();
        Vec3 forward = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 up = new Vec3(-Math.sin(yaw) * Math.sin(pitch), Math.cos(pitch), Math.cos(yaw) * Math.sin(pitch));
        Vec3 right = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
        return new NearPlane(forward.scale(near), right.scale(halfW), up.scale(halfH));
    }
}
