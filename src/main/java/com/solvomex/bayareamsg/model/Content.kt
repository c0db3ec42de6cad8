package com.solvomex.bayareamsg.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class Content(
    val author: String,          //作者
    val ch: String,              //所属频道
    val content: String,         //描述内容
    val coverurl: String,        //图片路径
    val desc: String,            //描述
    val id: String,              //文章ID
    val linkurl: String,         //链接URL
    val link: String,            //关联URL
    val media: String,            //多媒体文件
    val mediapk: String,          //请求多媒体文件
    val mediapicurl: String,      //多媒体文件图片
    val pubdate: String,         //发表日期
    val statusdate: String,      //处理时间
    val title: String,           //标题
    val type: Int,               //条目分类
    val videourl: String,        //视频路径
    val videotl: String,          //视频时长
    var votenum: Int,           //赞数
    var discount: Int,           //讨论
    var isvote: Int,  //是否投票
    var isfocus: Int,//是否关注
    var iscollect: Int,           //是否收藏
    var postion: Int,        //第几个
    var checkBoxVisible: Boolean,
    var isCheck: Boolean = true,
    val visitnum: Int = 0
) : Parcelable
