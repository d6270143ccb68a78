package com.belrezo.hxhmod.client;

import com.belrezo.hxhmod.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** Client-side cache of the player's party, pushed by the server. */
public final class PartyClient {
    /**
     * Never null: starts as EMPTY and is replaced wholesale by each server sync or by reset.
     */
    private static ModNetwork.PartySync state = ModNetwork.PartySync.EMPTY;

    private PartyClient() {
    }

    public static void receive(ModNetwork.PartySync sync) {
        state = sync;
    }

    public static ModNetwork.PartySync state() {
        return state;
    }

    public static boolean inParty() {
        return !state.members().isEmpty();
    }

    public static boolean iAmLeader() {
        LocalPlayer p = Minecraft.getInstance().player;
        // With no party the local player counts as leader; with no player it is always false.
        return p != null && (!inParty() || state.leader().equals(p.getUUID().toString()));
    }

    /**
     * Compares UUIDs as strings, the same form the server sends in PartySync.
     */
    public static boolean isMember(String uuid) {
        for (ModNetwork.PartyMember m : state.members()) {
            if (m.uuid().equals(uuid)) return true;
        }
        return false;
    }

    /** Forget the cached party on logout so state never leaks between sessions. */
    public static void reset() {
        state = ModNetwork.PartySync.EMPTY;
    }
}
