/*
 * Builds and stores image URL locators for an asset from three path parts plus, for each image
 * type, how many images exist in each of four sizes. The counting constructor fills the per-type
 * counts and, through addLocators and addLocator, appends one locator per image index by joining
 * urlBase, imagePath, dir, a type folder and a size folder. getLocator and getTemplateLocator
 * build single URLs the same way when asked. readFrom and write share one binary layout: three
 * strings, then the count map as type name, presence flag and four ints, then the locator list.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import tv.mirada.iris.android.androidinterface.util.SerializerUtils;

import unnamed.ErrorCollector;
import unnamed.TextFormatter;
import unnamed.TextJoiner;

/**
 * Holds the URL parts of the images of an asset and the number of images that exist
 * for each image {@link Type} and {@link Size}.
 */
public class Images implements Serializable {

    /**
     * Image types; getTypeDir maps the poster variants and the snapshot variants onto shared
     * folders and returns null for the types it has no folder for.
     */
    public enum Type {
        POSTER,
        BIG_POSTER,
        JUMBO_POSTER,
        SNAPSHOT,
        REDUCED_SNAPSHOT,
        BIG_SNAPSHOT,
        JUMBO_SNAPSHOT,
        SQUARE,
        BIG_SQUARE,
        CIRCLE,
        BIG_CIRCLE,
        BACKGROUND,
        LOGO,
        NOTIFICATION,
        AD_SLIDER,
        AD_INLINE,
        AD_FULLSCREEN,
        AVATAR;
    }

    /**
     * Sizes in the order S, M, L, XL, which is also the order addLocators walks them and
     * getTemplateLocator lists them.
     */
    public enum Size {
        S,
        M,
        L,
        XL
    }

    /**
     * The three URL prefix parts, always joined as urlBase + imagePath + dir; the counting
     * constructor makes imagePath and dir end with a slash so they join cleanly.
     */
    public String urlBase;
    public String imagePath;
    public String dir;

    /**
     * Per-type image counts. A key mapped to null, which readFrom and write both allow, means the
     * type is listed without counts, and getLocator and getTemplateLocator then return null for
     * it.
     */
    public final EnumMap<Type, ImageCountBySize> imageCountBySizeMap = new EnumMap<Type,ImageCountBySize>(Type.class);
    /**
     * Concrete locators, one per existing image, filled by addLocator or by readFrom.
     */
    public List<URLImageLocator> urlImageLocators;

    public static Images readFrom(DataInputStream is) throws IOException {
        Images ret = new Images();
        ret.urlBase = SerializerUtils.readString(is);
        ret.imagePath = SerializerUtils.readString(is);
        ret.dir = SerializerUtils.readString(is);
        // Number of map entries that follow; each entry overwrites the zero count the no-argument
        // constructor already put there, so types missing from the stream keep zero counts.
        int size = is.readInt();
        for (int i=0; i<size; i++) {
            // Type.valueOf throws IllegalArgumentException for a name this enum doesn't declare,
            // which aborts the whole read.
            Type imageType = Type.valueOf(SerializerUtils.readString(is));
            // Presence flag as written by write: true is followed by the small, medium, large and
            // extra-large counts in that order, false stores null for the type.
            if(is.readBoolean()){
                int small = is.readInt();
                int medium = is.readInt();
                int large = is.readInt();
                int xlarge = is.readInt();
                ImageCountBySize imageCountBySize = new ImageCountBySize(small,medium,large,xlarge);
                ret.imageCountBySizeMap.put(imageType,imageCountBySize);
            }else{
                ret.imageCountBySizeMap.put(imageType,null);
            }
        }
        // read failures of single locators are collected and the first one is rethrown
        ArrayList<IOException> errors = new ArrayList<IOException>(1);
        ret.urlImageLocators = SerializerUtils.readList(is, new ErrorCollector(errors, 0));
        if (errors.size() > 0) {
            throw errors.get(0);
        }
        return ret;
    }

    public Images() {
        // One all-zero instance is shared by every type, so each key starts with no images and the
        // locator lookups return null until a real count replaces it.
        ImageCountBySize empty = new ImageCountBySize(0, 0, 0, 0);
        for (Type type : Type.values()) {
            imageCountBySizeMap.put(type, empty);
        }
        urlImageLocators = new ArrayList<URLImageLocator>();
    }

    public Images(
            final String urlBase,
            final String imagePath,
            final String dir,
            final ImageCountBySize poster,
            final ImageCountBySize snapshot,
            final ImageCountBySize background,
            final ImageCountBySize logo
    ) {
        // Runs the no-argument constructor first so every type has a zero count and the locator
        // list exists before addLocators appends to it.
        this();
        this.urlBase = urlBase;
        // A slash is added only when missing, so "img" and "img/" both become "img/"; a null
        // imagePath or dir throws NullPointerException from endsWith. urlBase, imagePath and dir
        // must be set before any addLocators call because addLocator reads them.
        this.imagePath = TextJoiner.builder(imagePath).append(imagePath.endsWith("/")?"":"/").toString();
        this.dir = TextJoiner.builder(dir).append(dir.endsWith("/")?"":"/").toString();

        // One poster count serves all three poster types and one snapshot count all four snapshot
        // types, since getTypeDir maps each group to the same folder; locators are still added
        // once per group. A null argument leaves those types at zero and adds no locators.
        if (poster != null) {
            imageCountBySizeMap.put(Type.POSTER, poster);
            imageCountBySizeMap.put(Type.BIG_POSTER, poster);
            imageCountBySizeMap.put(Type.JUMBO_POSTER, poster);
            addLocators(poster, "POSTER/");
        }
        if (snapshot != null) {
            imageCountBySizeMap.put(Type.REDUCED_SNAPSHOT, snapshot);
            imageCountBySizeMap.put(Type.SNAPSHOT, snapshot);
            imageCountBySizeMap.put(Type.BIG_SNAPSHOT, snapshot);
            imageCountBySizeMap.put(Type.JUMBO_SNAPSHOT, snapshot);
            addLocators(snapshot, "SNAPSHOT/");
        }
        if (background != null) {
            imageCountBySizeMap.put(Type.BACKGROUND, background);
            addLocators(background, "BACKGROUND/");
        }

        if (logo != null) {
            imageCountBySizeMap.put(Type.LOGO, logo);
            addLocators(logo, "LOGO/");
        }
    }

    /**
     * Appends getSmall() locators under "s/", then the medium ones under "m/", large under "l/"
     * and extra large under "xl/", each numbered from 0. For counts 2, 1, 0, 0 and dir "POSTER/"
     * the new URLs end in POSTER/s/0, POSTER/s/1 and POSTER/m/0.
     */
    public final void addLocators(final ImageCountBySize count, final String dir) {
        for (int i = 0; i < count.getSmall(); i++) {
            addLocator(i, dir, "s/");
        }
        for (int i = 0; i < count.getMedium(); i++) {
            addLocator(i, dir, "m/");
        }
        for (int i = 0; i < count.getLarge(); i++) {
            addLocator(i, dir, "l/");
        }
        for( int i = 0; i < count.getExtraLarge(); i++ ){
            addLocator(i, dir, "xl/");
        }
    }

    public final void addLocator(final int index, final String imageDir, final String sizeDir) {
        // With urlBase "base/", imagePath "img/", dir "42/", imageDir "LOGO/", sizeDir "l/" and
        // index 3 this gives "base/img/42/LOGO/l/3".
        final String url = urlBase + imagePath + dir + imageDir + sizeDir + index;
        urlImageLocators.add(new URLImageLocator(url));
    }

    /**
     * @return Relative path of the first medium size snapshot
     */
    public final String getSampleUrl() {
        // Leaves out urlBase and imagePath and does not check that a medium snapshot exists; with
        // dir "42/" it returns "42/SNAPSHOT/m/0".
        return dir+getTypeDir(Type.SNAPSHOT)+ getSizeDir(Size.M)+"0";
    }

    /**
     * @return Template locator for the given type with the sizes that exist, null otherwise.
     */
    public final URLImageLocator getTemplateLocator(Type type) {
        if (imageCountBySizeMap!=null && type!=null) {
            ImageCountBySize imageCountBySize = imageCountBySizeMap.get(type);
            if (imageCountBySize!=null) {
                // Only sizes with a positive count are collected, in S, M, L, XL order.
                ArrayList<Size> existingSizes = new ArrayList<Size>(4);
                if (imageCountBySize.getSmall()>0) {
                    existingSizes.add(Size.S);
                }
                if (imageCountBySize.getMedium()>0) {
                    existingSizes.add(Size.M);
                }
                if (imageCountBySize.getLarge()>0) {
                    existingSizes.add(Size.L);
                }
                if (imageCountBySize.getExtraLarge()>0) {
                    existingSizes.add(Size.XL);
                }
                if (!existingSizes.isEmpty()) {
                    final String imageDir = getTypeDir(type);
                    // The URL keeps the literal "{image-size}" segment where a concrete locator
                    // has its size folder and always ends in image index 0; a null type, a null
                    // count or no positive size falls through to null.
                    final String url = urlBase + imagePath + dir + imageDir + "{image-size}/0";
                    return new URLImageLocator(url,type,existingSizes.toArray( new Size[0]));
                }
            }
        }
        return null;
    }

    /**
     * @return URL Locator of given image type and size if there is such an asset, null otherwise.
     */
    public final URLImageLocator getLocator(Type type, Size size) {
        ImageCountBySize imageCountBySize = imageCountBySizeMap.get(type);

        // Only image index 0 is addressed, so a positive count for the requested size is enough; a
        // type mapped to null yields null.
        if (imageCountBySize!=null && imageCountBySize.sizeCounts.get(size)>0) {
            String imageDir = getTypeDir(type);
            String sizeDir = getSizeDir(size);
            String url = urlBase + imagePath + dir + imageDir + sizeDir + "0";
            return new URLImageLocator(url);
        }

        return null;
    }

    public static String getTypeDir(Type type) {
        // Switching on a null type throws NullPointerException; the types listed without a return
        // fall through to the null at the end.
        switch (type) {
            case POSTER:
            case BIG_POSTER:
            case JUMBO_POSTER:
                return "POSTER/";
            case SNAPSHOT:
            case REDUCED_SNAPSHOT:
            case BIG_SNAPSHOT:
            case JUMBO_SNAPSHOT:
                return "SNAPSHOT/";
            case BACKGROUND:
                return "BACKGROUND/";
            case LOGO:
                return "LOGO/";
            case SQUARE:
            case BIG_SQUARE:
            case CIRCLE:
            case BIG_CIRCLE:
            case NOTIFICATION:
            case AD_SLIDER:
            case AD_INLINE:
            case AD_FULLSCREEN:
            case AVATAR:
        }

        return null;
    }

    public static String getSizeDir(Size size) {
        // Every Size has a folder here; a null size throws NullPointerException when switched on.
        switch (size) {
            case S:
                return "s/";
            case M:
                return "m/";
            case L:
                return "l/";
            case XL:
                return "xl/";
        }

        return null;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance never equals a plain Images; each
        // field counts as equal when both sides are null or equals() holds.
        if (getClass() != obj.getClass())
            return false;
        final Images other = (Images)obj;
        if (dir == null) {
            if (other.dir != null)
                return false;
        } else if (!dir.equals(other.dir))
            return false;
        if (imageCountBySizeMap == null) {
            if (other.imageCountBySizeMap != null)
                return false;
        } else if (!imageCountBySizeMap.equals(other.imageCountBySizeMap))
            return false;
        if (imagePath == null) {
            if (other.imagePath != null)
                return false;
        } else if (!imagePath.equals(other.imagePath))
            return false;
        if (urlBase == null) {
            if (other.urlBase != null)
                return false;
        } else if (!urlBase.equals(other.urlBase))
            return false;
        if (urlImageLocators == null) {
            if (other.urlImageLocators != null)
                return false;
        } else if (!urlImageLocators.equals(other.urlImageLocators))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the same five fields equals compares, so equal objects get equal hashes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dir == null) ? 0 : dir.hashCode());
        result = prime * result + ((imageCountBySizeMap == null) ? 0 : imageCountBySizeMap.hashCode());
        result = prime * result + ((imagePath == null) ? 0 : imagePath.hashCode());
        result = prime * result + ((urlBase == null) ? 0 : urlBase.hashCode());
        result = prime * result + ((urlImageLocators == null) ? 0 : urlImageLocators.hashCode());
        return result;
    }

    public final void write(DataOutputStream os) throws IOException {
        SerializerUtils.writeString(os,urlBase);
        SerializerUtils.writeString(os,imagePath);
        SerializerUtils.writeString(os,dir);
        // Both constructors put every Type into the map, so all keys are written, in enum
        // declaration order, in the entry format readFrom parses.
        os.writeInt(imageCountBySizeMap.size());
        for (Map.Entry<Type,ImageCountBySize> entry:imageCountBySizeMap.entrySet()) {
           SerializerUtils.writeString(os,entry.getKey().name());
           ImageCountBySize val = entry.getValue();
           if (val==null) {
               os.writeBoolean(false);
           }else{
               os.writeBoolean(true);
               os.writeInt(val.getSmall());
               os.writeInt(val.getMedium());
               os.writeInt(val.getLarge());
               os.writeInt(val.getExtraLarge());
           }
        }
        // all locators are written; the first write failure is rethrown afterwards
        ArrayList<IOException> errors = new ArrayList<IOException>(1);
        if (urlImageLocators == null) {
            // A null list is written as count -1; otherwise the count is followed by each
            // locator's own encoding.
            os.writeInt(-1);
        } else {
            os.writeInt(urlImageLocators.size());
            for (ImageLocator locator : urlImageLocators) {
                try {
                    locator.write(os);
                } catch (IOException e) {
                    errors.add(e);
                }
            }
        }
        if (errors.size() > 0) {
            throw errors.get(0);
        }
    }

    @Override
    public final String toString() {
        return TextFormatter.appendAndClose(new StringBuilder("Images{urlBase='").append(urlBase)
                .append("', imagePath='").append(imagePath)
                .append("', dir='").append(dir)
                .append("', imageCountBySizeMap=").append(imageCountBySizeMap)
                .append(", urlImageLocators="), urlImageLocators, '}');
    }
}
