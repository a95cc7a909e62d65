/*
 * Runs a search screen where typing fetches keyword suggestions from the server and picking a
 * suggestion, pressing Enter or calling goToSearchResultActivity opens the result screen. Three
 * identical SearchFragment pages sit in a ViewPager with a tab strip, and the current page index
 * is passed on with the keyword. The keyWords property is the shared state: the text watcher, the
 * Enter key, suggestion clicks and onNewIntent all write it, while getAssociation, the adapter's
 * highlighting and the history writer read it. The suggestion panel ll_key is shown or hidden by
 * watching the content layout's height.
 */
package com.app.duolaimi.business.search

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.Convert
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.main.bean.SearchBean
import com.app.duolaimi.business.main.bean.SearchItemBean
import com.app.duolaimi.utils.SPUtils
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.utils.hideKeyboard
import com.app.duolaimi.view.BaseViewPagerAdapter
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.multi.CommonAdapter
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity() {
    // Current search term, or null after cancel; stored untrimmed exactly as typed.
    var keyWords: String? = null
    private var pageSelectIndex = 0
    private var associationAdapter: AssociationAdapter? = null
    // Single list instance handed to AssociationAdapter, so responses must clear and refill it in
    // place rather than replace it.
    private val associationList by lazy { ArrayList<SearchItemBean>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        val fragments: MutableList<SearchFragment> = mutableListOf<SearchFragment>()
        val searchFragmentTaoBao: SearchFragment = SearchFragment()
        val searchFragmentJD: SearchFragment = SearchFragment()
        val searchFragmentPDD: SearchFragment = SearchFragment()
        fragments.add(searchFragmentTaoBao)
        fragments.add(searchFragmentJD)
        fragments.add(searchFragmentPDD)
        val titles = arrayListOf<String>("淘宝", "京东", "拼多多")
        ll_content.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Both bottoms must be nonzero to skip the first layout; a shrink of more than 300
                // pixels (e.g. bottom 1800 to 1100) shows the suggestion panel, and a matching
                // growth hides it.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > 300) {
                    ll_key.visibility = View.VISIBLE
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > 300) {
                    ll_key.visibility = View.GONE
                }
            }
        })

        et_search.addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // Every edit, including programmatic setText calls elsewhere, updates keyWords and
                // fires a suggestion request.
                keyWords = s?.toString()
                getAssociation()
            }
        })
        et_search.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only acts when the trimmed text is non-blank, though keyWords keeps the
                // untrimmed text.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event?.action == KeyEvent.ACTION_UP && et_search.text?.trim()?.isNotEmpty() == true) {
                    keyWords = et_search.text?.toString()
                    // Re-setting the text triggers the watcher, so one more suggestion request is
                    // sent.
                    et_search.setText(keyWords)
                    et_search.setSelection(keyWords!!.length)
                    hideKeyboard(this@SearchActivity, et_search)
                    goToSearchResultActivity()
                }
                // Returning false leaves the key event to the view's default handling.
                return false
            }
        })
        view_dismiss.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ll_key.visibility = View.GONE
                hideKeyboard(this@SearchActivity, et_search)
            }
        })

        // Fragment order must match the titles list, since the selected index is sent as
        // "position" to the result screen.
        view_pager.adapter = BaseViewPagerAdapter(supportFragmentManager, fragments, titles)
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                pageSelectIndex = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

        })
        tab_layout.setupWithViewPager(view_pager)

        associationAdapter = AssociationAdapter()
        recycler_key.layoutManager = LinearLayoutManager(this)
        recycler_key.adapter = associationAdapter

        tv_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing keyWords first makes the watcher's resulting getAssociation call return
                // immediately.
                keyWords = null
                et_search.setText("")
                ll_key.visibility = View.GONE
                hideKeyboard(this@SearchActivity, et_search)
                finish()
            }
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only a non-empty "keyword" extra replaces the term; otherwise the screen is left
        // unchanged.
        val keyword = intent?.getStringExtra("keyword")
        if (keyword != null && keyword.length > 0) {
            keyWords = keyword
            et_search.setText(keyWords)
            et_search.setSelection(keyWords!!.length)
            getAssociation()
        }
    }

    // Binds suggestions from associationList, reading keyWords at bind time for highlighting.
    inner class AssociationAdapter : CommonAdapter<SearchItemBean>(this@SearchActivity, R.layout.item_association_key_word, associationList) {
        override fun convert(holder: BaseViewHolder, t: SearchItemBean, position: Int) {
            holder.getView<TextView>(R.id.tv_content)?.apply {
                // Plain first, so a recycled row never keeps an earlier row's text.
                text = t.kw
                if (t.kw != null && t.kw!!.length > 0) {
                    if (keyWords != null && keyWords!!.length > 0) {
                        val spannableString = SpannableString(t.kw)
                        // The span covers characters from the keyword's length to the end, not
                        // from the match position: for kw "phone case" and keyword "phone" it
                        // colors indices 5 to 10.
                        if (t.kw!!.indexOf(keyWords!!) != -1) {
                            val colorSpan = ForegroundColorSpan(ContextCompat.getColor(this@SearchActivity, R.color.textMainColor))
                            spannableString.setSpan(colorSpan, keyWords!!.length, t.kw!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                        }
                        text = spannableString
                    }
                }
            }
            holder.getView<View>(R.id.item_res)?.apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Tapping a suggestion makes it the term, and setText again triggers a
                        // suggestion request before navigation.
                        keyWords = t.kw
                        et_search.setText(keyWords)
                        et_search.setSelection(keyWords!!.length)
                        hideKeyboard(this@SearchActivity, et_search)
                        goToSearchResultActivity()
                    }
                })
            }
        }
    }

    //获取关键词
    private fun getAssociation() {
        // Empty or null terms send no request, so the last suggestions stay visible.
        if (keyWords == null || keyWords!!.length <= 0) return
        val httpParams = hashMapOf<String, String>()
        httpParams["keyWords"] = keyWords ?: ""
        httpParams["type"] = "1"
        NetworkManager.post("/DM_Good/SearchSuggestion", httpParams, object : JsonCallback<BaseBean<SearchBean>>() {
            override fun onSuccess(t: BaseBean<SearchBean>?) {
                super.onSuccess(t)
                // An answer for an earlier keyword that comes late is dropped.
                if (httpParams["keyWords"] != keyWords) return
                // A successful response always clears the list first, so an empty result removes
                // stale suggestions.
                associationList.clear()
                if (t?.data?.list != null && t.data!!.list!!.size > 0) associationList.addAll(t.data!!.list!!)
                associationAdapter?.notifyDataSetChanged()
            }

            // Errors are ignored and the previous suggestions remain.
            override fun onError(response: Response<BaseBean<SearchBean>>?) {
            }
        })
    }

    // A non-empty word overrides keyWords; otherwise the current keyWords is searched.
    fun goToSearchResultActivity(word: String? = null) {
        if (word != null && word.length > 0) {
            keyWords = word
            et_search.setText(keyWords)
            et_search.setSelection(word.length)
        }
        var cacheList: MutableList<String>
        val cacheWords = SPUtils.getHistoryWords()
        // History is a JSON array of strings kept by SPUtils; a missing or empty value starts an
        // empty list.
        if (cacheWords == null || cacheWords.length <= 0) {
            cacheList = arrayListOf()
        } else {
            val type = object : TypeToken<List<String>>() {}.type
            cacheList = Convert.fromJson(cacheWords, type)
        }
        if (!(keyWords == null || keyWords!!.length <= 0)) {
            // Terms already in the history are not moved or re-saved; new ones are appended at the
            // end and the whole list is written back.
            val index = cacheList.indexOf(keyWords!!)
            if (index == -1) {
                cacheList.add(keyWords!!)
                val json = Convert.toJson(cacheList)
                SPUtils.setHistoryWords(json)
            }
        }
        val intent = Intent(this, SearchResultActivity::class.java)
        // Sent as a string, e.g. "1" for the second tab; keyword falls back to an empty string
        // when null.
        intent.putExtra("position", view_pager.currentItem.toString())
        intent.putExtra("keyword", keyWords ?: "")
        startActivity(intent)
    }
}
