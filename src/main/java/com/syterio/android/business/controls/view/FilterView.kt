/*
 * Filter popup that inflates a list of ModelDialog text rows into this LinearLayout. The adapter
 * shares the entities list, which loadDate refills in place along with storing the click listener.
 * A row tap records its position, redraws the rows so that one is highlighted, passes the entry to
 * the listener and hides the control. Tapping the outside area only hides the control. show and
 * hide toggle the same visibility.
 */
package com.syterio.android.business.controls.view

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syterio.android.business.R
import com.syterio.android.business.controls.recycler.DividerDecoration
import com.syterio.android.business.network.model.ModelDialog

import skin.support.content.res.SkinCompatResources

/**
 * 过滤控件
 */
class FilterView : LinearLayout {
    /**
     * The adapter is built over this exact list instance, so contents must be replaced in place
     * rather than by assigning a new list.
     */
    var entities: ArrayList<ModelDialog> = ArrayList()
    lateinit var adapter: BaseQuickAdapter<ModelDialog, BaseViewHolder>
    lateinit var onItemClickListener: OnItemClickListener
    lateinit var baseView: View

    /**
     * Starts at 0, so the first row is highlighted before any tap; tapping row 2 makes row 2 bold
     * and row 0 normal.
     */
    var lastPosition = 0

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        // Inflating with this as root and attaching returns this FilterView itself, so every
        // visibility change on baseView hides or shows the whole control.
        baseView = LayoutInflater.from(context).inflate(R.layout.layout_filter_view, this)
        val recycler: RecyclerView = baseView.findViewById(R.id.recycler)

        //recycler
        adapter = object : BaseQuickAdapter<ModelDialog, BaseViewHolder>(R.layout.item_filter, entities) {
            override fun convert(helper: BaseViewHolder, item: ModelDialog) {
                helper.setText(R.id.txt, item.txt)
                val txt = helper.getView<TextView>(R.id.txt)
                if (helper.adapterPosition == lastPosition) {
                    txt.setTextColor(SkinCompatResources.getColor(context, R.color.color_common_title))
                    txt.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                } else {
                    txt.setTextColor(SkinCompatResources.getColor(context, R.color.color_black))
                    txt.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                }
            }
        }
        adapter.setOnItemClickListener { adapter, view, position ->
                lastPosition = position
                adapter.notifyDataSetChanged()
                // The lateinit listener is only assigned in loadDate, so loadDate must run before
                // any row can be tapped.
                onItemClickListener.onItemClick(entities[position])
                baseView.visibility = GONE
            }

        recycler.addItemDecoration(DividerDecoration(context, HORIZONTAL, 1, resources.getColor(R.color.color_line)))
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        recycler.setHasFixedSize(true)

        // Closes without a selection; lastPosition and the listener are left untouched.
        baseView.findViewById<View>(R.id.viewOther).setOnClickListener { baseView.visibility = GONE }
    }

    fun loadDate(entities: ArrayList<ModelDialog>, onItemClickListener: OnItemClickListener) {
        // The adapter keeps its reference because the list is cleared and refilled, while
        // lastPosition is not reset and still highlights the same index in the new data.
        this.entities.clear()
        this.entities.addAll(entities)
        this.onItemClickListener = onItemClickListener
        adapter.notifyDataSetChanged()
    }

    fun show() {
        baseView.visibility = VISIBLE
    }

    fun hide() {
        baseView.visibility = GONE
    }


    /**
     * True before loadDate runs or after loading an empty list.
     */
    val isEmpty: Boolean
        get() = entities.size == 0


    interface OnItemClickListener {
        fun onItemClick(model: ModelDialog)
    }
}
