// Stand-in for Minecraft's MobCategory: the spawn categories with their name and whether their mobs stay.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER("monster", false),
    CREATURE("creature", true),
    AMBIENT("ambient", false),
    AXOLOTLS("axolotls", false),
    UNDERGROUND_WATER_CREATURE("underground_water_creature", false),
    WATER_CREATURE("water_creature", false),
    WATER_AMBIENT("water_ambient", false),
    MISC("misc", true);

    private final String name;
    private final boolean isPersistent;

    MobCategory(String name, boolean isPersistent) {
        this.name = name;
        this.isPersistent = isPersistent;
    }

    public String getName() {
        return name;
    }

    public boolean isPersistent() {
        return isPersistent;
    }
}
