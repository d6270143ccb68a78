// Stand-in for the host's API (Minecraft/NeoForge): RenderPipeline, a named GPU pipeline (draws nothing here).
package com.mojang.blaze3d.pipeline;

public final class RenderPipeline {
    private final String name;

    public RenderPipeline(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
