/*
 * Poses and draws a model's quads in the world. Each bone with a pivot gets a local matrix
 * rotating it about that pivot, which is composed with up to four of its ancestors' matrices.
 * Faces are then grouped by texture with hidden bones dropped, and each group becomes one
 * custom-geometry submission. The submitted callback, emit, reads the shared bone and normal maps
 * to move every vertex and rotate every face normal.
 */
package com.belrezo.hxhmod.client.npc;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws a {@link NpcModelData.Model} in the world, as the given pose, submitting
 * its geometry through the {@link SubmitNodeCollector}. Bone matrices are built
 * here from the given rotations and parent chain.
 */
public final class CodexDraw {
    private CodexDraw() {}

    /**
     * Rotation used for bones absent from rot; it is only read, never written.
     */
    private static final Vector3f ZERO = new Vector3f();

    /**
     * Render {@code model}'s bones, grouping faces by texture (one submission
     * each), at the current {@code poseStack} origin. {@code rot}/
     * {@code parent} drive the bone chain.
     */
    public static void submit(PoseStack poseStack, SubmitNodeCollector collector,
                              NpcModelData.Model model,
                              Map<String, Vector3f> rot, Map<String, String> parent,
                              int light, int overlay) {
        // Opaque, nothing hidden, full alpha.
        submit(poseStack, collector, model, rot, parent, light, overlay, false, Set.of(), 255);
    }

    /**
     * As above, optionally translucent, skipping faces of {@code hidden} bones
     * and drawing every vertex with the given {@code alpha}.
     */
    public static void submit(PoseStack poseStack, SubmitNodeCollector collector,
                              NpcModelData.Model model,
                              Map<String, Vector3f> rot, Map<String, String> parent,
                              int light, int overlay, boolean translucent,
                              Set<String> hidden, int alpha) {
        // A model with no faces submits nothing.
        if (model.faces().isEmpty()) return;

        Map<String, Matrix4f> local = new HashMap<>();
        Map<String, Matrix3f> localN = new HashMap<>();
        // Pivots are in model pixels and divided by 16 for block units; translating to the pivot,
        // rotating in Z-Y-X order and translating back turns the bone about that point. The normal
        // matrix holds only the rotation.
        for (var e : model.pivots().entrySet()) {
            float[] p = e.getValue();
            Vector3f r = rot.getOrDefault(e.getKey(), ZERO);
            local.put(e.getKey(), new Matrix4f()
                    .translate(p[0] / 16f, p[1] / 16f, p[2] / 16f)
                    .rotateZYX(r.z, r.y, r.x)
                    .translate(-p[0] / 16f, -p[1] / 16f, -p[2] / 16f));
            localN.put(e.getKey(), new Matrix3f().rotateZYX(r.z, r.y, r.x));
        }
        Map<String, Matrix4f> bones = new HashMap<>();
        Map<String, Matrix3f> normals = new HashMap<>();
        // Each ancestor's matrix is multiplied on the left, so a bone under A under B ends up as B
        // · A · bone. The guard stops the walk after four ancestors, which also ends parent
        // cycles, and it stops early at a parent with no pivot.
        for (String bone : local.keySet()) {
            Matrix4f m = new Matrix4f(local.get(bone));
            Matrix3f n = new Matrix3f(localN.get(bone));
            String p = parent.get(bone);
            int guard = 0;
            while (p != null && local.containsKey(p) && guard++ < 4) {
                m = new Matrix4f(local.get(p)).mul(m);
                n = new Matrix3f(localN.get(p)).mul(n);
                p = parent.get(p);
            }
            bones.put(bone, m);
            normals.put(bone, n);
        }

        // One geometry pass per texture.
        Map<Identifier, List<NpcModelData.Face>> byTexture = new LinkedHashMap<>();
        for (NpcModelData.Face f : model.faces()) {
            // Faces whose bone is in hidden are never submitted.
            if (hidden.contains(f.bone())) continue;
            byTexture.computeIfAbsent(f.texture(), k -> new ArrayList<>()).add(f);
        }
        for (var entry : byTexture.entrySet()) {
            List<NpcModelData.Face> faces = entry.getValue();
            // Translucent: entity-translucent layer; otherwise cutout.
            collector.submitCustomGeometry(poseStack,
                    translucent ? RenderTypes.entityTranslucent(entry.getKey())
                                : RenderTypes.entityCutout(entry.getKey()),
                    (pose, buffer) -> emit(pose, buffer, faces, bones, normals, light, overlay, alpha));
        }
    }

    /**
     * Each face holds four corners as 12 xyz floats in model pixels and 8 uv floats.
     */
    private static void emit(PoseStack.Pose pose, VertexConsumer buffer,
                             List<NpcModelData.Face> faces, Map<String, Matrix4f> bones,
                             Map<String, Matrix3f> normals, int light, int overlay, int alpha) {
        // Identity matrices cover faces whose bone got no matrix; the vectors are scratch space
        // reused across faces.
        Matrix4f identity = new Matrix4f();
        Matrix3f identityN = new Matrix3f();
        Vector3f v = new Vector3f();
        Vector3f origin = new Vector3f();
        Vector3f edge1 = new Vector3f();
        Vector3f edge2 = new Vector3f();
        Vector3f n = new Vector3f();
        for (NpcModelData.Face f : faces) {
            Matrix4f m = bones.getOrDefault(f.bone(), identity);
            Matrix3f mn = normals.getOrDefault(f.bone(), identityN);
            // Face normal from its edges, then rotated with the bone.
            float[] p = f.xyz();
            origin.set(p[0], p[1], p[2]);
            edge1.set(p[3], p[4], p[5]).sub(origin);
            edge2.set(p[6], p[7], p[8]).sub(origin);
            edge1.cross(edge2, n);
            // If the first three corners give a near-zero cross product, such as two equal
            // corners, the normal is retried from corners 0, 2 and 3.
            if (n.lengthSquared() < 1.0e-8f) {
                edge1.set(p[6], p[7], p[8]).sub(origin);
                edge2.set(p[9], p[10], p[11]).sub(origin);
                edge1.cross(edge2, n);
            }
            // A fully degenerate face falls back to (0, -1, 0), which the negation turns into (0,
            // 1, 0). Only the direction matters, so the normal is built in pixel units.
            if (n.lengthSquared() < 1.0e-12f) n.set(0, -1, 0);
            n.normalize().negate(); // outward
            // The bone rotation turns the normal; the pose is applied when setNormal gets the
            // pose.
            mn.transform(n);

            for (int i = 0; i < 4; i++) {
                // Corners are scaled to block units and moved by the bone matrix; addVertex then
                // applies the pose. Colour is white so the texture shows unchanged apart from
                // alpha.
                v.set(p[i * 3] / 16f, p[i * 3 + 1] / 16f, p[i * 3 + 2] / 16f);
                m.transformPosition(v);
                buffer.addVertex(pose, v.x, v.y, v.z)
                        .setColor(255, 255, 255, alpha)
                        .setUv(f.uv()[i * 2], f.uv()[i * 2 + 1])
                        .setOverlay(overlay).setLight(light)
                        .setNormal(pose, n.x, n.y, n.z);
            }
        }
    }
}
