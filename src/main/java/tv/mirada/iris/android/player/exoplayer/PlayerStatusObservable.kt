package tv.mirada.iris.android.player.exoplayer

import java.util.Observable

/**
 * Tells its observers the name of each signal status the player reaches.
 */
class PlayerStatusObservable : Observable() {

    override fun notifyObservers(arg: Any?) {
        setChanged()
        super.notifyObservers(arg)
    }
}
