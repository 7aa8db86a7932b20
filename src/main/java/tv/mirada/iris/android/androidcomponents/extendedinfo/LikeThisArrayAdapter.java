/*
 * Fills grid cells for a list of Content items, one poster cell per item. Each cell is sized from
 * posterWidth and posterHeight, which the owning view sets. A cell shows a parental-block icon, a
 * poster loaded through the image downloader, or the title over a gradient when the content has no
 * image set. The delivery chosen for display is stored on the cell as a view tag.
 */
package tv.mirada.iris.android.androidcomponents.extendedinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.mirada.iris.android.androidcomponents.utility.DeliveryHelper;
import tv.mirada.iris.android.androidinterface.model.Content;
import tv.mirada.iris.android.androidinterface.model.ContentDelivery;
import tv.mirada.iris.android.androidinterface.model.Genre;
import tv.mirada.iris.android.androidinterface.model.Images;
import tv.mirada.iris.android.androidinterface.model.URLImageLocator;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.assembler.UseCaseAssembler;
import tv.mirada.iris.uiframework.core.image.CoilRequestManager;
import tv.mirada.iris.uiframework.core.image.ImageDownloader;
import tv.mirada.iris.uiframework.core.image.ImageHelper;

public class LikeThisArrayAdapter extends ArrayAdapter<Content> {

  /**
   * Cell size in pixels, applied to every row's layout params; the constructor's -1 equals
   * ViewGroup.LayoutParams.MATCH_PARENT, so cells fill their parent until the owner sets real
   * values.
   */
  public int posterWidth;
  public int posterHeight;

  public LikeThisArrayAdapter(Context context, ArrayList<Content> contents) {
    super(context, R.layout.like_this_grid_item, contents);
    this.posterWidth = -1;
    this.posterHeight = -1;
  }

  @Override public final View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView =
          LayoutInflater.from(getContext()).inflate(R.layout.like_this_grid_item, parent, false);
    }

    final Content content = this.getItem(position);
    final ImageView poster = convertView.findViewById(R.id.cachedImageViewPoster);
    final ImageView centralIcon = convertView.findViewById(R.id.central_icon);

    // The chosen delivery is stored on the row under like_this_item_delivery_tag_id and is also
    // passed to the parental check below.
    ContentDelivery delivery = UseCaseAssembler.getSelectDeliveryToBeShownUseCase().findDeliveryToBeShown(content);
    convertView.setTag(R.id.like_this_item_delivery_tag_id, delivery);
    boolean isBlocked = AndroidIrisInterface.parentalControl.checkBlocked(content, delivery).isBlocked();

    TextView tvTitle = convertView.findViewById(R.id.textViewTitle);
    View gradientView = convertView.findViewById(R.id.viewLikethisGradient);
    // Size is reassigned on every call because convertView may be a recycled cell.
    convertView.getLayoutParams().width = posterWidth;
    convertView.getLayoutParams().height = posterHeight;

    // A blocked item shows only the blocked icon; poster, title and gradient are hidden.
    if (isBlocked) {
      centralIcon.setImageResource(R.drawable.parental_blocked_cell);
      centralIcon.setVisibility(View.VISIBLE);
      poster.setVisibility(View.GONE);
      tvTitle.setVisibility(View.GONE);
      gradientView.setVisibility(View.GONE);
    } else {
      poster.setVisibility(View.VISIBLE);
      centralIcon.setVisibility(View.INVISIBLE);
      // Content with an image set gets a poster request; content without one shows its title on
      // the gradient over an emptied poster.
      if (content.images != null) {
        URLImageLocator imageLocator =
            ImageHelper.getImageLocator(content.images, Images.Type.POSTER, this.getContext());

        // With no poster of its own, the genre chain is walked up through parent until a genre has
        // a poster. The title text is set only in this case and when the content has no images;
        // when the content has its own poster, the title and gradient are hidden.
        if (imageLocator == null) {
          Genre genre = content.getGenre();
          while (genre != null && imageLocator == null) {
            imageLocator =
                ImageHelper.getImageLocator(genre.images, Images.Type.POSTER, this.getContext());
            genre = genre.parent;
          }
          tvTitle.setText(DeliveryHelper.getContentTitle(content, this.getContext()));
          tvTitle.setVisibility(View.VISIBLE);
          gradientView.setVisibility(View.VISIBLE);
        } else {
          tvTitle.setVisibility(View.INVISIBLE);
          gradientView.setVisibility(View.INVISIBLE);
        }
        centralIcon.setVisibility(View.INVISIBLE);

        // If neither the content nor any parent genre has a poster, the locator passed here is
        // null; errorRes supplies the not-available drawable on a failed load, and CENTER is
        // requested as the scale type.
        CoilRequestManager builder = ImageDownloader.with(this.getContext());
        builder.locator = imageLocator;
        builder.errorRes = R.drawable.cell_background_not_available;
        builder.scaleType = ImageView.ScaleType.CENTER;
        builder.display(poster);
      } else {
        // Clearing the drawable keeps a recycled cell from showing the previous item's poster.
        poster.setImageDrawable(null);
        tvTitle.setText(DeliveryHelper.getContentTitle(content, this.getContext()));
        tvTitle.setVisibility(View.VISIBLE);
        gradientView.setVisibility(View.VISIBLE);
      }
    }

    return convertView;
  }
}
