// Stand-in for Minecraft's RenderPipelines: named pipelines a draw call asks for (nothing is rendered).
package net.minecraft.client.renderer;

public final class RenderPipelines {
    /** A render pipeline, known by name only. */
    public record Pipeline(String name) {
    }

    public static final Pipeline GUI_TEXTURED = new Pipeline("gui_textured");

    private RenderPipelines() {
    }
}
