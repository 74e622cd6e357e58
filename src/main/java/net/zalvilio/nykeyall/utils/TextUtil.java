package net.zalvilio.nykeyall.utils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

/**
 * Fills placeholders and turns "&" codes and "&#rrggbb" hex colours into the codes the game shows.
 */
public class TextUtil {
    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");

    // Plain replacement, no colour: dispatched commands must stay plain text.
    public static String apply(String text, Map<String, String> placeholders) {
        for (Map.Entry<String, String> entry : placeholders.entrySet()) text = text.replace(entry.getKey(), entry.getValue());
        return text;
    }

    public static String color(String text) {
        // Hex first, so its "&#" is gone before the "&" codes are translated.
        Matcher matcher = HEX.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) matcher.appendReplacement(out, ChatColor.of("#" + matcher.group(1)).toString());
        return ChatColor.translateAlternateColorCodes('&', matcher.appendTail(out).toString());
    }

    public static String format(String text, Map<String, String> placeholders) {
        return color(apply(text, placeholders));
    }
}
