// Stand-in for the host's API (Minecraft/NeoForge): Model, a tree of parts posed from a render state.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public abstract class Model<S> {
    protected final ModelPart root;

    protected Model(ModelPart root) {
        this.root = root;
    }

    /** Starts each frame from the parts' initial poses. */
    public void setupAnim(S state) {
        root.resetPose();
    }
}
