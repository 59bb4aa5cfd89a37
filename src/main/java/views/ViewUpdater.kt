package views

import android.view.View

/** Asks its views to lay themselves out again. */
class ViewUpdater(private val views: List<View>) {
    /**
     * Only marks each view for a new layout pass; nothing is measured here.
     */
    fun update() = views.forEach { it.requestLayout() }
}
