/*
 * Writes the app's placeholder art for its icon-only buttons to src/main/res/drawable: each image is one
 * solid shape in a colour of its own with the button's word on it. A button with states gets one PNG
 * per state (name_normal, name_pressed, name_disabled), each state in its own colour, and a selector
 * name.xml over them. Nothing is fetched; the word is set in the machine's DejaVu Sans Condensed Bold
 * (java.awt's sans-serif where that is missing). Run by hand from the project's root:
 *
 *     java build/MakePlaceholders.java
 */

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.imageio.ImageIO;

public class MakePlaceholders {

    enum Shape { OVAL, ROUND, LEFT, RIGHT, DOWN }

    static final File OUT = new File("src/main/res/drawable");

    public static void main(String[] args) throws IOException {
        // The toolbars' buttons: pressed is a darker shade.
        pressable("toolbar_icon_voice_search", 0xFF7E57C2, "Voice");
        pressable("toolbar_icon_search", 0xFF1E88E5, "Search");
        pressable("toolbar_icon_remote_control", 0xFF00897B, "Remote");
        pressable("toolbar_icon_settings", 0xFF546E7A, "Settings");
        pressable("toolbar_icon_profile", 0xFFF57C00, "Profile");
        pressable("toolbar_icon_more", 0xFF6D4C41, "More");
        pressable("toolbar_icon_back", 0xFF43A047, "Back");
        pressable("toolbar_icon_menu", 0xFFC2185B, "Menu");
        selector("search_toolbar_icon", "toolbar_icon_back", false);

        // The player's and the remote's controls, and the lists' tool buttons: pressed is darker,
        // disabled a grey of the same hue.
        control("play", Shape.OVAL, 0xFF2E7D32, "Play");
        control("pause", Shape.OVAL, 0xFFF9A825, "Pause");
        control("past_10", Shape.LEFT, 0xFF5E35B1, "Rewind");
        control("future", Shape.RIGHT, 0xFF3949AB, "Forward");
        control("startover", Shape.ROUND, 0xFF00838F, "Restart");
        control("control_previous", Shape.LEFT, 0xFF8E24AA, "Prev");
        control("control_next", Shape.RIGHT, 0xFF1565C0, "Next");
        control("control_info", Shape.OVAL, 0xFF0277BD, "Info");
        control("control_languages", Shape.ROUND, 0xFF558B2F, "Lang");
        control("control_share", Shape.ROUND, 0xFFEF6C00, "Share");
        control("control_more", Shape.ROUND, 0xFF4E342E, "More");
        control("control_go_live", Shape.ROUND, 0xFFD32F2F, "Live");
        control("control_watch_here", Shape.ROUND, 0xFF00695C, "Here");
        control("control_send_to_tv", Shape.ROUND, 0xFF283593, "To TV");
        control("control_reload", Shape.ROUND, 0xFF6A1B9A, "Reload");
        control("control_delete", Shape.ROUND, 0xFFC62828, "Delete");
        control("control_protect", Shape.ROUND, 0xFF2E7D32, "Protect");
        control("control_unprotect", Shape.ROUND, 0xFF9E9D24, "Unprotect");
        image("control_volume", Shape.OVAL, 40, 30, 0xFF455A64, "Vol");

        // The details' rating and wishlist buttons: the set state in a strong colour, the unset one muted;
        // the wishlist button shows its own label beside its art, which carries no word.
        image("ic_rating_like_empty", Shape.ROUND, 44, 24, 0xFF607D8B, "Like");
        image("ic_rating_like_filled", Shape.ROUND, 44, 24, 0xFF43A047, "Liked");
        image("ic_rating_dislike_empty", Shape.ROUND, 44, 24, 0xFF8D6E63, "Dislike");
        image("ic_rating_dislike_filled", Shape.ROUND, 44, 24, 0xFFE53935, "Disliked");
        image("ext_info_icon_wishlist_add", Shape.ROUND, 44, 24, 0xFF78909C, "");
        image("ext_info_icon_wishlist_saved", Shape.ROUND, 44, 24, 0xFF1E88E5, "");

        // The guide's arrows: the time axis' earlier and later periods, the catch-up arrow of a
        // channel and of the grid, and the selectors' drop-down arrow (the selector shows its words).
        image("guide_left_arrow", Shape.LEFT, 40, 20, 0xFF1E88E5, "Earlier");
        image("guide_right_arrow", Shape.RIGHT, 40, 20, 0xFF1E88E5, "Later");
        image("icon_arrow_left_channel", Shape.LEFT, 40, 18, 0xFFFF8F00, "Earlier");
        image("ic_arrow_drop_down_24dp", Shape.DOWN, 24, 24, 0xFFE0E0E0, "");
    }

    static void pressable(String name, int color, String word) throws IOException {
        image(name + "_normal", Shape.ROUND, 48, 30, color, word);
        image(name + "_pressed", Shape.ROUND, 48, 30, shade(color, 0.6f), word);
        selector(name, name, false);
    }

    static void control(String name, Shape shape, int color, String word) throws IOException {
        image(name + "_normal", shape, 44, 32, color, word);
        image(name + "_pressed", shape, 44, 32, shade(color, 0.6f), word);
        image(name + "_disabled", shape, 44, 32, greyed(color), word);
        selector(name, name, true);
    }

    /** name.xml: a selector over base_pressed, base_disabled (when there is one) and base_normal. */
    static void selector(String name, String base, boolean disabled) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<!-- Placeholder art, written by build/MakePlaceholders.java -->\n"
                + "<selector xmlns:android=\"http://schemas.android.com/apk/res/android\">\n"
                + (disabled ? "    <item android:state_enabled=\"false\" android:drawable=\"@drawable/" + base + "_disabled\" />\n" : "")
                + "    <item android:state_pressed=\"true\" android:drawable=\"@drawable/" + base + "_pressed\" />\n"
                + "    <item android:drawable=\"@drawable/" + base + "_normal\" />\n"
                + "</selector>\n";
        Files.write(new File(OUT, name + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    static void image(String name, Shape shape, int w, int h, int color, String word) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(color, true));
        int point = h / 3;
        switch (shape) {
            case OVAL -> g.fillOval(0, 0, w, h);
            case ROUND -> g.fillRoundRect(0, 0, w, h, h / 2, h / 2);
            case LEFT -> g.fillPolygon(new Polygon(new int[] {0, point, w, w, point}, new int[] {h / 2, 0, 0, h, h}, 5));
            case RIGHT -> g.fillPolygon(new Polygon(new int[] {0, w - point, w, w - point, 0}, new int[] {0, 0, h / 2, h, h}, 5));
            case DOWN -> g.fillPolygon(new Polygon(new int[] {w / 6, w * 5 / 6, w / 2}, new int[] {h / 3, h / 3, h * 3 / 4}, 3));
        }
        if (!word.isEmpty()) {
            word(g, shape, w, h, color, word);
        }
        g.dispose();
        ImageIO.write(image, "png", new File(OUT, name + ".png"));
    }

    /** The word, as large as fits inside the shape, in white or near-black, whichever reads better. */
    static void word(Graphics2D g, Shape shape, int w, int h, int color, String word) {
        int point = h / 3;
        int inset = shape == Shape.ROUND ? 3 : shape == Shape.OVAL ? w / 8 : point * 2 / 3;
        int room = w - 2 * inset;
        Font font = null;
        FontMetrics metrics = null;
        for (int size = Math.min(13, h * 2 / 3); size >= 6; size--) {
            font = new Font("DejaVu Sans Condensed", Font.BOLD, size);
            metrics = g.getFontMetrics(font);
            if (metrics.stringWidth(word) <= room) break;
        }
        g.setFont(font);
        g.setColor(luminance(color) > 0.6 ? new Color(0xFF212121, true) : Color.WHITE);
        int x = (w - metrics.stringWidth(word)) / 2 + (shape == Shape.LEFT ? point / 4 : shape == Shape.RIGHT ? -point / 4 : 0);
        int y = (h - metrics.getAscent() - metrics.getDescent()) / 2 + metrics.getAscent();
        g.drawString(word, x, y);
    }

    static int shade(int color, float factor) {
        int r = (int) (((color >> 16) & 0xFF) * factor);
        int g = (int) (((color >> 8) & 0xFF) * factor);
        int b = (int) ((color & 0xFF) * factor);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /** A pale grey of the colour's hue: a quarter of the colour over three quarters of #BDBDBD. */
    static int greyed(int color) {
        int r = (((color >> 16) & 0xFF) + 3 * 0xBD) / 4;
        int g = (((color >> 8) & 0xFF) + 3 * 0xBD) / 4;
        int b = ((color & 0xFF) + 3 * 0xBD) / 4;
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    static double luminance(int color) {
        return (0.299 * ((color >> 16) & 0xFF) + 0.587 * ((color >> 8) & 0xFF) + 0.114 * (color & 0xFF)) / 255;
    }
}
