// Stand-in for Minecraft's RenderPipelines: the pipeline a draw call asks for (nothing is rendered).
package net.minecraft.client.renderer;

public final class RenderPipelines {
    public record Pipeline() {
    }

    public static final Pipeline GUI_TEXTURED = new Pipeline();
}
