// Stand-in for the host's API (Minecraft/NeoForge): FoodData, a player's hunger (20 = full), saturation and exhaustion.
package net.minecraft.world.food;

import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;

    public int getFoodLevel() { return foodLevel; }

    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }

    /** Each 4 of exhaustion takes a point of saturation, or of food once saturation is gone. */
    public void addExhaustion(float exhaustion) {
        exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F);
        for (; exhaustionLevel >= 4.0F; exhaustionLevel -= 4.0F) {
            if (saturationLevel > 0.0F) saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
    }

    /** Natural regeneration: with 18 food or more a hurt player heals a point each 80 ticks, tiring by 6. */
    public void tick(Player player) {
        if (foodLevel < 18 || player.getHealth() >= player.getMaxHealth() || player.isDeadOrDying()) tickTimer = 0;
        else if (++tickTimer >= 80) {
            player.heal(1.0F);
            addExhaustion(6.0F);
            tickTimer = 0;
        }
    }

    /** Eating: food rises to at most 20, saturation by the food's own but never above the food level. */
    public void eat(FoodProperties food) {
        foodLevel = Math.min(foodLevel + food.nutrition(), 20);
        saturationLevel = Math.min(saturationLevel + food.saturation(), foodLevel);
    }
}
