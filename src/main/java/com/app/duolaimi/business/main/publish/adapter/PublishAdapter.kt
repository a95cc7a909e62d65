/*
 * Subclasses MultiItemClassifyAdapter and adds nothing, so it behaves exactly like its parent.
 */
package com.app.duolaimi.business.main.publish.adapter

import android.content.Context

import com.tallalin.baservadapter.multi.MultiItemClassifyAdapter

class PublishAdapter(context:Context):MultiItemClassifyAdapter(context) {

}
