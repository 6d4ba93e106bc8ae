// Stand-in for Minecraft's permission set: the permission level a player or command source holds (0 none ... 4 owner).
package net.minecraft.commands;

public record PermissionSet(int level) {
    public static final PermissionSet ALL = new PermissionSet(0);
    public static final PermissionSet OWNER = new PermissionSet(4);
}
