/*
 * Turns a language code into a display name with a capital first letter. QAA, QAD and "###" map to
 * app strings. Other codes use Locale names in the app's own locale, so with locale "en", "es"
 * becomes "Spanish". A null code, or a name that just echoes the code (as Locale does for a code
 * it does not know, such as "xyz"), yields the unknown string.
 */
package tv.mirada.iris.domain;

import android.content.res.Resources;

import java.util.Locale;

import tv.mirada.iris.android.inspire.izzigo.R;

public class LanguagesHelper {
    public static String getLanguageName(String languageCode, Resources resources) {
        if (languageCode != null) {
            Locale defaultLocale = new Locale(resources.getString(R.string.locale));
            String languageName = "";

            if (languageCode.equalsIgnoreCase("QAA")) {
                languageName = resources.getString(R.string.language_original_version);
            } else if (languageCode.equalsIgnoreCase("QAD")) {
                languageName = resources.getString(R.string.language_audio_description);
            } else if (languageCode.equalsIgnoreCase("###")) {
                languageName = resources.getString(R.string.GENERIC_DISABLED);
            } else {
                languageName = new Locale(languageCode).getDisplayName(defaultLocale);
            }

            if (languageName == null || languageName.toLowerCase().equals(languageCode.toLowerCase())) {
                languageName = resources.getString(R.string.string_unknown);
            }
            // Only the first character is upper-cased; the rest of the name keeps its case.
            return languageName.substring(0, 1).toUpperCase() + languageName.substring(1);
        }

        return resources.getString(R.string.string_unknown);
    }
}
