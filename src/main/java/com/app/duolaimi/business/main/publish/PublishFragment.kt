package com.app.duolaimi.business.main.publish

import com.app.duolaimi.business.BaseFragment

/**
 * 发布页面
 */
class PublishFragment: BaseFragment()
