/*
 * Shows a paged list of point-exchange items and lets the user open the exchange screen for any
 * row. `loadList` posts page requests of 20 to `/DM_Good/GetIntergralChangeGood` and fills the
 * shared `list`. `SignItemDelegate` reads that same list to render rows below a header inside
 * `ExchangeListAdapter`. The adapter's load-more callback calls `loadList` again, and each
 * response decides whether more pages may be requested. The toolbar's right text opens
 * `ExchangeRecordActivity`.
 */
package com.app.duolaimi.business.sign

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.main.bean.IntegralGood
import com.app.duolaimi.business.main.bean.IntegralGoodListBean
import com.app.duolaimi.utils.DensityUtil
import com.app.duolaimi.utils.getSafeItem
import com.app.duolaimi.utils.routeToExchangeActivity
import com.app.duolaimi.view.AdapterLoader
import com.app.duolaimi.view.ToolBarView
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate
import com.tallalin.baservadapter.listener.OnLoadMoreListener
import com.tallalin.baservadapter.multi.MultiItemClassifyAdapter
import com.lzy.okgo.model.Response

class ExchangeListActivity : BaseActivity()
{

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_exchange_list)


		findViewById<ToolBarView>(R.id.tool_bar).setRightTextClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				var intent = Intent(this@ExchangeListActivity, ExchangeRecordActivity::class.java)
				startActivity(intent)
			}
		})


		adapter = ExchangeListAdapter()

		var recycler_view = findViewById<RecyclerView>(R.id.recycler_view)
		recycler_view.layoutManager = LinearLayoutManager(this)
		recycler_view.adapter = adapter


		var header = layoutInflater.inflate(R.layout.layout_exchange_list_header, recycler_view, false)


		// The header is added before the loader view, so it sits above the item rows in the
		// adapter.
		adapter?.addHeaderView(header)
		adapter?.addLoaderView(AdapterLoader())
		adapter?.setOnLoadMoreListener(object : OnLoadMoreListener {
			override fun onLoadMore() {
				loadList()
			}
		})

		// Load-more stays off until a response delivers a full page, so the loader cannot ask for
		// page 2 before page 1 arrives.
		adapter?.isHasMore(false)

		loadList(true)
	}


	/**
	 * This is created in `onCreate`, and every use goes through `?.`, so calls made before that
	 * point do nothing.
	 */
	private var adapter: ExchangeListAdapter? = null
	private inner class ExchangeListAdapter : MultiItemClassifyAdapter(this@ExchangeListActivity) {
		init {
			addItemClassifyDelegate(SignItemDelegate())
		}
	}

	/**
	 * This list is shared by `loadList`, which fills it, and `SignItemDelegate`, which sizes and
	 * binds rows from it.
	 */
	private val list by lazy { arrayListOf<IntegralGood>() }

	private fun loadList(refresh: Boolean = false)
	{
		// Loading more only makes sense once a full page of 20 items is present
		if (refresh.not() && list.size < 20) return
		var params = HashMap<String, String>()
		// The next page comes from integer division. For example, 40 loaded items gives 40/20+1 =
		// 3.
		params["PageNo"] = (if (refresh) 1 else (list.size/20 + 1)).toString()
		params["PageSize"] = "20"

		NetworkManager.post("/DM_Good/GetIntergralChangeGood", params, object : JsonCallback<BaseBean<IntegralGoodListBean>>() {
			override fun onSuccess(response: BaseBean<IntegralGoodListBean>?) {
				super.onSuccess(response)
				// A refresh clears the old rows only when the response arrives, so they stay
				// visible while the request is pending.
				if (refresh) {
					list.clear()
				}
				else {
					// The loader's success state is reported even when the returned page turns out
					// to be empty.
					adapter?.loadMoreSuccess()
				}
				val data = response?.data
				val mList = data?.list
				if (response != null && data != null && mList != null && mList.isNotEmpty()) {
					list.addAll(mList)

					// A short page marks the end. A page of exactly 20 keeps load-more on, and if
					// the next request comes back empty, the else branch below turns it off.
					if (mList.size < 20) {
						adapter?.isHasMore(false)
					}
					else {
						adapter?.isHasMore(true)
					}

				}
				else {
					adapter?.isHasMore(false)
				}
				// A full refresh is used because a refresh may have replaced every row.
				adapter?.notifyDataSetChanged()

			}

			override fun onError(response: Response<BaseBean<IntegralGoodListBean>>?) {
				super.onError(response)
				// Only load-more failures reach the loader. A failed refresh leaves the list and
				// the loader state as they were.
				if (refresh.not()) {
					adapter?.loadMoreFail()
				}

			}
		})
	}

	/**
	 * The item count is taken straight from `list`, and `needShow` hides this section entirely
	 * while the list is empty.
	 */
	inner class SignItemDelegate : ItemClassifyDelegate() {

		override fun getItemViewLayoutId(): Int {
			return R.layout.item_sign_content_item
		}

		override fun getItemSize(): Int {
			return list.size
		}

		override fun needShow(): Boolean {
			return list.isNotEmpty()
		}

		override fun convert(holder: BaseViewHolder, position: Int) {
			val item = list.getSafeItem(position) ?: return

			val image_view = holder.getView<ImageView>(R.id.image_view)
			val tv_title = holder.getView<TextView>(R.id.tv_title)
			val tv_desc = holder.getView<TextView>(R.id.tv_desc)
			val tv_price = holder.getView<TextView>(R.id.tv_price)
			val tv_integral = holder.getView<TextView>(R.id.tv_integral)
			val tv_exchange = holder.getView<TextView>(R.id.tv_exchange)

			if (image_view != null) {
				Glide.with(image_view).load(item.goodimage).into(image_view)
			}
			if (tv_title != null) {
				tv_title.text = item.goodtitle
			}
			if (tv_desc != null) {
				tv_desc.text = item.goodremark
			}
			if (tv_price != null) {
				// Original price is shown struck through
				tv_price.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
			}
			if (tv_price != null) {
				// The price view is hidden when `goodprice` is null or empty, but its text is
				// still set below with an empty fallback.
				tv_price.isVisible = item.goodprice?.isNotEmpty() == true
			}
			if (tv_price != null) {
				tv_price.text = getString(R.string.string_keyPrice, item.goodprice ?: "")
			}
			if (tv_integral != null) {
				tv_integral.text = item.needintergral
			}
			if (tv_exchange != null) {
				tv_exchange.setOnClickListener(object : View.OnClickListener {
					override fun onClick(v: View?) {
						// `item` is captured at bind time, so the click always routes with the id
						// of the row currently bound to this holder.
						routeToExchangeActivity(item.id)
					}
				})
			}


			holder.getView<View>(R.id.divider)?.visibility = View.GONE
			var layoutParams = holder.convertView.layoutParams as? RecyclerView.LayoutParams

			// Margins are written only when the horizontal ones differ from 15dp. This avoids
			// reassigning layout params on every bind, and the vertical 7.5dp margins are set only
			// on that same pass.
			if (layoutParams?.marginStart != DensityUtil.dp2px(15F)
				|| layoutParams?.marginEnd != DensityUtil.dp2px(15F)) {
				layoutParams?.marginStart = DensityUtil.dp2px(15F)
				layoutParams?.marginEnd = DensityUtil.dp2px(15F)

				layoutParams?.topMargin = DensityUtil.dp2px(7.5F)
				layoutParams?.bottomMargin = DensityUtil.dp2px(7.5F)
				holder.convertView.layoutParams = layoutParams
			}

		}

	}
}
