package com.solvomex.bayareamsg

//微信Id
const val WX_APP_ID = "YOUR_WX_APP_ID"
//易盾 一键登录 appId
const val ONE_KEY_LOGIN_APP_ID = "YOUR_ONE_KEY_LOGIN_APP_ID"

//Bugly appid
var buglyId = "YOUR_BUGLY_APP_ID"

//数据埋点Id
const val DATAPOINT_ID = "YOUR_DATAPOINT_APP_ID"

//数据埋点值
const val DATAPOINT_VALUE = "YOUR_DATAPOINT_APP_KEY"

//Sign
const val SIGN_STR = "21:EB:C5:37:D0:CB:76:8A:B3:3C:D2:A7:94:30:D3:87:1A:9C:8A:AC"

//全局log标志
const val GLOBAL_TAG = "JingXI"
