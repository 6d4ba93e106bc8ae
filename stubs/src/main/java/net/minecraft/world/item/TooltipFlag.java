// Stand-in for Minecraft's TooltipFlag: whether tooltips show their advanced (F3+H) lines.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = Default.NORMAL;
    TooltipFlag ADVANCED = Default.ADVANCED;

    boolean isAdvanced();

    record Default(boolean advanced) implements TooltipFlag {
        public static final Default NORMAL = new Default(false);
        public static final Default ADVANCED = new Default(true);

        @Override
        public boolean isAdvanced() {
            return advanced;
        }
    }
}
