/*
 * Holds the click URL and tpwd value; either may be null.
 */
package com.app.duolaimi.business.main.bean

data class ConvertLinkJD(
    var clickURL: String? ,  //点击链接
    var tpwd: String?  //  淘口令

)
