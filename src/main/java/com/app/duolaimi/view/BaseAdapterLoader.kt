package com.app.duolaimi.view

/**加载更多结果枚举*/
/**加载失败*/
const val LoadFail = 0
/**加载成功*/
const val LoadSuccess = 1
/**加载完成*/
const val LoadFinish = 2
/**刷新数据*/
const val LoadReset = 3
