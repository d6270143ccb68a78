// Stand-in for the host's API (Minecraft/NeoForge): HumanoidModel, head, body, arms and legs posed from the state.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;

public class HumanoidModel<S extends HumanoidRenderState> extends EntityModel<S> {
    public final ModelPart head, hat, body, rightArm, leftArm, rightLeg, leftLeg;

    public HumanoidModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        hat = head.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    /** Boxes in pixels: head 8x8x8, body 8x12x4, arms and legs 4x12x4. */
    public static MeshDefinition createMesh(CubeDeformation grow, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create().addBox(-4F, -8F, -4F, 8F, 8F, 8F, grow), PartPose.offset(0F, yOffset, 0F));
        // The hat box grows by the same amount as the head here, while the game's hat grows half a
        // pixel further.
        head.addOrReplaceChild("hat", CubeListBuilder.create().addBox(-4F, -8F, -4F, 8F, 8F, 8F, grow), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create().addBox(-4F, 0F, -2F, 8F, 12F, 4F, grow),
                PartPose.offset(0F, yOffset, 0F));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().addBox(-3F, -2F, -2F, 4F, 12F, 4F, grow),
                PartPose.offset(-5F, 2F + yOffset, 0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().addBox(-1F, -2F, -2F, 4F, 12F, 4F, grow),
                PartPose.offset(5F, 2F + yOffset, 0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().addBox(-2F, 0F, -2F, 4F, 12F, 4F, grow),
                PartPose.offset(-1.9F, 12F + yOffset, 0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().addBox(-2F, 0F, -2F, 4F, 12F, 4F, grow),
                PartPose.offset(1.9F, 12F + yOffset, 0F));
        return mesh;
    }

    /** Head look, a walk swing, a seated pose for passengers and a lean when crouching. */
    @Override
    public void setupAnim(S state) {
        // Only the head, walk, passenger and crouch poses are set here; the game's model also
        // poses held items, attacks, swimming and the idle arm bob, and when crouching it also
        // moves parts down and forward.
        super.setupAnim(state);
        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        head.xRot = state.xRot * Mth.DEG_TO_RAD;
        float swing = Mth.cos(state.walkAnimationPos * 0.6662F) * Math.min(1F, state.walkAnimationSpeed);
        rightArm.xRot = swing;
        leftArm.xRot = -swing;
        rightLeg.xRot = -1.4F * swing;
        leftLeg.xRot = 1.4F * swing;
        if (state.isPassenger) {
            rightArm.xRot -= 0.6F;
            leftArm.xRot -= 0.6F;
            rightLeg.xRot = leftLeg.xRot = -1.4F;
            rightLeg.yRot = 0.3F;
            leftLeg.yRot = -0.3F;
        }
        if (state.isCrouching) {
            body.xRot = 0.5F;
            rightArm.xRot += 0.4F;
            leftArm.xRot += 0.4F;
        }
    }
}
