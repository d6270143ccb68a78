// Stand-in for the host's API (Minecraft/NeoForge): FoodData, a player's hunger (20 = full).
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public int getFoodLevel() { return foodLevel; }

    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
}
