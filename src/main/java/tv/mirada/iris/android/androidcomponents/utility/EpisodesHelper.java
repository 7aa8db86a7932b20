package tv.mirada.iris.android.androidcomponents.utility;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Orders episodes by their titles: numbers in a title compare by value, so "Episode 2" comes
 * before "Episode 10"; the descriptions break ties. Missing texts sort last.
 */
public final class EpisodesHelper {

    private static final Pattern CHUNKS = Pattern.compile("\\d+|\\D+");

    private EpisodesHelper() {
    }

    /**
     * Orders recordings by episode, then by their sort key.
     */
    public static Comparator comparator() {
        return new RecordingEntityComparator();
    }

    public static int compareEpisodes(String title1, String description1, String title2, String description2) {
        final int c = compareTexts(title1, title2);
        return c != 0 ? c : compareTexts(description1, description2);
    }

    private static int compareTexts(String text1, String text2) {
        if (text1 == null && text2 == null) {
            return 0;
        } else if (text1 == null) {
            return 1;
        } else if (text2 == null) {
            return -1;
        }
        Matcher m1 = CHUNKS.matcher(text1);
        Matcher m2 = CHUNKS.matcher(text2);
        while (m1.find() && m2.find()) {
            String chunk1 = m1.group();
            String chunk2 = m2.group();
            int c;
            if (Character.isDigit(chunk1.charAt(0)) && Character.isDigit(chunk2.charAt(0))) {
                c = new java.math.BigInteger(chunk1).compareTo(new java.math.BigInteger(chunk2));
            } else {
                c = chunk1.compareToIgnoreCase(chunk2);
            }
            if (c != 0) {
                return c;
            }
        }
        // When one text is a prefix of the other, the shorter comes first.
        return Integer.compare(text1.length(), text2.length());
    }
}
