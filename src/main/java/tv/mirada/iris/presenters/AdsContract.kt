package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.model.NetflixCell
import tv.mirada.iris.presenters.model.AdsModel
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.presenters.model.ElementsNodeList

interface AdsContract {

    interface View {
        /** Shows the banners of the loaded component. */
        fun onNodeListLoaded(nodeList: ElementsNodeList)

        fun onNetflixCell(netflixCell: NetflixCell)

        fun isResumed(): Boolean
    }

    interface Presenter : ElementsPresenter<AdsModel> {
        /** Every banner was shown once. */
        fun onAdsFinished()

        /** The banner at [position] is the one shown now. */
        fun onPositionChanged(position: Int)

        /** The banner made from [node] was tapped: its select action runs. */
        fun onBannerClicked(node: ElementsNode)

        /** The component is about to start showing again: the shown banner is not counted anew. */
        fun pauseTracking()
    }

    interface Wireframe {
        fun launchContent(extraInfo: String?)
    }
}
