/*
 * Builds client-side armor models for the mod's clothing items and registers one with NeoForge for
 * each item. register calls extension for each item, and extension constructs a ClothingModel
 * whose constructor calls bake. bake builds an inflated humanoid mesh, splits each arm into a
 * normal-width child and a slim child, and can add extra boxes read from a JSON geometry resource.
 * At render time setupAnim copies the pose of the player's own renderer model. It then shows only
 * the parts that belong to the item's slot and picks the arm child that matches the skin type.
 */
package com.belrezo.hxhmod.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belrezo.hxhmod.registry.ModItems;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

@EventBusSubscriber(modid = "hxhmod", value = Dist.CLIENT)
public final class GonClothingModels {
    /**
     * Cube inflation applied to every part of the base humanoid mesh and to both normal arm boxes;
     * boxes read from JSON geometry get no inflation.
     */
    public static final float FABRIC_OFFSET = 0.27F;

    /**
     * Each registration builds its own ClothingModel, so geometry files are read during this
     * event, and a missing geometry file throws IllegalStateException here.
     */
    @SubscribeEvent
    static void register(RegisterClientExtensionsEvent event) {
        event.registerItem(extension(EquipmentSlot.CHEST), ModItems.GON_JACKET.get());
        event.registerItem(extension(EquipmentSlot.LEGS), ModItems.GON_SHORTS.get());
        event.registerItem(extension(EquipmentSlot.FEET), ModItems.GON_BOOTS.get());
        event.registerItem(extension(EquipmentSlot.CHEST, true), ModItems.KURAPIKA_TUNIC.get());
        event.registerItem(extension(EquipmentSlot.LEGS), ModItems.KURAPIKA_TROUSERS.get());
        event.registerItem(extension(EquipmentSlot.FEET), ModItems.KURAPIKA_SHOES.get());
        event.registerItem(extension(EquipmentSlot.CHEST), ModItems.LEORIO_SUIT_JACKET.get());
        event.registerItem(extension(EquipmentSlot.LEGS), ModItems.LEORIO_TROUSERS.get());
        event.registerItem(extension(EquipmentSlot.FEET), ModItems.LEORIO_SHOES.get());
        event.registerItem(extension(EquipmentSlot.CHEST), ModItems.KILLUA_SHIRT.get());
        event.registerItem(extension(EquipmentSlot.LEGS), ModItems.KILLUA_SHORTS.get());
        event.registerItem(extension(EquipmentSlot.FEET), ModItems.KILLUA_BOOTS.get());
        // The string names a geometry resource, so this item loads
        // /assets/hxhmod/geometry/kuroro_coat.json.
        event.registerItem(extension(EquipmentSlot.CHEST, "kuroro_coat"), ModItems.KURORO_COAT.get());
        event.registerItem(extension(EquipmentSlot.LEGS), ModItems.KURORO_TROUSERS.get());
        event.registerItem(extension(EquipmentSlot.FEET), ModItems.KURORO_BOOTS.get());
        event.registerItem(extension(EquipmentSlot.CHEST, "netero_robe"), ModItems.NETERO_ROBE.get());
        event.registerItem(extension(EquipmentSlot.LEGS, "netero_trousers"), ModItems.NETERO_TROUSERS.get());
        event.registerItem(extension(EquipmentSlot.FEET, "netero_geta"), ModItems.NETERO_GETA.get());
    }

    private static net.neoforged.neoforge.client.extensions.common.IClientItemExtensions extension(EquipmentSlot slot) {
        return extension(slot, false);
    }

    /**
     * true maps to the kurapika_tunic geometry; false maps to null, which means no extra geometry.
     */
    private static net.neoforged.neoforge.client.extensions.common.IClientItemExtensions extension(EquipmentSlot slot,
            boolean tunic) {
        return extension(slot, tunic ? "kurapika_tunic" : null);
    }

    /**
     * The model is created once and captured by the returned extension, so every stack of the item
     * and both humanoid layers share one instance whose pose is rewritten on each setupAnim call.
     */
    private static net.neoforged.neoforge.client.extensions.common.IClientItemExtensions extension(EquipmentSlot slot,
            String extraGeometry) {
        ClothingModel model = new ClothingModel(slot, extraGeometry);
        return new net.neoforged.neoforge.client.extensions.common.IClientItemExtensions() {
            @Override
            public Model<?> getHumanoidArmorModel(ItemStack stack, EquipmentClientInfo.LayerType layer, Model original) {
                // Only the two humanoid layers get the custom model; any other layer keeps the
                // renderer's original model.
                return layer == EquipmentClientInfo.LayerType.HUMANOID
                        || layer == EquipmentClientInfo.LayerType.HUMANOID_LEGGINGS
                                ? model :
                                original;
            }
        };
    }

    /**
     * Reads JSON from the classpath, for example /assets/hxhmod/geometry/netero_robe.json for id
     * netero_robe. A missing resource or an IOException becomes IllegalStateException, and the top
     * level must be a JSON object.
     */
    private static JsonObject clothingGeometry(String id) {
        String path = "/assets/hxhmod/geometry/" + id + ".json";
        try (InputStream stream = GonClothingModels.class.getResourceAsStream(path)) {
            if (stream == null) {
                throw new IllegalStateException("Geometria ausente: " + path);
            }
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Falha ao ler geometria da túnica", e);
        }
    }

    /**
     * A missing field or a short array throws, so every part needs name, uv, origin, size, offset
     * and scale, while rotation is optional.
     */
    private static float floatAt(JsonObject object, String field, int index) {
        return object.getAsJsonArray(field).get(index).getAsFloat();
    }

    /**
     * Parts without a parent field attach to the body.
     */
    private static String parent(JsonObject part) {
        return part.has("parent") ? part.get("parent").getAsString() : "body";
    }

    /**
     * Arm parents give two variants, so a part under left_arm is added once to the normal child
     * and once to the slim child; any other parent gives one empty variant, and the part attaches
     * directly to that parent.
     */
    private static String[] variants(String parent) {
        return parent.endsWith("_arm") ? new String[] { "normal", "slim" } : new String[] { "" };
    }

    private static ModelPart bake(String extraGeometry) {
        CubeDeformation fit = new CubeDeformation(FABRIC_OFFSET);
        // createMesh builds the standard humanoid parts with every cube inflated by FABRIC_OFFSET;
        // the two arm parts are replaced below.
        MeshDefinition mesh = HumanoidModel.createMesh(fit, 0.0F);
        PartDefinition root = mesh.getRoot();
        // Same inflation as fit in y and z, but a larger value in x; configureArm later narrows
        // this box with xScale.
        CubeDeformation slimFit = new CubeDeformation(0.36F, FABRIC_OFFSET, FABRIC_OFFSET);
        for (boolean left : new boolean[] { false, true }) {
            String name = left ? "left_arm" : "right_arm";
            // Each arm becomes an empty pivot at the shoulder offset, (5, 2, 0) on the left and
            // (-5, 2, 0) on the right, with its boxes in the children normal and slim;
            // configureArm relies on both child names existing.
            PartDefinition arm = root.addOrReplaceChild(name, CubeListBuilder.create(),
                    PartPose.offset(left ? 5.0F : -5.0F, 2.0F, 0.0F));
            // A start x of -1 on the left and -3 on the right puts the 4-wide box at x -1 to 3 or
            // -3 to 1 around the pivot.
            float x = left ? -1.0F : -3.0F;
            arm.addOrReplaceChild("normal", CubeListBuilder.create().texOffs(40, 16).mirror(left)
                    .addBox(x, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, fit), PartPose.ZERO);
            arm.addOrReplaceChild("slim", CubeListBuilder.create().texOffs(40, 16).mirror(left)
                    .addBox(x, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, slimFit), PartPose.ZERO);
        }
        JsonObject geometry = extraGeometry != null ? clothingGeometry(extraGeometry) : null;
        if (geometry != null) {
            // First pass: adds every JSON part as a cube under its parent in the unbaked mesh.
            for (JsonElement element : geometry.getAsJsonArray("parts")) {
                JsonObject def = element.getAsJsonObject();
                String parent = parent(def);
                for (String variant : variants(parent)) {
                    // getChild throws if the parent name is not a part of this mesh, such as body,
                    // head, hat, one of the arms or one of the legs.
                    PartDefinition node = root.getChild(parent);
                    if (!variant.isEmpty()) {
                        node = node.getChild(variant);
                    }
                    // uv values are truncated to int for the texture offset. A second part with
                    // the same name under the same parent replaces the earlier one.
                    node.addOrReplaceChild(def.get("name").getAsString(),
                            CubeListBuilder.create().texOffs((int) floatAt(def, "uv", 0), (int) floatAt(def, "uv", 1)).addBox(
                                    floatAt(def, "origin", 0),
                                    floatAt(def, "origin", 1),
                                    floatAt(def, "origin", 2),
                                    floatAt(def, "size", 0),
                                    floatAt(def, "size", 1),
                                    floatAt(def, "size", 2)),
                            def.has("rotation")
                                    ? PartPose.offsetAndRotation(
                                            floatAt(def, "offset", 0),
                                            floatAt(def, "offset", 1),
                                            floatAt(def, "offset", 2),
                                            floatAt(def, "rotation", 0),
                                            floatAt(def, "rotation", 1),
                                            floatAt(def, "rotation", 2))
                                    : PartPose.offset(
                                            floatAt(def, "offset", 0),
                                            floatAt(def, "offset", 1),
                                            floatAt(def, "offset", 2)));
                }
            }
        }
        // All cubes, the JSON ones included, address a 64 by 32 texture.
        ModelPart baked = LayerDefinition.create(mesh, 64, 32).bakeRoot();
        if (geometry != null) {
            // Second pass walks the same parts in the same order to set scale, which is a field of
            // the baked ModelPart rather than of the cube builder.
            for (JsonElement element : geometry.getAsJsonArray("parts")) {
                JsonObject def = element.getAsJsonObject();
                String parent = parent(def);
                for (String variant : variants(parent)) {
                    ModelPart node = baked.getChild(parent);
                    if (!variant.isEmpty()) {
                        node = node.getChild(variant);
                    }
                    ModelPart part = node.getChild(def.get("name").getAsString());
                    part.xScale = floatAt(def, "scale", 0);
                    part.yScale = floatAt(def, "scale", 1);
                    part.zScale = floatAt(def, "scale", 2);
                    // Records the scaled pose as the part's initial pose, so a pose reset returns
                    // to it.
                    part.setInitialPose(part.storePose());
                }
            }
        }
        return baked;
    }

    /**
     * slot decides which parts setupAnim shows; the base class looks parts up by the humanoid
     * names, so the baked root must contain them.
     */
    private static final class ClothingModel extends HumanoidModel<net.minecraft.client.renderer.entity.state.HumanoidRenderState> {
        private final EquipmentSlot slot;

        private ClothingModel(EquipmentSlot slot, String extraGeometry) {
            super(bake(extraGeometry));
            this.slot = slot;
        }

        @Override
        public void setupAnim(net.minecraft.client.renderer.entity.state.HumanoidRenderState state) {
            // super poses the parts from the render state; copyPlayerPose then overwrites that
            // pose where it can, and visibility is set last.
            super.setupAnim(state);
            copyPlayerPose(state);
            head.visible = false;
            hat.visible = false;
            // Chest shows body and arms, legs shows body and legs, and feet shows only the legs;
            // head and hat are always hidden.
            body.visible = slot == EquipmentSlot.CHEST || slot == EquipmentSlot.LEGS;
            rightArm.visible = leftArm.visible = slot == EquipmentSlot.CHEST;
            rightLeg.visible = leftLeg.visible = slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET;
            // Only avatar states carry a skin, so any other state counts as not slim and shows the
            // normal arm.
            boolean slim = state instanceof AvatarRenderState avatar && avatar.skin.model() == PlayerModelType.SLIM;
            configureArm(rightArm, slim, false);
            configureArm(leftArm, slim, true);
        }

        /**
         * Copies only the six main parts; hat is not copied because setupAnim always hides it.
         */
        private void copyPlayerPose(net.minecraft.client.renderer.entity.state.HumanoidRenderState state) {
            if (!(state instanceof AvatarRenderState)) {
                return;
            }
            try {
                net.minecraft.client.renderer.entity.EntityRenderer<?, ? super net.minecraft.client.renderer.entity.state.HumanoidRenderState> renderer =
                        Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(state);
                // Without the check against this model, src.setupAnim would call back into this
                // method without end.
                if (!(renderer instanceof LivingEntityRenderer<?, ?, ?> living)
                        || !(living.getModel() instanceof HumanoidModel<?> player)
                        || player == this) {
                    return;
                }
                @SuppressWarnings("unchecked")
                HumanoidModel<net.minecraft.client.renderer.entity.state.HumanoidRenderState> src =
                        (HumanoidModel<net.minecraft.client.renderer.entity.state.HumanoidRenderState>) player;
                // The player's model is posed for this same state first, so the copied poses match
                // the current frame.
                src.setupAnim(state);
                head.loadPose(src.head.storePose());
                body.loadPose(src.body.storePose());
                rightArm.loadPose(src.rightArm.storePose());
                leftArm.loadPose(src.leftArm.storePose());
                rightLeg.loadPose(src.rightLeg.storePose());
                leftLeg.loadPose(src.leftLeg.storePose());
            } catch (RuntimeException ignored) {
                // If the player's pose can't be copied, the model keeps its own pose.
            }
        }

        /**
         * Runs every frame, and exactly one of the two arm children is visible. The slim child is
         * scaled to 0.75 in x, so its 4-wide box draws 3 wide, and it is shifted 0.25 toward the
         * body: -0.25 on the left arm at +5, +0.25 on the right arm at -5.
         */
        private static void configureArm(ModelPart arm, boolean slim, boolean left) {
            arm.getChild("normal").visible = !slim;
            ModelPart thin = arm.getChild("slim");
            thin.visible = slim;
            thin.xScale = 0.75F;
            thin.x = left ? -0.25F : 0.25F;
        }
    }

    private GonClothingModels() {}
}
