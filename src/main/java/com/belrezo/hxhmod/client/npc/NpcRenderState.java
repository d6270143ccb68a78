/*
 * Living-entity render state carrying a model id, defaulting to morador_colete.
 */
package com.belrezo.hxhmod.client.npc;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class NpcRenderState extends LivingEntityRenderState {
    public String modelId = "morador_colete";
}
