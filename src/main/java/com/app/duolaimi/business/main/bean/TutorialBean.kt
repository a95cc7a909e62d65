/*
 * Wraps a nullable list of TutorialItemBean entries, so callers must handle null.
 */
package com.app.duolaimi.business.main.bean

data class TutorialBean(
    var list: List<TutorialItemBean>?
) {

}
