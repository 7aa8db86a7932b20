/*
 * Shows a popup-styled dialog listing playback-continuity choices and acts on the one the user
 * taps. The caller must set options, helper and visibilityListener before the view is created:
 * onCreateView fills the list from options and notifies the listener, and onDismiss notifies it
 * again. A tap branches on the element type's ordinal. One case asks helper.delegate to start
 * playback, one resumes through the helper with its stored content and continuity info, and one
 * reports cancellation to the delegate. Each of these three cases then dismisses the dialog.
 */
package tv.mirada.iris.android.androidcomponents.extendedinfo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.List;

import tv.mirada.iris.android.androidcomponents.utility.PlaybackContinuityHelper;
import tv.mirada.iris.android.androidcomponents.utility.UIPopupHelperKt;
import tv.mirada.iris.android.androidinterface.model.Content;
import tv.mirada.iris.android.inspire.izzigo.R;

import unnamed.ResultCallback;

public class PlaybackContinuityOptionsDialogFragment extends AppCompatDialogFragment
    implements AdapterView.OnItemClickListener {

  public static final int DEFAULT_OPTION = 0;

  public ListView optionsList;
  public PlaybackContinuityHelper helper;
  /**
   * Items must be PlaybackContinuityOptionElement instances, because onItemClick casts each
   * clicked item to that type; any other item type fails there with a ClassCastException.
   */
  public List options;
  public OnPlaybackContinuityOptionsDialogVisibilityChanged visibilityListener;

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    final Dialog dialog = super.onCreateDialog(savedInstanceState);
    UIPopupHelperKt.applyPopupStyle(dialog);
    return dialog;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The list inside this layout must use the id editRecordingOptionsList, because it is looked
    // up by that id just below.
    View v = inflater.inflate(R.layout.dialog_edit_recording, container, false);
    getDialog().setCanceledOnTouchOutside(true);
    optionsList = v.findViewById(R.id.editRecordingOptionsList);
    getDialog().setTitle(getResources().getString(R.string.playback_continuity_dialog_title));

    ArrayAdapter adapter
        = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.simple_list_item_1);
    adapter.addAll(options);

    optionsList.setAdapter(adapter);
    optionsList.setOnItemClickListener(this);

    // The listener is called each time the view is built, and it must be non-null or this throws a
    // NullPointerException.
    visibilityListener.onDialogShown();

    return v;
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // Drops the reference to the destroyed list so it is not held after its view is gone.
    optionsList = null;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    // The listener is told before the superclass handles the dismissal.
    visibilityListener.onDialogDismissed();
    super.onDismiss(dialog);
  }

  @Override
  public final void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
    PlaybackContinuityHelper.PlaybackContinuityOptionElement element = (PlaybackContinuityHelper.PlaybackContinuityOptionElement) adapterView
        .getItemAtPosition(position);

    // The branch depends on the constant's position in its enum, so reordering the enum's
    // constants changes which action runs.
    switch (element.type.ordinal()) {
      case 0:
        if (helper.delegate != null) {
          helper.delegate.onPlaybackRequested(true);
        }
        getDialog().dismiss();
        break;
      case 1:
        ResultCallback callback = new ResultCallback(0);
        Content content = helper.content;
        // With no stored content, the callback gets FALSE at once and no resume is attempted.
        if (content == null) {
          callback.invoke(Boolean.FALSE);
        } else {
          helper.resumePlayback(content, helper.continuityInfo, callback);
        }
        getDialog().dismiss();
        break;
      case 2:
        if (helper.delegate != null) {
          helper.delegate.onCancelled();
        }
        getDialog().dismiss();
        break;
      default:
        break;
    }
  }

  public interface OnPlaybackContinuityOptionsDialogVisibilityChanged {

    void onDialogShown();

    void onDialogDismissed();
  }
}
