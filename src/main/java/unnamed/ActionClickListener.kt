package unnamed

import android.view.View

import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.presenters.ElementsTemplatePresenter
import tv.mirada.iris.screens.elements.template.TemplateHandheldComponentView
import tv.mirada.iris.uiframework.components.Cell

/**
 * Runs the select action of a cell when it is clicked: a cell of a list reports it with its
 * position to [onActionClick]; the action button of a template selects it on the template's
 * presenter. A cell without an action does nothing.
 */
class ActionClickListener private constructor(
    private val position: Int,
    private val cell: Cell?,
    private val onActionClick: ((View, Int, ElementsSelectAction) -> Unit)?,
    private val template: TemplateHandheldComponentView?,
) : View.OnClickListener {

    constructor(
        position: Int,
        onActionClick: ((View, Int, ElementsSelectAction) -> Unit)?,
        cell: Cell,
    ) : this(position, cell, onActionClick, null)

    constructor(
        template: TemplateHandheldComponentView,
        index: Int,
        cell: Cell?,
    ) : this(index, cell, null, template)

    override fun onClick(view: View) {
        val action = cell?.action ?: return
        if (template != null) {
            (template.getPresenter() as? ElementsTemplatePresenter)?.selectAction(position, action, false)
        } else {
            onActionClick?.invoke(view, position, action)
        }
    }
}
