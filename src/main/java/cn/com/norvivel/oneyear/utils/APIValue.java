/*
 * Holds server endpoint addresses, fixed request parameters and result codes as interface
 * constants, so every field is implicitly public, static and final. It also extends
 * Configuration.ProductProfile, so that profile's constants are reachable through APIValue too.
 */
package cn.com.norvivel.oneyear.utils;

import cn.com.norvivel.oneyear.config.Configuration;

public interface APIValue extends Configuration.ProductProfile{
    /**
     * Numeric outcomes: success is 0 and failure is 1, kept apart from the string result codes
     * below.
     */
    int REQUEST_FAIL = 1;

    int REQUEST_SUCCESS = 0;
    
    /**更新URL**/
    String RESETPASS  = "https://api.example/v1/user/password/reset";		//密码重置
    String REGISTER = "https://api.example/v1/user/regist/run";	//用户注册
    String LOGIN = "https://api.example/user/login/run";	//用户登陆
    String AUTHCODE = "https://api.example/v1/user/captcha/send";	  //验证码
    String PROBLEM_URL="https://api.example/resources/questions.html";//常见问题
    String USER_AGREEMENT_URL = "https://api.example/resources/protocal.html";//用户协议
    String APP_BANNER_DOWNLOAD_URL = "http://share.example/app/download/2";//进入推A推广
    
    String VERSION_CHECK = "https://api.example/v1/version/check";//版本检查
	String LOGIN_STATUS = "https://api.example/v1/user/login/status";//检查登陆状态
	
	String PHOTOS_SAVE = "https://api.example/v1/photo/save";						//照片保存URL
	String PHOTO_LIST = "https://api.example/v1/photo/list";							//查询照片列表URL
	String PHOTO_COUNT = "https://api.example/v1/photo/count";						//查询拥有照片数
	String PHOTO_DEL = "https://api.example/v1/remove/photo";							//批量删除照片
	String PHOTOS_TITLE_UPDATE_URL = "https://api.example/v1/photo/title/update";		//照片编辑URL
	
	
	String MICROFILM_SAVE = "https://api.example/v1/movie/save";          // 微电影保存地址
	String MOVIE_COUNT = "https://api.example/v1/movie/count";          // 查询拥有微电影数量地址
	String MOVIE_LIST = "https://api.example/v1/movie/list";          // 查询微电影列表地址
	String MICROFILM_DESCRIPTION_UPDATE_URL = "https://api.example/v1/movie/title/update"; // 微电影编辑地址
	String MOVIE_DEL = "https://api.example/v1/remove/movie"; 	// 批量删除微电影
	String TIGER_LIST = "https://api.example/v1/tiger/list";// 我的点赞数
	String GIFT_COUNT = "https://api.example/v1/user/gift/count";// 我的礼品码申请次数
	String FEEDBACK = "https://api.example/v1/feedback";// 反馈
	String LOGIN_OUT = "https://api.example/user/logout";//用户退出登录
    
    
    //公共参数
    String apiSecurityKey = "API_SECURITY_KEY";
    /**
     * Kept as strings, not ints.
     */
    String AUTOLOGIN  = "1";
    String marketId = "2";
    String DEVICETYPE = "1";
    
    /**
     * Result codes are strings, so compare them with equals rather than ==; a code read at run
     * time is a different String object from these literals.
     */
    String REQUEST_lOGIN_NO_REGISTER = "J100008";
    String REQUEST_LOGIN_FAIL = "J100004";
    String REQUEST_RESULTCODE_SUCCESS = "J000000";
    
    String REQUEST_RESULTCODE_PASSWORD_FAIL="J100007";
    String REQUEST_RESULTCODE_ACCOUNT_NO_EXIST = "J100006";
    String REQUEST_RESULTCODE_PHONE_EXIST = "J100005";
    String REQUEST_RESULTCODE_UPDATE_ERROR = "J100013";
    
    
    String REQUEST_RESULTCODE_NO_UPDATE = "J000012";
    String REQUEST_RESULTCODE_HAVE_UPDATE = "J000013";
    
}
