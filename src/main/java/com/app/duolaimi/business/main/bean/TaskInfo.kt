package com.app.duolaimi.business.main.bean

/**appid*/
/**发布时间*/
/**月数*/
/**发布时间*/
/**完成数量*/
/**id*/
/**间接返佣*/
/**需要任务数*/
/**昵称*/
/**手机号码*/
/**平台*/
/**真实姓名*/
/**领取数量*/
/**直接返佣*/
/**扣取服务费*/
/**点赞任务金额*/
/**排序*/
/**表单集合*/
/**任务描述*/
/**图片*/
/**任务编号*/
/**任务操作*/
/**状态*/
/**最晚提交时间*/
/**标题*/
/**类型*/
/**类型Name*/
/**佣金总金额*/
/**用户id*/
data class TaskInfo(
    var appid: String?,
    var createdate: String?,
    var createmonth: String?,
    var createtime: String?,
    var finishcount: String?,
    var id: String?,
    var juniorcommission: String?,
    var needcount: String?,
    var nickname: String?,
    var phone: String?,
    var plaform: String?,
    var realname: String?,
    var revicecount: String?,
    var seniorcommission: String?,
    var servicefee: String?,
    var singlecommission: String?,
    var sort: String?,
    var submit_data: String?,
    var task_description: String?,
    var task_image: String?,
    var task_no: String?,
    var task_operate: String?,
    var task_status: String?,
    var task_time_limit: String?,
    var task_title: String?,
    var task_type: String?,
    var task_type_name: String,
    var totalcommission: String?,
    var user_id: String?,
)
