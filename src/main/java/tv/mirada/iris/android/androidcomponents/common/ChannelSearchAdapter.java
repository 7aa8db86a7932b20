/*
 * Adapter for the channel search dropdown. It keeps the full channel list in channels and the
 * latest matches in results, and shows rows of two kinds: type 0 for one channel, type 1 for a
 * single no-results row. setChannels loads the full list; the Filter matches visible channels
 * against the typed text, and publishResults rebuilds the rows from the matches. getView draws
 * number, name and logo for a channel row, or the warning text for the empty row.
 */
package tv.mirada.iris.android.androidcomponents.common;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import tv.mirada.iris.android.androidinterface.model.Channel;
import tv.mirada.iris.android.androidinterface.model.Images;
import tv.mirada.iris.android.androidinterface.model.URLImageLocator;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.uiframework.core.image.CoilRequestManager;
import tv.mirada.iris.uiframework.core.image.ImageDownloader;
import tv.mirada.iris.uiframework.core.image.ImageHelper;

public class ChannelSearchAdapter extends ArrayAdapter<ChannelSearchAdapter.SearchChannelsResult> {

    /**
     * The full list every filter pass starts from; setChannels replaces it.
     */
    public final ArrayList<Channel> channels = new ArrayList<>();
    /**
     * Matches of the last non-empty query, cleared and refilled by publishResults.
     */
    public final ArrayList<Channel> results = new ArrayList<>();

    /**
     * type 0 carries a non-null channel; type 1 is the no-results row with a null channel.
     */
    public static class SearchChannelsResult {
        public final int type;
        public final Channel channel;

        public SearchChannelsResult(int type, Channel channel) {
            this.type = type;
            this.channel = channel;
        }
    }

    public ChannelSearchAdapter(Context context) {
        // Starts with an empty row list, so nothing shows until setChannels is called.
        super(context, R.layout.searchview_channel_item, new ArrayList<>());
    }

    public final void setChannels(List<Channel> channels) {
        // this.channels is cleared before copying from the argument, so passing this.channels
        // itself would empty it; publishResults passes a copy for that reason.
        this.channels.clear();
        this.channels.addAll(channels);
        clear();
        // An empty list still yields exactly one type-1 row, so the dropdown shows the warning
        // instead of nothing.
        if (channels.isEmpty()) {
            add(new SearchChannelsResult(1, null));
        } else {
            for (Channel channel : channels) {
                add(new SearchChannelsResult(0, channel));
            }
        }
    }

    @NonNull
    @Override
    public final Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();

                // Matches are collected here, inside performFiltering. publishResults rebuilds the
                // rows on the main thread.
                ArrayList<Channel> results = new ArrayList<>();

                // A null or empty query matches nothing here; publishResults restores the full
                // list for that case.
                if (constraint != null && constraint.length() != 0) {
                    String str = constraint.toString();

                    String filterTerm;
                    String[] terms;
                    // The first pass runs only when both Channel.getNumber and
                    // Channel.getSearchTerms return non-null for the input.
                    if ((filterTerm = Channel.getNumber(str)) != null && (terms = Channel.getSearchTerms(str)) != null) {
                        for (Channel channel : channels) {
                            if (channel.isVisible(true)) {
                                var shortname = channel.shortName;
                                var name = channel.name;

                                // A channel matches on a number prefix (plus the search terms, if
                                // any), a shortName prefix, or a name match below, checked in that
                                // order.
                                if (channel.number != null && String.valueOf(channel.number).startsWith(filterTerm) && ((terms.length == 0) || channel.matches(terms))) {
                                    // Each first-pass hit is inserted at index 0, so if channels A
                                    // then B both match, results becomes [B, A], and all of them
                                    // stay ahead of second-pass hits.
                                    results.add(0, channel);
                                } else if ((shortname != null) && (shortname.toUpperCase().startsWith(filterTerm))) {
                                    results.add(0, channel);
                                } else if (name != null) {
                                    // NFD splits accented letters into a base letter plus
                                    // combining marks, and the regex strips the marks, so "TELÉ"
                                    // compares as "TELE".
                                    String upperCaseName = Normalizer
                                            .normalize(name.toUpperCase(), Normalizer.Form.NFD)
                                            .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

                                    // A name starting with the term matches without checking the
                                    // terms; a term found only after a space must also pass
                                    // channel.matches when there are terms.
                                    if (upperCaseName.startsWith(filterTerm) || (upperCaseName.contains(" " + filterTerm) && ((terms.length == 0) || channel.matches(terms)))) {
                                        results.add(0, channel);
                                    }
                                }

                            }
                        }
                    }


                    String upperCaseFilterTerm;
                    String[] termss;

                    // The second pass matches the whole input, upper-cased and NFD-normalized;
                    // upperCaseFilterTerm keeps its combining marks, which are stripped only from
                    // the split terms.
                    upperCaseFilterTerm = str.toUpperCase();

                    upperCaseFilterTerm = Normalizer.normalize(upperCaseFilterTerm, Normalizer.Form.NFD);

                    // An input of only spaces splits into zero terms, which makes the name test
                    // below pass for every visible channel with a name.
                    termss = upperCaseFilterTerm.split(" ");
                    String[] tmpTermss = new String[termss.length];

                    for (int countTermess = 0; countTermess < termss.length; countTermess++) {
                        tmpTermss[countTermess] = Normalizer.normalize(termss[countTermess], Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                    }
                    termss = tmpTermss;

                    // Second-pass hits are appended at the end, and the contains checks keep a
                    // channel already found from being added twice.
                    for (var channel : channels) {
                        if (channel.isVisible(true)) {
                            final String shortName = channel.shortName;
                            final String name = channel.name;
                            if ((shortName != null) && (shortName.toUpperCase().contains(upperCaseFilterTerm)) && !results.contains(channel)) {
                                results.add(channel);
                            } else if (name != null) {
                                String upperCaseName = name.toUpperCase();
                                // Pattern.quote makes regex characters in the input literal, and
                                // \b limits the match to whole-word boundaries.
                                if ((((termss.length == 0) || upperCaseName.contains(upperCaseFilterTerm) || upperCaseName.matches(".*\\b" + Pattern.quote(upperCaseFilterTerm) + "\\b.*")) && !results.contains(channel))) {
                                    results.add(channel);
                                }
                            }
                        }
                    }

                }

                // The matches are handed back, and publishResults turns them into rows.
                oReturn.values = results;
                return oReturn;
            }

            // A picked channel leaves its name in the field (the no-results row leaves it empty).
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                Channel channel = ((SearchChannelsResult) resultValue).channel;
                return channel != null && channel.name != null ? channel.name : "";
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The previous matches are dropped before each publish, whatever the new query.
                ChannelSearchAdapter.this.results.clear();
                if (constraint == null || constraint.length() == 0) {
                    // An empty query restores the full list, passing a copy because setChannels
                    // clears channels before reading its argument.
                    setChannels(new ArrayList<>(channels));
                } else {
                    if (results.values != null) {
                        ChannelSearchAdapter.this.results.addAll((List<Channel>) results.values);
                    }
                    clear();
                    if (!ChannelSearchAdapter.this.results.isEmpty()) {
                        for (Channel channel : ChannelSearchAdapter.this.results) {
                            add(new SearchChannelsResult(0, channel));
                        }
                    } else {
                        // No matches gives the single type-1 row rather than an empty dropdown.
                        add(new SearchChannelsResult(1, null));
                    }
                }
                notifyDataSetChanged();
            }
        };
    }

    @NonNull
    @Override
    public final View getView(int position, @Nullable View oldView, @NonNull ViewGroup parent) {
        final SearchChannelsResult item = getItem(position);

        // Both row kinds share one layout, so a recycled view may come from either kind; each
        // branch below resets every view it uses.
        var convertView = oldView;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.searchview_channel_item, null);
        }

        TextView notAvailable = convertView.findViewById(R.id.textViewNotAvailable);

        if (item.type == 0) {
            notAvailable.setVisibility(View.GONE);
            final Channel channel = item.channel;

            TextView textView1 = convertView.findViewById(R.id.textViewTitle1);
            textView1.setText(channel.getFormattedNumber());

            final TextView title2View = convertView.findViewById(R.id.textViewTitle2);

            var channelName = channel.name;
            if (channelName == null) {
                channelName = "";
            }
            title2View.setText(channelName);

            ImageView imageLogo = convertView.findViewById(R.id.imageViewLogo);

            // The logo locator is picked from the channel's images for this context; the generic
            // logo shows as a placeholder.
            URLImageLocator locLogoImage = ImageHelper.getImageLocator(channel.images, Images.Type.LOGO, getContext());

            imageLogo.setVisibility(View.VISIBLE);

            CoilRequestManager requestManager = ImageDownloader.with(getContext());
            requestManager.locator = locLogoImage;
            requestManager.setPlaceholderRes(R.drawable.generic_channel_logo);
            requestManager.scaleType = ImageView.ScaleType.CENTER_INSIDE;
            requestManager.display(imageLogo);
        } else {
            Resources res = notAvailable.getResources();

            // The warning text and its code are joined with one space.
            notAvailable.setText(res.getText(R.string.iris_warning_search_without_results) + " " + res.getText(R.string.iris_warning_search_without_results_code));

            notAvailable.setVisibility(View.VISIBLE);

            TextView textView1 = convertView.findViewById(R.id.textViewTitle1);
            textView1.setText("");
            final TextView title2View = convertView.findViewById(R.id.textViewTitle2);
            title2View.setText("");

            ImageView imageLogo = convertView.findViewById(R.id.imageViewLogo);
            // INVISIBLE rather than GONE keeps the logo's space in the row.
            imageLogo.setVisibility(View.INVISIBLE);

        }

        return convertView;
    }
}
