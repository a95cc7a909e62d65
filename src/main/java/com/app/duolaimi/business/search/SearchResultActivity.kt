/*
 * Shows search results for one keyword across three platform tabs, each a SearchResultFragment in
 * a ViewPager, plus a suggestion panel shown while the keyboard is up. Typing updates keyWords and
 * asks the server for suggestions. Pressing search or tapping a suggestion pushes keyWords into
 * every fragment and reloads them through resetKeyWord. The keyword and the starting tab come from
 * the launching intent's "keyword" and "position" extras.
 */
package com.app.duolaimi.business.search

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.main.bean.SearchBean
import com.app.duolaimi.business.main.bean.SearchItemBean
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.utils.hideKeyboard
import com.app.duolaimi.view.BaseViewPagerAdapter
import com.app.duolaimi.view.CustomTabLayout
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.multi.CommonAdapter
import com.lzy.okgo.model.Response

/**
 * 修改关键词一定要刷新搜索结果
 * refreshKeyWord fragment.initData
 */
class SearchResultActivity : BaseActivity(){

    /**
     * Holds the tab fragments in the same order as the titles, so index 0 matches the first title
     * and setItem's position indexes both.
     */
    private val fragments by lazy { ArrayList<SearchResultFragment>() }
    /**
     * Current search text, shared by the text watcher, the suggestion highlighter and
     * resetKeyWord; when it is null or empty, no suggestions are fetched and no reload happens.
     */
    var keyWords:String? = null
    /**
     * Backing list handed to AssociationAdapter by reference, so getAssociation only refills it
     * and calls notify.
     */
    private val associationList by lazy { ArrayList<SearchItemBean>() }
    private var associationAdapter:AssociationAdapter?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)
        val platformIndex = intent.getStringExtra("position")
        keyWords = intent.getStringExtra("keyword")
        findViewById<EditText>(R.id.et_search).setText(keyWords)
        if(keyWords?.isNotEmpty() == true){
            findViewById<EditText>(R.id.et_search).setSelection(keyWords!!.length)
        }
        // Each fragment gets the initial keyword and a platform code before it is given to the
        // pager adapter.
        fragments.add(SearchResultFragment().apply { keyWord = keyWords ; platformType = "Platform_TB"})
        fragments.add(SearchResultFragment().apply { keyWord = keyWords ; platformType = "Platform_JD"})
        fragments.add(SearchResultFragment().apply { keyWord = keyWords ; platformType = "Platform_PDD"})
        val titles = mutableListOf<String>().apply {
            add("淘宝")
            add("京东")
            add("拼多多")
        }
        findViewById<ViewPager>(R.id.view_pager).adapter = BaseViewPagerAdapter(supportFragmentManager,fragments,titles)
        findViewById<CustomTabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
        setItem(platformIndex)

        // Show the suggestion panel when the keyboard opens and hide it when it closes
        findViewById<LinearLayout>(R.id.ll_content).addOnLayoutChangeListener(object :View.OnLayoutChangeListener{

            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                when{
                    // A shrink of the bottom edge by more than 300, e.g.
                    // from 1800 to 1000, means the content was pushed up, so the suggestion panel
                    // is shown.
                    oldBottom != 0 && bottom != 0 && oldBottom - bottom > 300 -> {
                        findViewById<LinearLayout>(R.id.ll_key).visibility = View.VISIBLE
                    }
                    // Growth of more than 300 hides the panel; zero values from the first layout
                    // pass match neither branch.
                    oldBottom != 0 && bottom != 0 && bottom - oldBottom > 300 -> {
                        findViewById<LinearLayout>(R.id.ll_key).visibility = View.GONE
                    }
                }
            }
        })

        findViewById<View>(R.id.view_dismiss_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_key).visibility = View.GONE
            hideKeyboard(this,findViewById<EditText>(R.id.et_search))
        }
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // Every keystroke, including programmatic setText calls, replaces keyWords and
                // starts a new suggestion request.
                keyWords = s?.toString()
                getAssociation()
            }
        })
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            // Reloads all tabs with the typed text before closing the panel and the keyboard.
            resetKeyWord()
            findViewById<LinearLayout>(R.id.ll_key).visibility = View.GONE
            hideKeyboard(this,findViewById<EditText>(R.id.et_search))
        }

        associationAdapter = AssociationAdapter()
        findViewById<RecyclerView>(R.id.recycler_key_result).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_key_result).adapter = associationAdapter
    }


    private fun getAssociation(){
        // An empty or null keyword sends nothing and leaves the previous suggestions on screen.
        if (keyWords?.isNotEmpty() == true) {
            var map = hashMapOf<String,String>().apply {
                put("keyWords",keyWords?:"")
                put("type","1")
            }
            NetworkManager.post("/DM_Good/SearchSuggestion",map,object : JsonCallback<BaseBean<SearchBean>>() {
                    override fun onSuccess(t: BaseBean<SearchBean>?) {
                        super.onSuccess(t)
                        // An answer for an earlier keyword that comes late is dropped.
                        if (map["keyWords"] != keyWords) return
                        // The list is cleared first, so a response with a null or empty list
                        // empties the panel.
                        associationList.clear()
                        if (!t?.data?.list.isNullOrEmpty()) {
                            associationList.addAll(t?.data!!.list!!)
                        }
                        associationAdapter?.notifyDataSetChanged()
                    }

                    override fun onError(response: Response<BaseBean<SearchBean>>?) {
                    }
                }
            )
        }
    }

    inner class AssociationAdapter :
        CommonAdapter<SearchItemBean>(this@SearchResultActivity, R.layout.item_association_key_word, associationList) {
        override fun convert(holder: BaseViewHolder, t: SearchItemBean, position: Int) {
            val textView = holder.getView<TextView>(R.id.tv_content)
            // Plain first, so a recycled row never keeps an earlier row's text.
            textView?.text = t.kw
            if(textView != null && t.kw?.isNotEmpty() == true){
                if(keyWords?.isNotEmpty() == true){
                    val ss = SpannableString(t.kw)
                    keyWords?.let {
                        // Colors the characters from the keyword's length to the end; for example,
                        // keyword "ab" with suggestion "abcd" colors "cd", and the rest keeps the
                        // default color.
                        if(t.kw!!.indexOf(it)!=-1){
                            ss.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@SearchResultActivity, R.color.textMainColor)), it.length,t.kw!!.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        }
                    }
                    textView.text = ss
                }
            }
            holder.getView<View>(R.id.ll_search_key_result)?.setOnClickListener {
                // setText here fires the text watcher, which fetches suggestions for the chosen
                // text before resetKeyWord reloads the tabs.
                keyWords = t.kw
                findViewById<EditText>(R.id.et_search).setText(keyWords)
                findViewById<EditText>(R.id.et_search).setSelection(keyWords!!.length)
                hideKeyboard(this@SearchResultActivity,findViewById<EditText>(R.id.et_search))
                resetKeyWord()
            }
        }
    }

    private fun setItem(position:String?){
        try {
            if(!position.isNullOrEmpty()){
                // Parses the tab index, e.g. "2" selects the third tab; a non-numeric value is
                // caught and logged, and the pager stays on its current tab.
                findViewById<ViewPager>(R.id.view_pager).currentItem = Integer.parseInt(position)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun resetKeyWord(){
        // Nothing happens for an empty keyword; otherwise each fragment receives the keyword
        // before initData, so the reload runs with it.
        if(keyWords?.isNotEmpty() == true && fragments.isNotEmpty()){
            fragments.forEach {
                it.refreshKeyWord(keyWords)
                it.initData()
            }
        }
    }



}
