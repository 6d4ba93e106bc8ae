// Stand-in for NeoForge's ConfigurationScreen: one button per config of the mod, each opening a section screen that lists the spec's values through the create* hooks.
package net.neoforged.neoforge.client.gui;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

public class ConfigurationScreen extends ConfigurationBaseScreen {
    private static final String LANG_PREFIX = "neoforge.configuration.uitext.";

    @FunctionalInterface
    public interface SectionScreenFactory {
        Screen create(ConfigurationScreen screen, ModConfig.Type type, ModConfig config, Component title);
    }

    protected final ModContainer mod;
    private final SectionScreenFactory sectionScreen;

    public ConfigurationScreen(ModContainer mod, Screen parent, SectionScreenFactory sectionScreen) {
        super(Component.translatable(LANG_PREFIX + "title", mod.getModInfo().getDisplayName()), parent);
        this.mod = mod;
        this.sectionScreen = sectionScreen;
    }

    @Override
    protected void init() {
        int y = 40;
        for (ModConfig config : mod.getConfigs()) {
            String type = config.getType().name().toLowerCase(Locale.ROOT);
            Component title = Component.translatable(LANG_PREFIX + "title." + type, this.title);
            addRenderableWidget(Button.builder(Component.translatable(LANG_PREFIX + type),
                    b -> minecraft.gui.setScreen(sectionScreen.create(this, config.getType(), config, title)))
                    .bounds(width / 2 - 100, y, 200, 20).build());
            y += 24;
        }
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(width / 2 - 100, height - 26, 200, 20).build());
    }

    public static class ConfigurationSectionScreen extends ConfigurationBaseScreen {
        public record Element(@Nullable Component name, @Nullable Component tooltip, @Nullable AbstractWidget widget,
                boolean undoable) {
            public Element(Component name, Component tooltip, AbstractWidget widget) {
                this(name, tooltip, widget, true);
            }
        }

        protected final ModConfig modConfig;
        protected boolean changed;
        private final Map<String, Element> elements = new LinkedHashMap<>();

        public ConfigurationSectionScreen(Screen parent, ModConfig.Type type, ModConfig modConfig, Component title) {
            super(title, parent);
            this.modConfig = modConfig;
        }

        /** The rows shown, by config key; keys whose hook returned null have none. */
        public Map<String, Element> elements() {
            return java.util.Collections.unmodifiableMap(elements);
        }

        @Override
        protected void init() {
            elements.clear();
            for (Map.Entry<String, Object> entry : modConfig.getSpec().getValues().valueMap().entrySet()) {
                // Nested sections are not listed; this stand-in shows flat configs.
                if (entry.getValue() instanceof ModConfigSpec.ConfigValue<?> value) {
                    Element element = createElement(entry.getKey(), value);
                    if (element != null) {
                        elements.put(entry.getKey(), element);
                    }
                }
            }
            // Rows are stacked 24 pixels apart on the screen itself, with no scrolling, unlike
            // NeoForge, which places them in a scrolling options list.
            int y = 32;
            for (Element element : elements.values()) {
                AbstractWidget widget = element.widget();
                if (widget == null) {
                    continue;
                }
                widget.setPosition(width / 2 + 5, y);
                if (widget.getTooltip() == null && element.tooltip() != null) {
                    widget.setTooltip(Tooltip.create(element.tooltip()));
                }
                addRenderableWidget(widget);
                y += 24;
            }
            // Only a Done button is added, where NeoForge's section screen also has undo and reset
            // buttons; the undoable flag of an Element is kept, but nothing here reads it.
            addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                    .bounds(width / 2 - 100, height - 26, 200, 20).build());
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private @Nullable Element createElement(String key, ModConfigSpec.ConfigValue<?> value) {
            ModConfigSpec.ValueSpec spec = value.getSpec();
            if (spec instanceof ModConfigSpec.ListValueSpec listSpec) {
                return createList(key, listSpec, (ModConfigSpec.ConfigValue) value);
            }
            if (value instanceof ModConfigSpec.BooleanValue bool) {
                return createBooleanValue(key, spec, bool::getRaw, v -> {
                    bool.set(v);
                    onChanged(key);
                });
            }
            // The Builder makes only lists, booleans and ints.
            ModConfigSpec.IntValue integer = (ModConfigSpec.IntValue) value;
            return createIntegerValue(key, spec, integer::getRaw, v -> {
                integer.set(v);
                onChanged(key);
            });
        }

        protected String getTranslationKey(String key) {
            return modConfig.getModId() + ".configuration." + key;
        }

        protected MutableComponent getTranslationComponent(String key) {
            return Component.translatable(getTranslationKey(key));
        }

        protected @Nullable String getComment(String key) {
            Object spec = modConfig.getSpec().getSpec().valueMap().get(key);
            return spec instanceof ModConfigSpec.ValueSpec valueSpec ? valueSpec.getComment() : null;
        }

        /** The bold name, then the translated tooltip (or the spec's comment), then the range if given. */
        protected Component getTooltipComponent(String key, ModConfigSpec.@Nullable Range<?> range) {
            String tooltipKey = getTranslationKey(key) + ".tooltip";
            String comment = getComment(key);
            MutableComponent tooltip = Component.empty().append(getTranslationComponent(key).withStyle(ChatFormatting.BOLD));
            if (Language.getInstance().has(tooltipKey) || (comment != null && !comment.isBlank())) {
                tooltip.append(Component.literal("\n\n"))
                        .append(Component.translatableWithFallback(tooltipKey, comment == null ? "" : comment));
            }
            if (range != null) {
                tooltip.append(Component.literal("\n\n"))
                        .append(Component.translatable(LANG_PREFIX + "rangetooltip", range.getMin(), range.getMax()));
            }
            return tooltip;
        }

        /** A value was edited: the config is saved when the screen closes. */
        protected void onChanged(String key) {
            changed = true;
        }

        protected @Nullable Element createBooleanValue(String key, ModConfigSpec.ValueSpec spec, Supplier<Boolean> source,
                Consumer<Boolean> target) {
            Button button = Button.builder(onOff(source.get()), b -> {
                boolean next = !source.get();
                target.accept(next);
                b.setMessage(onOff(next));
            }).build();
            return new Element(getTranslationComponent(key), getTooltipComponent(key, null), button);
        }

        private static Component onOff(boolean on) {
            return on ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF;
        }

        /** A number box: a typed number within the spec's range is written, anything else turns the text red. */
        protected @Nullable Element createIntegerValue(String key, ModConfigSpec.ValueSpec spec, Supplier<Integer> source,
                Consumer<Integer> target) {
            EditBox box = new EditBox(font, 0, 0, Button.DEFAULT_WIDTH, 20, getTranslationComponent(key));
            box.setValue(String.valueOf(source.get()));
            box.setResponder(text -> {
                Integer number;
                try {
                    number = Integer.valueOf(text.trim());
                } catch (NumberFormatException e) {
                    number = null;
                }
                if (number != null && spec.test(number)) {
                    box.setTextColor(EditBox.DEFAULT_TEXT_COLOR);
                    if (!number.equals(source.get())) {
                        target.accept(number);
                    }
                } else {
                    box.setTextColor(0xFFFF5555);
                }
            });
            return new Element(getTranslationComponent(key), getTooltipComponent(key, spec.getRange()), box);
        }

        /** Every list of the mod's config has its own editor (the mod overrides this), so none is written here. */
        protected <T> @Nullable Element createList(String key, ModConfigSpec.ListValueSpec spec,
                ModConfigSpec.ConfigValue<List<T>> list) {
            // NeoForge's default returns a row whose button opens a list editor screen; here it
            // throws, so a config with a list value needs this overridden.
            throw new UnsupportedOperationException("No plain list editor in this stand-in: " + key);
        }

        @Override
        void extractLabels(GuiGraphicsExtractor graphics) {
            for (Element element : elements.values()) {
                if (element.name() != null && element.widget() != null) {
                    graphics.text(font, element.name(), width / 2 - 155, element.widget().getY() + 6, 0xFFFFFFFF);
                }
            }
        }

        /** Back to the parent; edits are saved to the file and the config reloaded, as NeoForge does. */
        @Override
        public void onClose() {
            if (changed) {
                modConfig.getSpec().save();
                if (modConfig.getFullPath() != null) {
                    modConfig.reload();
                }
                changed = false;
            }
            super.onClose();
        }
    }
}
