/*
 * Declares the event keys as static UXKey fields, each built once when this class is initialised.
 * Ids are grouped by numeric prefix, each with a Chinese memo naming the event. UXKey checks for
 * duplicates in debug builds, so reusing a number in a new field makes class initialisation fail
 * there. An alias that points to an existing object passes that check.
 */
package com.qihoo.hip;

/**
 * <p>
 * UX event keys and their memos.
 * 
 */
public class UXKeys {

	/**
	 * These two keys count reader launches and total reading time.
	 */
	public static UXKey KEY_1001001 = new UXKey(1001001, "启动阅读次数");
	public static UXKey KEY_1001003 = new UXKey(1001003, "阅读使用时长");

	/**
	 * This group covers the thumbnail page: manual refresh, menu use, orientation locks, opening
	 * settings, feedback and about, menu exit, swipe gestures and exiting by repeated back
	 * presses.
	 */
	public static UXKey KEY_1002001 = new UXKey(1002001, "缩略页手动刷新");
	public static UXKey KEY_1002002 = new UXKey(1002002, "缩略页Menu");
	public static UXKey KEY_1002003 = new UXKey(1002003, "打开离线下载页");
	public static UXKey KEY_10020046 = new UXKey(10020046, "锁定为横屏");
	public static UXKey KEY_1002007 = new UXKey(1002007, "锁定为竖屏");
	public static UXKey KEY_1002008 = new UXKey(1002008, "打开阅读设置");
	public static UXKey KEY_1002009 = new UXKey(1002009, "打开意见反馈");
	public static UXKey KEY_1002010 = new UXKey(1002010, "打开关于");
	public static UXKey KEY_1002011 = new UXKey(1002011, "Menu退出");
	public static UXKey KEY_1002012 = new UXKey(1002012, "是否左右滑动过");
	public static UXKey KEY_1002013 = new UXKey(1002013, "是否上下滑动过");
	public static UXKey KEY_1002014 = new UXKey(1002014, "连续Back退出");

	/**
	 * These keys count taps on top channels, swipes of the top flipper and taps on its arrows.
	 */
	public static UXKey KEY_1002030 = new UXKey(1002030, "顶部频道点击次数");
	public static UXKey KEY_1002031 = new UXKey(1002031, "顶部 Flipper 滑动");
	public static UXKey KEY_1002032 = new UXKey(1002032, "顶部Flipper左右箭头点击");

	/**
	 * This group covers the article detail view. It counts font size changes, sharing, microblog
	 * login, share results and account switching, viewing the source article, built-in browser
	 * navigation, images, and moving between articles.
	 */
	public static UXKey KEY_3001001 = new UXKey(3001001, "详情字体变大");
	public static UXKey KEY_3001002 = new UXKey(3001002, "详情字体变小");
	public static UXKey KEY_3001003 = new UXKey(3001003, "详情分享");
	public static UXKey KEY_3001004 = new UXKey(3001004, "详情微博分享");
	public static UXKey KEY_3001005 = new UXKey(3001005, "微博登录");
	public static UXKey KEY_3001006 = new UXKey(3001006, "微博分享成功");
	public static UXKey KEY_3001007 = new UXKey(3001007, "微博分享失败");
	public static UXKey KEY_3001008 = new UXKey(3001008, "微博切换帐号");
	public static UXKey KEY_3001009 = new UXKey(3001009, "其他分享");
	public static UXKey KEY_3001010 = new UXKey(3001010, "查看文章原文");
	public static UXKey KEY_30010112 = new UXKey(30010112, "内置浏览器退出");

	public static UXKey KEY_3001013 = new UXKey(3001013, "内置浏览器前进");
	public static UXKey KEY_3001014 = new UXKey(3001014, "内置浏览器后退");
	public static UXKey KEY_3001015 = new UXKey(3001015, "查看文章图片");
	public static UXKey KEY_3001016 = new UXKey(3001016, "保存图片");
	public static UXKey KEY_3001017 = new UXKey(3001017, "分享图片");
	public static UXKey KEY_3001018 = new UXKey(3001018, "点击上下一篇");
	public static UXKey KEY_3001019 = new UXKey(3001019, "左右滑动切换文章");
	public static UXKey KEY_3001020 = new UXKey(3001020, "点击关闭按钮");
	public static UXKey KEY_3001021 = new UXKey(3001021, "点击屏幕边缘退出");

	/**
	 * This group tracks offline download: retry, stop, background and start, failure, channel and
	 * schedule settings.
	 */
	public static UXKey KEY_2001001 = new UXKey(2001001, "离线失败重试");
	public static UXKey KEY_2001002 = new UXKey(2001002, "停止离线下载");
	public static UXKey KEY_2001003 = new UXKey(2001003, "后台离线下载");
	public static UXKey KEY_2001004 = new UXKey(2001004, "开始离线下载");
	public static UXKey KEY_2001005 = new UXKey(2001005, "离线下载失败");

	public static UXKey KEY_20010065 = new UXKey(20010065, "自定义离线频道");
	public static UXKey KEY_2001007 = new UXKey(2001007, "快速离线下载打开");
	public static UXKey KEY_2001008 = new UXKey(2001008, "定时离线下载打开");
	/**
	 * An alias to the same object, so no second UXKey is constructed and the duplicate check does
	 * not fire.
	 */
	public static UXKey SCHEDULED_OFFLINE_ENABLED = KEY_2001008;
	public static UXKey KEY_2001009 = new UXKey(2001009, "自定义定时离线下载时间");
	public static UXKey KEY_2001010 = new UXKey(2001010, "从设置进入离线下载频道选择");

	/**
	 * This key records a submitted feedback message; the next one records an update check.
	 */
	public static UXKey KEY_2002001 = new UXKey(2002001, "提交反馈意见");

	public static UXKey KEY_2003001 = new UXKey(2003001, "检查更新");

	/**
	 * Keys 1001009 to 1001020 name news channel categories.
	 */
	public static UXKey KEY_1001009 = new UXKey(1001009, "新闻");// news
	public static UXKey KEY_1001010 = new UXKey(1001010, "社会");
	public static UXKey KEY_1001011 = new UXKey(1001011, "娱乐");
	public static UXKey KEY_1001012 = new UXKey(1001012, "体育");
	public static UXKey KEY_1001013 = new UXKey(1001013, "科技");
	public static UXKey KEY_1001014 = new UXKey(1001014, "生活");
	public static UXKey KEY_1001015 = new UXKey(1001015, "财经");
	public static UXKey KEY_1001016 = new UXKey(1001016, "汽车");
	public static UXKey KEY_1001017 = new UXKey(1001017, "房产");
	public static UXKey KEY_1001018 = new UXKey(1001018, "军事");
	public static UXKey KEY_1001019 = new UXKey(1001019, "时尚");
	public static UXKey KEY_1001020 = new UXKey(1001020, "热门");

	/**
	 * The last group counts crashes, devices with the widget enabled, widget taps and night-mode
	 * switches.
	 */
	public static UXKey KEY_4000001 = new UXKey(4000001, "Crash次数");
	public static UXKey KEY_4000002 = new UXKey(4000002, "开启Widget设备数");
	public static UXKey KEY_4000003 = new UXKey(4000003, "点击Widget次数");
	public static UXKey KEY_400004 = new UXKey(400004, "夜间模式切换的次数");

}
