/*
 * Part of the backend stand-in (see BackendServer): the images behind the paths that it hands out
 * (images/... and avatars/...). The platform's artwork can't be had, so each is a plain placeholder
 * made at request time: one solid shape whose colour is set by the kind of image (poster, snapshot,
 * logo, banner, avatar) and varied by the item, so that cells and logos can be told apart. A package's
 * image carries the package's name, as its artwork would: the upgrades' tiles show no other.
 */
package backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class ImageRoutes {

    private ImageRoutes() {
    }

    /** A kind of image: its size and the hue around which its items' colours vary. */
    private enum Kind {
        POSTER(120, 180, 210f), SNAPSHOT(192, 108, 130f), LOGO(96, 96, 35f), BANNER(320, 120, 285f), AVATAR(96, 96, 345f);

        final int width;
        final int height;
        final float hue;

        Kind(int width, int height, float hue) {
            this.width = width;
            this.height = height;
            this.hue = hue;
        }
    }

    static void register(BackendServer server) {
        String path = "images";
        for (int depth = 1; depth <= 6; depth++) {
            path += "/{p" + depth + "}";
            server.route("GET", path, request -> image(server, request.path.replaceFirst("^/+", "")));
        }
        server.route("GET", "avatars/{name}", request -> image(server, request.path.replaceFirst("^/+", "")));
    }

    /**
     * The kind comes from the type folder of a platform image path (images/packages/p1/SNAPSHOT/m/0), else
     * from the folder the stand-in names (channels: logos, snapshots, ads and packages: banners, avatars),
     * else a poster; the item is the path less its type, size and index.
     */
    private static BackendServer.Response image(BackendServer server, String path) throws IOException {
        String[] parts = path.split("/");
        Kind kind = path.startsWith("avatars/") ? Kind.AVATAR : Kind.POSTER;
        String item = path;
        for (int i = 1; i < parts.length; i++) {
            String type = parts[i].equals("BACKGROUND") ? "BANNER" : parts[i];
            if (type.equals("POSTER") || type.equals("SNAPSHOT") || type.equals("LOGO") || type.equals("BANNER")) {
                kind = Kind.valueOf(type);
                item = String.join("/", java.util.Arrays.copyOfRange(parts, 0, i));
                break;
            }
            if (i == 1 && parts.length > 2) {
                kind = switch (parts[1]) {
                    case "channels" -> Kind.LOGO;
                    case "snapshots" -> Kind.SNAPSHOT;
                    case "ads", "packages" -> Kind.BANNER;
                    default -> kind;
                };
            }
        }
        // The item's hash moves the hue up to 40 degrees either way and sets saturation and brightness,
        // dark enough that white text over the image stays readable.
        int hash = item.hashCode() * 0x9E3779B9;
        hash ^= hash >>> 15;
        hash *= 0x85EBCA6B;
        hash ^= hash >>> 13;
        float hue = (kind.hue + (Math.floorMod(hash, 81) - 40)) / 360f;
        float saturation = 0.5f + Math.floorMod(hash >> 8, 30) / 100f;
        float brightness = 0.45f + Math.floorMod(hash >> 16, 25) / 100f;
        JsonObject pack = parts.length > 2 && parts[1].equals("packages") ? Accounts.find(server.data, "packages", "id", parts[2]) : null;
        // A package's image is made four times the size, so that its words stay sharp in a tile.
        int scale = pack != null ? 4 : 1;
        BufferedImage image = new BufferedImage(kind.width * scale, kind.height * scale, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor(hue, saturation, brightness));
        if (kind == Kind.AVATAR) {
            g.fillOval(0, 0, image.getWidth(), image.getHeight());
        } else {
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
        }
        if (pack != null) {
            word(g, kind, image.getWidth(), image.getHeight(), TvData.text(pack, "title"));
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return BackendServer.Response.png(png.toByteArray());
    }

    /**
     * The words in the image's middle, in white, a line each, as large as they fit: in the middle sixth of a
     * snapshot, as an upgrades tile shows less than a fifth of it (its middle), else in three fifths (a
     * package's screen crops its banner to some three quarters). Left out where this machine has no fonts.
     */
    private static void word(Graphics2D g, Kind kind, int width, int height, String text) {
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            String[] lines = text.split(" ");
            int room = kind == Kind.SNAPSHOT ? width / 6 : width * 3 / 5;
            Font font = null;
            FontMetrics metrics = null;
            for (int size = height / (lines.length + 1); size >= 6; size--) {
                font = new Font(Font.SANS_SERIF, Font.BOLD, size);
                metrics = g.getFontMetrics(font);
                int widest = 0;
                for (String line : lines) {
                    widest = Math.max(widest, metrics.stringWidth(line));
                }
                if (widest <= room) break;
            }
            g.setFont(font);
            g.setColor(Color.WHITE);
            int top = (height - metrics.getHeight() * lines.length) / 2 + metrics.getAscent();
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], (width - metrics.stringWidth(lines[i])) / 2, top + i * metrics.getHeight());
            }
        } catch (Throwable noFonts) {
            // the image goes without its words
        }
    }
}
