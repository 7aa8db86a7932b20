package tv.mirada.iris.presenters.filter

import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.presenters.model.ElementsNodeList

/**
 * True when the list holds no cell to show (only link or remove nodes, or nothing).
 */
fun ElementsNodeList.isEmptyNodeList(): Boolean = nodes.none { it.cell.type == ElementsCell.Type.CELL }
