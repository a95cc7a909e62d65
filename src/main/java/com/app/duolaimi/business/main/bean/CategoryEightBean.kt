/*
 * Nests CategoryBean lists: the outer list is mutable and nullable, while each inner list is
 * read-only.
 */
package com.app.duolaimi.business.main.bean

data class CategoryEightBean(   //8个固定大分类数据
    var list: MutableList<List<CategoryBean>>?
)
