/*
 * Defines five int constants used as fixed codes. Each value differs from the others, so a switch
 * or a request-code check can tell them apart.
 */
package com.pelvevia.dgmath.entity;

public class AppConstants {
    //登录成功后刷新界面
    public static final int LOGIN_SUCCESS_AFTER_REFRESH = 1;

    //打开登录界面请求码
    public static final int ARTICLE_ACTIVITY_OPEN_LOGIN_REQUEST_CODE = 3;

    //下载管理界面刷新
    public static final int DOWNLOAD_MANAGE_REFRESH = 100;

    //个人中心界面刷新
    public static final int USER_CENTER_REFRESH = 110;

    //个人中心界面Vip刷新
    public static final int USER_VIP_REFRESH = 120;
}
