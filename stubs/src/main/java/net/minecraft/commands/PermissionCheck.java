// Stand-in for Minecraft's permission check: passes when a permission set reaches the required level.
package net.minecraft.commands;

public record PermissionCheck(int requiredLevel) {
    public boolean check(PermissionSet permissions) {
        return permissions.level() >= requiredLevel;
    }
}
