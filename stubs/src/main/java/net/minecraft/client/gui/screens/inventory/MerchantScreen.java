// Stand-in for the host's API (Minecraft/NeoForge): MerchantScreen, the trading screen on the trading player's client.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;

/** Draws the merchant's offers and the player's inventory; closing it (Escape) ends the trade on the server. */
public class MerchantScreen extends Screen {
    private final MerchantMenu menu;

    public MerchantScreen(MerchantMenu menu, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(font, title, 8, 8, 0xFFFFFFFF, false);
        int y = 12;
        for (String line : menu.lines()) graphics.text(font, line, 8, y += 10, 0xFFFFFFFF, false);
        graphics.text(font, "Inventory:", 8, y += 14, 0xFFA0A0A0, false);
        Inventory inv = minecraft.player.getInventory();
        for (int s = 0; s < inv.getContainerSize(); s++) {
            if (!inv.getItem(s).isEmpty()) graphics.text(font, inv.getItem(s).toString(), 8, y += 10, 0xFFFFFFFF, false);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** The server closed the menu (the player walked away): the screen closes too. */
    @Override
    public void tick() {
        if (server().containerMenu != menu) onClose();
    }

    /** Closed on the client: the server closes the menu, unless another one has opened since. */
    @Override
    public void removed() {
        if (server().containerMenu == menu) server().closeContainer();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private ServerPlayer server() {
        return minecraft.player.serverPlayer();
    }
}
