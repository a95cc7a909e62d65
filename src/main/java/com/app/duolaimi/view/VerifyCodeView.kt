/*
 * Shows a typed code one character per slot across six text views, fed by one edit field inside an
 * inflated layout. On each text change, the watcher clears all six slots and refills them from the
 * current text. It then stores the text, and whether it has exactly six characters, and passes
 * both to the listener. Only that watcher writes the slots and the stored state, so the edit field
 * alone decides what the slots show.
 */
package com.app.duolaimi.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.app.duolaimi.R
import com.app.duolaimi.utils.TextWatcherImpl

class VerifyCodeView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attributeSet, defStyleAttr) {

    private var etCode: EditText? = null
    private var tvCode1: TextView? = null
    private var tvCode2: TextView? = null
    private var tvCode3: TextView? = null
    private var tvCode4: TextView? = null
    private var tvCode5: TextView? = null
    private var tvCode6: TextView? = null

    private var verifyCodeEnable = false
    private var verifyCode: String? = null
    var onVerifyCodeChangedListener: ((code: String?, enable: Boolean) -> Unit)? = null

    init {
        // Inflated with attachToRoot false and then added by addView; if the root is not a
        // ViewGroup, the cast gives null and every view lookup stays null.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_verify_code_view, this, false) as? ViewGroup
        tvCode1 = view?.findViewById(R.id.tv_code1)
        tvCode2 = view?.findViewById(R.id.tv_code2)
        tvCode3 = view?.findViewById(R.id.tv_code3)
        tvCode4 = view?.findViewById(R.id.tv_code4)
        tvCode5 = view?.findViewById(R.id.tv_code5)
        tvCode6 = view?.findViewById(R.id.tv_code6)
        etCode = view?.findViewById(R.id.et_code)

        addView(view)

        etCode?.addTextChangedListener(object : TextWatcherImpl(){
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing first stops old characters from staying visible after a deletion; going
                // from 4 to 3 characters blanks slot four.
                resetCode()
                s?.let {
                    if (it.isNotEmpty()){
                        // Indexes past 5 match no branch, so text longer than six characters fills
                        // only the six slots.
                        for (index in 0 until it.length){
                            when(index){
                                0 -> setCode1(s[0].toString())
                                1 -> setCode2(s[1].toString())
                                2 -> setCode3(s[2].toString())
                                3 -> setCode4(s[3].toString())
                                4 -> setCode5(s[4].toString())
                                5 -> setCode6(s[5].toString())
                            }
                        }
                    }
                }
                verifyCode = s?.toString()
                // True only at exactly six characters; five, seven or null text all give false.
                verifyCodeEnable = s?.length == 6
                onVerifyCodeChangedListener?.invoke(verifyCode, verifyCodeEnable)
            }
        })
    }

    private fun resetCode(){
        setCode1(null)
        setCode2(null)
        setCode3(null)
        setCode4(null)
        setCode5(null)
        setCode6(null)
    }

    private fun setCode1(code: String?){
        tvCode1?.text = code
    }

    private fun setCode2(code: String?){
        tvCode2?.text = code
    }

    private fun setCode3(code: String?){
        tvCode3?.text = code
    }

    private fun setCode4(code: String?){
        tvCode4?.text = code
    }

    private fun setCode5(code: String?){
        tvCode5?.text = code
    }

    private fun setCode6(code: String?){
        tvCode6?.text = code
    }

}
