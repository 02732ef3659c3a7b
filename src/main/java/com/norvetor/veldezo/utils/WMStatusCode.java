/*
 * Integer status codes for payment, login, registration, account, contact upload and
 * initialization results, as public constants. Values fall in ranges by area: 0 to 4 for success
 * and app or CP state, 10 to 12 for registration, 20 to 23 for account and password, 30 to 34 for
 * email and security code, 40s for blocked users, 80s for input formats, 100s for request status,
 * 200s for initialization, and 900s for failures. No two constants share a value, so each code
 * maps back to one name.
 */
package com.norvetor.veldezo.utils;

/***
 * 支付、登陆状态码
 *
 */
public class WMStatusCode {
	/** 支付成功 */
	public static final int SUCCESS = 0;
	/** 用户在支付期间选择其他支付方式 */
	public static final int user_choose_other_pay = 666;
	/** CP被封锁 */
	public static final int LOCK_CP  = 1;
	/** APP被封锁 */
	public static final int LOCK_APP = 3;
	/** APPID无效 */
	public static final int APP_INVALID = 2;
	/** CPID无效 */
	public static final int CP_INVALID  = 4;
	/** 帐号已经被锁定，不能进入游戏 */
	public static final int LOCK_ACCOUT = 21;
	public static final int NO_ACCOUT   = 20;
	
	/** 帐号已经被占用 */
	public static final int ACCOUT_USED = 10;
	/** 输入的帐号格式有问题，不能注册成功 */
	public static final int ACCOUT_FORMAT_ERROR = 11;
	/** 输入的密码格式有问题，不能注册成功 */
	public static final int PWD_FORMAT_ERROR = 12;
	
	/** 密码有问题 */
	public static final int ERROR_PWD = 22;
	public static final int ERROR_KEY = 23;
	public static final int ERROR_EMAIL = 30;
	public static final int ERROR_SECURITY_CODE = 31;
	public static final int BIND_EMAIL = 32;
	public static final int ERROR_SEND_SECURITY_CODE = 33;
	public static final int NOT_BIND_EMAIL = 34;
	
	public static final int user_blocked_unlogin = 40;
	public static final int user_blocked_unregister = 41;
	
	/** 对外错误提示 */
	public static final int ERROR_FORMAT_PHONE = 80;
	/**
	 * Email format error 81 is a separate code from ERROR_EMAIL at 30.
	 */
	public static final int ERROR_FORMAT_EMAIL = 81;
	public static final int ERROR_FORMAT_QQ = 82;
	
	/** 用户在未登录时，点击了 退出 按钮 */
	public static final int out_from_login = 900; 
	/** 登陆失败 */
	public static final int fail_login = 948;
	/** 支付取消 */
	public static final int fail_pay_cancel = 949;
	/** 用户选择使用马币支付 */
	public static final int fail_pay_maibi  = 950;
	
	/** 联系方式为空 */
	public static final int fail_up_cancel = 990;
	/** 上传联系方式异常 */
	public static final int fail_up_error  = 991;
	/** 充值结果状态码不是9000*/
	public static final int fail_ali_not9000 = 992;
	/** 充值结果r1不为1*/
	public static final int fail_yee_r1_not1 = 993;
	/** 充值结果异常*/
	public static final int fail_exception = 994;
	/** 该字段不能为空*/
	public static final int fail_urlcallback_null = 995;
	/** hamc校验失败*/
	public static final int fail_hamc_error = 996;
	/** tradeno为空*/
	public static final int fail_tradeNo_null = 997;
	/** orderinfo为空*/
	public static final int fail_orderinfo_null = 998;
	/** 返回失败*/
	public static final int FAIL = 999;
	/** 账号为空*/
	public static final int fail_account_null = 989;
	/** appid为空*/
	public static final int fail_appid_null = 988;
	/**支付异常*/
	public static final int fail_pay = 987;
	/**运行时异常*/
	public static final int fail_runtimeexception = 986;
	/**JSON解析异常*/
	public static final int fail_jsonexception = 985;
	/**支付异常*/
	public static final int fail_yee = 984;
	
	/** 环境异常 */
	public static final int INIT_PERMISSION = 200;
	/**
	 * A new code should take an unused value within its area's range to keep values unique.
	 */
	public static final int INIT_COMPONENTS = 201;
	/** 非法请求 */
	public static final int REQUEST_INVALID = 102;
	/**
	 * STATUS_SUCCESS is 100 while SUCCESS is 0, so a check must compare against the constant from
	 * the same group.
	 */
	public static final int STATUS_FAIL = 101;
	public static final int STATUS_SUCCESS = 100;
}
