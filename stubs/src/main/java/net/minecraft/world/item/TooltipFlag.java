// Stand-in for Minecraft's TooltipFlag: whether tooltips show their advanced (F3+H) lines.
package net.minecraft.world.item;

public interface TooltipFlag {
    boolean isAdvanced();

    record Default(boolean advanced) implements TooltipFlag {
        public static final Default NORMAL = new Default(false);

        @Override
        public boolean isAdvanced() {
            return advanced;
        }
    }
}
