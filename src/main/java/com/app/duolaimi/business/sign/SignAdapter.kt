/*
 * Registers the header delegate and then the item delegate, both reading data from the given
 * activity.
 */
package com.app.duolaimi.business.sign

import com.tallalin.baservadapter.multi.MultiItemClassifyAdapter

class SignAdapter(activity: SignActivity) : MultiItemClassifyAdapter(activity) {

    init {
        addItemClassifyDelegate(SignHeaderDelegate(activity))
        addItemClassifyDelegate(SignItemDelegate(activity))
    }

}
