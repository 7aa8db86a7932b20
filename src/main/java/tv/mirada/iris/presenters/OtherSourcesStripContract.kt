package tv.mirada.iris.presenters

import tv.mirada.iris.presenters.model.StripModel

interface OtherSourcesStripContract {

    interface View : SimpleStripContract.View {
        /** Whether the partner app's titles may be shown in the strip. */
        fun canShowNetflix(): Boolean
    }

    interface Presenter : SimpleStripContract.Presenter {
        fun setModel(stripModel: StripModel)
    }
}
