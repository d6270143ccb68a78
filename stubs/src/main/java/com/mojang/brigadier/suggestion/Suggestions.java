// Stand-in for the host's API (Minecraft/NeoForge): brigadier Suggestions (the suggested texts for the word being typed).
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() {
        return list;
    }
}
