package com.tallalin.baservadapter.interfaces

import android.view.ViewGroup

import com.tallalin.baservadapter.BaseViewHolder

/**
 * 设置条目相关的接口协议
 * 将一些基本的做事情的行为，委派给各个模块进行处理，这样可以最大化的减少耦合关系
 * 为下一个模块提供服务
 * interface 默认的修饰符为 public ，所以这个修饰符加不加都一样
 * */
interface IProcessor{

    // 是否被过滤
    val isProcess: Boolean

    // 获取item类型
    // 是否应该干扰adapter创建viewholcer
    fun getItemViewType(position: Int): Int

    /**
     * 获取接口，用于获取条目数
     */

    
    fun getItemCount(): Int

    /**
     * 创建视图
     * */
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : BaseViewHolder

    /**
     * 绑定视图
     * */
    fun onBindViewHolder(holder: BaseViewHolder, position: Int)

}
