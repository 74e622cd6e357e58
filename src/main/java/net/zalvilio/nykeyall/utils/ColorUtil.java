/*
 * Thin wrapper that returns whatever TextUtil.color gives for the same text.
 */
package net.zalvilio.nykeyall.utils;

public class ColorUtil {
    public static String color(String text) {
        return TextUtil.color(text);
    }
}
