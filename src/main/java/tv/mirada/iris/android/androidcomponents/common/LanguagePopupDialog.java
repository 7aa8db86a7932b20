/*
 * An AlertDialog builder that shows one radio group of subtitle choices and one of audio-track
 * choices. The constructor inflates the layout and wires each group to a RadioCheckListener with
 * the matching selector callback, tagged 0 for subtitles and 1 for audio. The caller then fills
 * the groups with setSubtitleOptions and setAudioOptions, each creating one radio button per map
 * entry and checking the preselected key. The chosen keys are kept in subtitleSelection and
 * audioSelection.
 */
package tv.mirada.iris.android.androidcomponents.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;
import java.util.Set;

import tv.mirada.iris.android.inspire.izzigo.R;

import unnamed.RadioCheckListener;

public class LanguagePopupDialog extends AlertDialog.Builder {
    public final RadioGroup subtitlesContainer;
    public final RadioGroup audioContainer;
    public final TextView subtitlesTitle;
    /**
     * Starts as "DISABLED", the same value setSubtitleOptions uses for a "-1" preselection.
     */
    public String subtitleSelection = "DISABLED";
    public String audioSelection;

    public LanguagePopupDialog(Context context, FragmentActivity activity, AudioSelector audioSelector, SubtitleSelector subtitleSelector) {
        super(context);
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        View layout = layoutInflater.inflate(R.layout.dialog_language_popup, null);
        subtitlesContainer = layout.findViewById(R.id.radio_subtitles_container);
        audioContainer = layout.findViewById(R.id.radio_audio_container);
        subtitlesTitle = layout.findViewById(R.id.subtitles_title);
        // The last constructor argument tells the shared RadioCheckListener type which of the two
        // groups it serves.
        subtitlesContainer.setOnCheckedChangeListener(new RadioCheckListener(this, subtitleSelector, 0));
        audioContainer.setOnCheckedChangeListener(new RadioCheckListener(this, audioSelector, 1));
        setView(layout);
    }

    public final void setSubtitleOptions(String preselectedOption, Map options) {
        // A preselected option of "-1" means subtitles are disabled and is mapped to "DISABLED".
        String selectedKey = preselectedOption.equals("-1") ? "DISABLED" : preselectedOption;

        // Buttons follow the map's key iteration order, and each call appends to the group without
        // removing buttons added by an earlier call.
        for (String key : (Set<String>) options.keySet()) {
            RadioButton button = new RadioButton(getContext());
            button.setText((CharSequence) options.get(key));
            // The map key is kept as the tag so the selected key can be read back from the checked
            // button; the map value is only the visible label.
            button.setTag(key);
            // A generated id is needed because RadioGroup tracks the checked child by view id.
            button.setId(View.generateViewId());
            subtitlesContainer.addView(button);

            if (key.equals(selectedKey)) {
                button.setChecked(true);
            }
        }
        // Stored even if no key matched, in which case no button is checked but the selection
        // still holds the preselected value.
        subtitleSelection = selectedKey;
    }

    public final void setAudioOptions(String preselectedOption, Map options) {
        for (String key : (Set<String>) options.keySet()) {
            RadioButton button = new RadioButton((getContext()));
            button.setText((CharSequence) options.get(key));
            button.setTag(key);
            button.setId(View.generateViewId());
            audioContainer.addView(button);

            if (key.equals(preselectedOption)) {
                button.setChecked(true);
            }
        }
        // Unlike subtitles, "-1" gets no special mapping here; the preselected value is stored as
        // given.
        audioSelection = preselectedOption;
    }
    public interface SubtitleSelector {
        void onSubtitleSelected(String str);
    }
    public interface AudioSelector {
        void onAudioSelected(String str);
    }
}
