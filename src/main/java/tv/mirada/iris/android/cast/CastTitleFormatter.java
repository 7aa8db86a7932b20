/*
 * Supplies display text for casting: a title for a Channel or a Content, and a subtitle for any
 * object.
 */
package tv.mirada.iris.android.cast;

import tv.mirada.iris.android.androidinterface.model.Channel;
import tv.mirada.iris.android.androidinterface.model.Content;

public interface CastTitleFormatter {
    String formatTitle(Channel channel);

    String formatTitle(Content content);

    String formatSubtitle(Object o);
}
