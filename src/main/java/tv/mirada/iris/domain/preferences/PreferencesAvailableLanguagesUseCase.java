/*
 * Reads the bundled raw languages resource as UTF-8 text and returns the "id" of each object in
 * its "entries" array, in file order.
 */
package tv.mirada.iris.domain.preferences;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.mirada.iris.android.inspire.izzigo.R;

public class PreferencesAvailableLanguagesUseCase {

    public final Resources resources;

    public PreferencesAvailableLanguagesUseCase(Resources resources) {
        this.resources = resources;
    }

    public final ArrayList<String> loadAvailableLanguages() throws JSONException {

        Resources resources = this.resources;
        Writer writer = new StringWriter();

        // Copies the stream into a StringWriter in chunks of up to 1024 characters;
        // try-with-resources closes the stream even on failure.
        char[] buffer = new char[1024];
        try (InputStream stream = resources.openRawResource(R.raw.languages)) {
            Reader reader = new BufferedReader(
                    new InputStreamReader(stream, StandardCharsets.UTF_8));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // An IOException is only printed, so parsing continues with whatever was read; if
            // nothing was read, the JSONObject constructor throws JSONException.
            e.printStackTrace();
        }

        JSONObject object = new JSONObject(writer.toString());
        // A missing "entries" array or an entry without "id" throws JSONException to the caller.
        JSONArray entriesArray = object.getJSONArray("entries");
        ArrayList<String> entries = new ArrayList<>();

        for (int i = 0; i < entriesArray.length(); i++) {
            JSONObject jsonObject = entriesArray.getJSONObject(i);
            entries.add(jsonObject.getString("id"));
        }
        return entries;
    }
}
