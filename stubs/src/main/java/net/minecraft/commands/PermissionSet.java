// Stand-in for Minecraft's permission set: the permission level a player or command source holds (0 none ... 4 owner).
package net.minecraft.commands;

public record PermissionSet(int level) {
    public static final PermissionSet ALL = new PermissionSet(0);
    public static final PermissionSet MODERATOR = new PermissionSet(1);
    public static final PermissionSet GAMEMASTER = new PermissionSet(2);
    public static final PermissionSet ADMIN = new PermissionSet(3);
    public static final PermissionSet OWNER = new PermissionSet(4);

    public static PermissionSet ofLevel(int level) {
        return new PermissionSet(Math.clamp(level, 0, 4));
    }
}
