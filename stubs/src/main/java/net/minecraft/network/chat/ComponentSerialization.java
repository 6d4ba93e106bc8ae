// Stand-in for Minecraft's ComponentSerialization: the stream codec that sends a component (contents, style, siblings).
package net.minecraft.network.chat;

import io.netty.buffer.ByteBuf;

import java.net.URI;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.codec.StreamCodec;

import org.jspecify.annotations.Nullable;

public final class ComponentSerialization {
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private static final int MAX_LENGTH = Integer.MAX_VALUE;

    private static void write(ByteBuf buffer, Component component) {
        MutableComponent mutable = component instanceof MutableComponent m ? m : Component.literal(component.getString());
        if (mutable.text() != null) {
            buffer.writeByte(0);
            writeString(buffer, mutable.text());
        } else {
            buffer.writeByte(1);
            writeString(buffer, mutable.key());
            writeNullableString(buffer, mutable.fallback());
            VarInt.write(buffer, mutable.args().length);
            for (Object arg : mutable.args()) {
                writeArg(buffer, arg);
            }
        }
        writeStyle(buffer, component.getStyle());
        List<Component> siblings = component.getSiblings();
        VarInt.write(buffer, siblings.size());
        for (Component sibling : siblings) {
            write(buffer, sibling);
        }
    }

    private static MutableComponent read(ByteBuf buffer) {
        MutableComponent component;
        if (buffer.readByte() == 0) {
            component = Component.literal(readString(buffer));
        } else {
            String key = readString(buffer);
            String fallback = readNullableString(buffer);
            Object[] args = new Object[VarInt.read(buffer)];
            for (int i = 0; i < args.length; i++) {
                args[i] = readArg(buffer);
            }
            component = Component.translatableWithFallback(key, fallback, args);
        }
        component.setStyle(readStyle(buffer));
        int siblings = VarInt.read(buffer);
        for (int i = 0; i < siblings; i++) {
            component.append(read(buffer));
        }
        return component;
    }

    /** A component argument is sent as a component, any other as its text. */
    private static void writeArg(ByteBuf buffer, @Nullable Object arg) {
        if (arg instanceof Component component) {
            buffer.writeByte(0);
            write(buffer, component);
        } else {
            buffer.writeByte(1);
            writeString(buffer, String.valueOf(arg));
        }
    }

    private static Object readArg(ByteBuf buffer) {
        return buffer.readByte() == 0 ? read(buffer) : readString(buffer);
    }

    private static void writeStyle(ByteBuf buffer, Style style) {
        writeNullableString(buffer, style.getColor() == null ? null : style.getColor().serialize());
        for (Boolean flag : style.flags()) {
            buffer.writeByte(flag == null ? 0 : flag ? 2 : 1);
        }
        ClickEvent click = style.getClickEvent();
        if (click instanceof ClickEvent.RunCommand run) {
            buffer.writeByte(1);
            writeString(buffer, run.command());
        } else if (click instanceof ClickEvent.SuggestCommand suggest) {
            buffer.writeByte(2);
            writeString(buffer, suggest.command());
        } else if (click instanceof ClickEvent.OpenUrl url) {
            buffer.writeByte(3);
            writeString(buffer, url.uri().toString());
        } else {
            buffer.writeByte(0);
        }
        if (style.getHoverEvent() instanceof HoverEvent.ShowText show) {
            buffer.writeByte(1);
            write(buffer, show.value());
        } else {
            buffer.writeByte(0);
        }
    }

    private static Style readStyle(ByteBuf buffer) {
        String color = readNullableString(buffer);
        Boolean[] flags = new Boolean[5];
        for (int i = 0; i < flags.length; i++) {
            byte flag = buffer.readByte();
            flags[i] = flag == 0 ? null : flag == 2;
        }
        ClickEvent click = switch (buffer.readByte()) {
            case 1 -> new ClickEvent.RunCommand(readString(buffer));
            case 2 -> new ClickEvent.SuggestCommand(readString(buffer));
            case 3 -> new ClickEvent.OpenUrl(URI.create(readString(buffer)));
            default -> null;
        };
        HoverEvent hover = buffer.readByte() == 1 ? new HoverEvent.ShowText(read(buffer)) : null;
        TextColor textColor = color == null ? null : TextColor.parseColor(color).getOrThrow();
        return Style.of(textColor, flags[0], flags[1], flags[2], flags[3], flags[4], click, hover);
    }

    private static void writeString(ByteBuf buffer, String text) {
        Utf8String.write(buffer, text, MAX_LENGTH);
    }

    private static String readString(ByteBuf buffer) {
        return Utf8String.read(buffer, MAX_LENGTH);
    }

    private static void writeNullableString(ByteBuf buffer, @Nullable String text) {
        buffer.writeBoolean(text != null);
        if (text != null) {
            writeString(buffer, text);
        }
    }

    private static @Nullable String readNullableString(ByteBuf buffer) {
        return buffer.readBoolean() ? readString(buffer) : null;
    }
}
