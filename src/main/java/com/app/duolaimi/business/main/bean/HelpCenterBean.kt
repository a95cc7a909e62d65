/*
 * Wraps a nullable list of help center entries, each a HelpCenterItemBean.
 */
package com.app.duolaimi.business.main.bean

data class HelpCenterBean(
  var list: List<HelpCenterItemBean>?
)
