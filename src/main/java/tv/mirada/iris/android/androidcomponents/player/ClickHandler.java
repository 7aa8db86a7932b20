package tv.mirada.iris.android.androidcomponents.player;

import android.view.View;

import tv.mirada.iris.assembler.StartoverPlayerAssembler;

/**
 * A click on a live player button of a LivePlayerUIFragment, chosen by index:
 * 0, go to live returns playback to the live point; 1, start over plays the event from its
 * beginning.
 */
public class ClickHandler implements View.OnClickListener {

    private final LivePlayerUIFragment fragment;
    private final int index;

    public ClickHandler(LivePlayerUIFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        LivePlayerUIContract.Presenter presenter = (LivePlayerUIContract.Presenter) fragment.getPresenter();
        if (presenter == null) {
            return;
        }
        switch (index) {
            case 0:
                presenter.onLiveToggle();
                break;
            case 1:
                presenter.seekToOffset(StartoverPlayerAssembler.startOffset);
                break;
            default:
                throw new IllegalArgumentException("Unknown click " + index);
        }
    }
}
