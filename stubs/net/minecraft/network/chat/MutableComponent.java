// Stand-in for Minecraft's MutableComponent (Minecraft is served by no registry here): a text with
// a style and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(ChatFormatting color) {
        style = style.withColor(color);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    // What a player sees: § formatting codes are drawn, not shown, and a part's click command and
    // hover text are written after it.
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(text.replaceAll("§.", ""));
        if (style.clickEvent() instanceof ClickEvent.RunCommand run) {
            out.append(" {click: ").append(run.command()).append('}');
        }
        if (style.hoverEvent() instanceof HoverEvent.ShowText show) {
            out.append(" {hover: ").append(show.value()).append('}');
        }
        siblings.forEach(out::append);
        return out.toString();
    }
}
