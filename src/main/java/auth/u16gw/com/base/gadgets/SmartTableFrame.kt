/*
 * Hosts a SmartTable in an inflated frame, styles it once at construction, and offers hooks for
 * setup, data binding, column interception and size changes. Unless a size hook is set, the
 * table's size callback grows the inner container and this frame to the table's height. Each
 * measure widens the table's minimum width. Data goes in whole through upTableData or is appended
 * through addTableData.
 */
package auth.u16gw.com.base.gadgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import auth.u16gw.com.R
import com.bin.david.form.core.SmartTable
import com.bin.david.form.data.format.bg.BaseBackgroundFormat
import com.bin.david.form.data.style.FontStyle
import com.bin.david.form.data.style.LineStyle
import com.bin.david.form.data.table.PageTableData
import com.blankj.utilcode.util.SizeUtils

class SmartTableFrame<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {


    private var mTableInitExtra: ((table: SmartTable<T>) -> Unit)? = null
    private var mViewSizeChange: ((w: Int, h: Int) -> Unit)? = null
    private var mTableSetData: ((table: SmartTable<T>, list: List<T>) -> PageTableData<T>)? = null
    private var mColumnsHandler: SmartTable.ColumnsHandler? = null
    private val mTableLs = mutableListOf<T>()
    private var mTableData: PageTableData<T>? = null
    private val mTable: SmartTable<T>
    private val mTabLay: FrameLayout

    fun setTableInitExtra(mTableInitExtra: ((table: SmartTable<T>) -> Unit)?) {
        this.mTableInitExtra = mTableInitExtra
    }

    fun setViewSizeChange(mViewSizeChange: ((w: Int, h: Int) -> Unit)?) {
        this.mViewSizeChange = mViewSizeChange
    }

    fun setTableSetData(mTableSetData: ((table: SmartTable<T>, list: List<T>) -> PageTableData<T>)?) {
        this.mTableSetData = mTableSetData
    }

    fun setColumnsHandler(mColumnsHandler: SmartTable.ColumnsHandler?) {
        this.mColumnsHandler = mColumnsHandler
    }

    /**
     * Runs after the property initializers, so the hooks are still null here. The inflated layout
     * must supply views with the ids table and mTabLay.
     */
    init {
        inflate(context, R.layout.f_base_smart_table_frame, this)
        mTable = findViewById(R.id.table)
        mTabLay = findViewById(R.id.mTabLay)
        initTable()
    }


    private fun initTable() {
        // Each setting is skipped if config is null. Sizes go through dp and sp conversion, so
        // padding is 5dp and text is 12sp.
        mTable.config?.showTableTitle = false
        mTable.config?.showXSequence = false
        mTable.config?.showYSequence = false
        mTable.config?.columnTitleVerticalPadding = SizeUtils.dp2px(5f)
        mTable.config?.columnTitleHorizontalPadding = SizeUtils.dp2px(5f)
        mTable.config?.verticalPadding = SizeUtils.dp2px(5f)
        mTable.config?.horizontalPadding = SizeUtils.dp2px(5f)
        mTable.config?.columnTitleStyle = FontStyle().setTextSize(SizeUtils.sp2px(12f)).setTextColor(Color.WHITE).setIsBold(true)
        mTable.config?.contentStyle = FontStyle().setTextSize(SizeUtils.sp2px(12f)).setTextColor(Color.WHITE)
        mTable.config?.contentGridStyle = LineStyle(0f, 0)
        mTable.config?.columnTitleGridStyle = LineStyle(0f, 0)
        mTable.config?.columnTitleBackground = BaseBackgroundFormat(Color.TRANSPARENT)

        // The handler is read at call time, so setColumnsHandler may be called after construction.
        mTable.setColumnsHandler { column, s ->
            mColumnsHandler?.onIntercept(column, s)
        }

        mTable.setViewSizeChange { w, h ->
            if (mViewSizeChange != null) {
                mViewSizeChange?.invoke(w, h)
                return@setViewSizeChange
            }
            // Heights only grow. WRAP_CONTENT and MATCH_PARENT are negative, so either is replaced
            // by a pixel height on the first callback. Example: with a 200px container, h=300 and
            // 10dp=30px, both heights become 330, and a later h=300 fails this check.
            if (mTabLay.layoutParams.height < h) {
                val hh = h + SizeUtils.dp2px(10f)
                mTabLay.layoutParams = mTabLay.layoutParams.apply {
                    height = hh
                }
                layoutParams = layoutParams.apply {
                    height = hh
                }
                mTable.notifyDataChanged()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val sizeW = MeasureSpec.getSize(widthMeasureSpec)

        // The minimum only widens. If 1080px is offered and the minimum is 0, it becomes 1080 and
        // the table redraws; later measures at 1080 or less change nothing.
        if ((mTable.config?.minTableWidth ?: 0) < sizeW) {
            mTable.config?.minTableWidth = sizeW
            mTable.notifyDataChanged()
        }
    }

    fun upTableData(mLs: List<T>) {
        // The extra setup hook runs before every full data replacement. addTableData does not run
        // it. A data hook puts the list on the table itself; without one the list is set as is.
        mTableInitExtra?.invoke(mTable)
        mTableData = mTableSetData?.invoke(mTable, mLs)
        // A hook that returns null also falls through to this plain setData.
        if (mTableData == null) mTable.setData(mLs)
    }

    fun addTableData(mLs: List<T>, isFoot: Boolean) {
        mTable.addData(mLs, isFoot)
    }

}
