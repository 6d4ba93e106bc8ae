// Stand-in for Minecraft's Player: a named living entity.
package net.minecraft.world.entity.player;

import net.minecraft.commands.PermissionSet;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final String name;
    private PermissionSet permissions = PermissionSet.ALL;

    public Player(EntityType<? extends Player> type, Level level, String name) {
        super(type, level);
        this.name = name;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    /** The host grants a player its permission level (e.g. an operator's). */
    public void setPermissions(PermissionSet permissions) {
        this.permissions = permissions;
    }

    /** A player's name is its profile name. */
    @Override
    public Component getName() {
        return Component.literal(name);
    }
}
