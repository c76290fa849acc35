/*
 * Holds app-wide configuration as static fields. A first static block picks one of five app
 * variants by an integer tag and fills in shop and app IDs, charging type, description, feature
 * switches and category tables. A second block sizes the magazine grid by whether the device is a
 * tablet. Server request paths and resource URL templates follow, and the getUrl* methods turn a
 * template into a concrete address by replacing its placeholder words with caller values. Most
 * fields are public and non-final, so they act as shared mutable state whose starting values come
 * from the static blocks, which run once, in file order, when the class is first loaded.
 */
package velravo.vision.imagazine.app;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.util.DeviceUtil;

public class Constant {

	// **关于是否为测试
	public static boolean IS_AD_TEST = false; // 是否为广告测试
	public static final boolean IS_TEST = false;

	// **关于App
	// 具体应用标识：
	// 0代表  健康快跑
	// 1代表  小人书
	// 2代表  泳裝拍
	// 3代表  旅行家
	// 4代表  故事会
	private static int APP_TAG = 0; 
	
	/**
	 * These five flags match the tag values tested in the first static block, but that block
	 * compares APP_TAG against literals rather than these names.
	 */
	public static final int IMAGAZINE_FLAG = 0; 
	public static final int XIAORENSHU_FLAG = 1; 
	public static final int BIKINIBABY_FLAG = 2; 
	public static final int TRAVELBOOK_FLAG = 3; 
	public static final int STORYBOOK_FLAG = 4; 
	
	// **关于APP基本信息 以下属性会根据需要使用
	public static String SHOP_ID;         // 应用在云端的ＩＤ
	public static String APP_ID;          // 应用在云端下显示的ＩＤ
	public static int APP_TYPE;           // 应用的收费方式，0表不收费使用，收费期内免费；1表收费使用，有试读版
	public static String APP_DESC;        // 应用描述语， 会显示在关于页面
	public static String APP_URL;         // 应用在官网的地址， 会在关于页使用
	public static int PAGE_ABOUT = 1;  // 是否开启关于页面
	public static int AD = 1;             // 开启广告弹屏
	public static int AD_PAGE = 1;        // 开启错误页面的广告
	public static int NAVI_PAGE = 1;      // 每开新版，打开引导页
	/**
	 * Four guide images for phones; NAVI_PAGES_PAD holds the matching four for tablets in the same
	 * order.
	 */
	public static int[] NAVI_PAGES = new int[]{R.drawable.img_user_guide01,R.drawable.img_user_guide02,
			R.drawable.img_user_guide03,R.drawable.img_user_guide04};
	public static int[] NAVI_PAGES_PAD = new int[]{R.drawable.img_user_guide01_pad,R.drawable.img_user_guide02_pad,
			R.drawable.img_user_guide03_pad,R.drawable.img_user_guide04_pad};
	public static int AD_SIZE = 3;        // 广告在终端上的数量
	public static int APP_SUPPORT = 0;    // 控制特定应用是否收费
	public static boolean IS_NEW_VISION = true; // 是否需要上传版本号
	public static int START_YEAR = 2012;        // 软件开始年份
	public static int HAS_TIPS = 1;       // 是否有贴士这一模块
	/**
	 * These log settings are final, so unlike most fields here they cannot change at runtime.
	 */
	public static final int Log_level=2; // 打印log等级
	public static final String Log_appName="Imagazine";//log日志名称
	public static final boolean Log_isShow=false;//是否显示log日志

	// **国际化 标题
	public static final String TIPS_TITLE = "健康小贴士";
	
	//数据库版本
	public static final int DATABASE_VERSION = 3;
	public static final String USER_DATABASE_NAME = "iMagazineUser";//数据库名称
	
	// ** 关于分类 以下属性会根据需要使用
	public static final String[] CATEGORY_CODE_XIAORENSHU = {"0", "01", "02", "03", "04", "05", "06", "08", "09", "10", "11", "12"};
	public static final String[] CATEGORY_CODE_TRAVELBOOK = {"0", "01", "02", "03", "04", "05", "06" };
	/**
	 * Only the tag 1 and tag 3 branches assign this and CATEGORY_NAME, so under any other tag both
	 * stay null.
	 */
	public static String[] CATEGORY_CODE;

	public static final String[] CATEGORY_NAME_XIAORENSHU = { "全部", "名著", "武侠", "战争", "民间", "神话", "外国", "现代", "历史", "人物", "少儿", "成语" };
	public static final String[] CATEGORY_NAME_TRAVELBOOK = { "全部", "亚洲", "欧洲", "北美洲", "南美洲", "大洋洲", "非洲" };
	public static String[] CATEGORY_NAME;

	// 按应用标识设置应用基本信息
	static {
		// This overrides the initializer's 0, so the tag 1 branch runs: SHOP_ID becomes
		// "10000003", APP_ID "003", APP_TYPE 1, and the category tables point at the XIAORENSHU
		// arrays. Fields the branch does not touch keep their declared values, so NAVI_PAGE and
		// HAS_TIPS stay 1 here.
		APP_TAG = 1;
		if (APP_TAG == 0) {
			SHOP_ID = "10000002";
			APP_ID = "001";
			APP_TYPE = 0;
			APP_DESC = "您身边的健康助手！图文并茂、甚至附带视频和音乐的电子移动杂志，时时刻刻关注您的健康！";
			APP_URL = "http://dev.example/iMagazine";
			START_YEAR = 2012;
			AD_SIZE = 3;
		} else if (APP_TAG == 1) {
			SHOP_ID = "10000003";
			APP_ID = "003";
			APP_TYPE = 1;
			APP_DESC = "画面栩栩如生、线条流畅简洁、文字生动明了，小人书引领您在漫画的世界里自由穿行！";
			APP_URL = "http://dev.example/xiaorenshu";
			AD_SIZE = 3;
			AD_PAGE = 1;
			PAGE_ABOUT = 1;
			CATEGORY_CODE = CATEGORY_CODE_XIAORENSHU;
			CATEGORY_NAME = CATEGORY_NAME_XIAORENSHU;
		} else if (APP_TAG == 2) {
			SHOP_ID = "10000003";
			APP_ID = "006";
			APP_TYPE = 0;
			APP_DESC = "泳装画报大腕云集，多位超模和明星拍摄泳装写真。在大海边、在沙滩上，装点出一道道迷人的风景，展现性感、清纯等多样魅力！";
			APP_URL = "http://dev.example/BikiniBaby";
			NAVI_PAGE = 0;
			HAS_TIPS = 0;
			START_YEAR = 2013;
			AD_SIZE = 1;
			AD_PAGE = 0;
			PAGE_ABOUT = 0;
		} else if (APP_TAG == 3) {
			SHOP_ID = "10000003";
			APP_ID = "007";
			APP_TYPE = 1;
			APP_DESC = "您的贴身旅行顾问！提供最全面的出行工具，最IN的旅行攻略以及最为热点的旅游景区景点推荐。";
			APP_URL = "http://dev.example/TravelBook";
			NAVI_PAGE = 0;
			HAS_TIPS = 0;
			AD_SIZE = 1;
			AD_PAGE = 0;
			PAGE_ABOUT = 0;
			CATEGORY_CODE = CATEGORY_CODE_TRAVELBOOK;
			CATEGORY_NAME = CATEGORY_NAME_TRAVELBOOK;
		} else {
			SHOP_ID = "10000003";
			APP_ID = "008";
			APP_TYPE = 0;
			APP_DESC = "读一篇好故事，温暖人生！故事会是一本面向群众，具有浓郁的民间文学色彩，又充盈时代气息的故事刊物。";
			APP_URL = "http://dev.example/StoryBook";
			NAVI_PAGE = 0;
			HAS_TIPS = 0;
			START_YEAR = 2013;
			AD_SIZE = 1;
			AD_PAGE = 0;
			PAGE_ABOUT = 0;
		}
	}
	
	//关于Pad
	public static int MAGAZINE_ROW_NUM;//设置栏目界面每行显示的条数
	public static boolean IS_TABLET;

	static {
		// This check is evaluated once at class load. A tablet gets four magazines per row and
		// IS_TABLET true; anything else gets three and false. Neither value is rechecked
		// afterwards.
		if (DeviceUtil.isTablet(App.getIns())) {
			MAGAZINE_ROW_NUM = 4;
			IS_TABLET = true;
		} else {
			MAGAZINE_ROW_NUM = 3;
			IS_TABLET = false;
		}
	}
	
	// **关于测试地址　　***** 注意：测试完记得改回来！不要提交带IP！  *****
	private static final String URL_TEST = "http://192.168.2.114:8080/iMagazine/iMagazine";
	private static final String URL_TIPS = "http://tips.example/VHS-RUN/uploads/paper/tip_id/filename";
	private static final String URL_TIPS1 = "http://magazine.example/uploads/shop_id/Paper/tip_id/filename";

	// **关于线上地址
	private static final String URL_RELEASE = "http://magazine.example/";

	// **关于请求的url
	public static final String DETECT_VERSION = "/index.php?m=Interface&a=detectVersion"; // 版本信息
	public static final String GET_APPADINFO = "/index.php?m=Interface&a=getAppAdInfo"; // 升级广告信息
	public static final String GET_ALBUMLIST = "/index.php?m=Interface&a=getAlbumList"; // 获得期刊列表
	public static final String GET_HEALTHTIPS = "/index.php?m=Interface&a=getTopThreePaperLst"; // 获得贴士列表
	public static final String GET_ROLLPICTURELIST = "/index.php?m=Interface&a=getRollPictureList"; // 获得广告列表
	public static final String GET_COMMENTLIST = "/index.php?m=Interface&a=getCommentList";
	public static final String LOGIN_VERIFY = "/index.php?m=Interface&a=loginVerify";
	public static final String UPDATE_ALBUMDOWNLOADTIMES = "/index.php?m=Interface&a=updateAlbumDownloadTimes"; // 更新下载次数
	public static final String UPDATE_SHARETIMES = "/index.php?m=Interface&a=updateShareTimes"; // 更新分享次数
	public static final String UPDATE_ALBUMTOPTIMES = "/index.php?m=Interface&a=updateAlbumTopTimes"; // 更新顶次数
	public static final String GET_ALBUMTOPTIMES = "/index.php?m=Interface&a=getAlbumTopTimes"; // 获得顶次数
	public static final String POST_COMMENT = "/index.php?m=Interface&a=postComment"; // 添加评论
	public static final String UPDATE_USERACTION = "/index.php?m=Interface&a=updateUserAction"; // 更新用户行为
	public static final String UPDATE_AD = "/index.php?m=Interface&a=updateAdStatistics"; // 更新广告信息
	public static final String REGISTER_USER = "/index.php?m=Interface&a=registerUser"; // 注册用户
	public static final String FORGET_PASSWORD = "/index.php?m=Interface&a=forgetPassword"; // 忘记密码
	public static final String ALTER_NICKNAME = "/index.php?m=Interface&a=alterNickname"; // 修改昵称
	public static final String ALTER_PASSWORD = "/index.php?m=Interface&a=alterPassword"; // 修改密码
	public static final String PUSH_REGISTER = "/index.php?m=Interface&a=pushRegister"; // 推送服务
	
	// **其他地址处理
	public static final String URL_BASE = URL_RELEASE;
	private static final String URL_ROLL = URL_BASE + "/uploads/shop_id/AD/ad_id/filename";
	private static final String URL_COVER = URL_BASE + "/uploads/shop_id/Album/album_id/filename";
	private static final String URL_SAMPLE = URL_BASE + "/uploads/shop_id/Album/album_id/photo/cover/filename";
	private static final String URL_ZIP = URL_BASE + "/uploads/shop_id/Album/album_id/filename";
	private static final String URL_ABOUT_US = URL_BASE + "/Uploads/shop_id/About/index.html";
	/**
	 * This string is concatenated during class initialization. The first static block comes
	 * earlier in the file and has already run by then, so APP_ID is "003" here. Callers append a
	 * paper id after the trailing "paper_id=".
	 */
	public static final String GET_HEALTHTIPS_DETAIL = "http://magazine.example/index.php?m=Interface&a=picView&app_id="+APP_ID+"&paper_id=";
	/**
	 * String.replace swaps every literal occurrence of each placeholder word. For shop "10000003",
	 * album "42" and file "c.jpg", the path part becomes "/uploads/10000003/Album/42/c.jpg". A
	 * null argument throws NullPointerException.
	 */
	public static String getUrlCover(String shop_id, String album_id, String filename) {
		return URL_COVER.replace("shop_id", shop_id).replace("album_id", album_id).replace("filename", filename);
	}
	public static String getUrlSample(String shop_id, String album_id, String filename) {
		return URL_SAMPLE.replace("shop_id", shop_id).replace("album_id", album_id).replace("filename", filename);
	}
	/**
	 * This uses the same template shape as getUrlCover, so cover and archive addresses differ only
	 * in the file name passed.
	 */
	public static String getUrlZip(String shop_id, String album_id, String filename) {
		return URL_ZIP.replace("shop_id", shop_id).replace("album_id", album_id).replace("filename", filename);
	}
	/**
	 * "shop_id" is replaced before "ad_id"; the two words do not overlap in the template, so the
	 * order does not change the result.
	 */
	public static String getUrlRoll(String shop_id, String ad_id, String filename) {
		return URL_ROLL.replace("shop_id", shop_id).replace("ad_id", ad_id).replace("filename", filename);
	}
	public static String getUrlAboutUs(String shop_id) {
		return URL_ABOUT_US.replace("shop_id", shop_id);
	}
	/**
	 * This builds from URL_TIPS1, filling shop_id, tip_id and filename the same way as the album
	 * builders.
	 */
	public static String getUrlTips(String shop_id, String tip_id, String filename) {
		return URL_TIPS1.replace("shop_id", shop_id).replace("tip_id", tip_id).replace("filename", filename);
	}

	// **关于Application字段 以下属性不要随意做修改
	public static long TIME_BETWEEN = 15 * 1000; // 用户刷新时间的间隔
	/**
	 * Starts at 0; as a static field, one value is shared by every reader in the process.
	 */
	public static long NOW_TIME = 0;             // 系统推送期刊时，用于请求服务器，获取对应最新一期期刊
	public static String CHECK_NETCONNECTION = "请检查网络连接";// 打开软件时，提示没有网络信息
	public static String NETWORK_BAD = "当前网络状况不佳\n请稍后重试";// 联网更新时，网络状态不好提示
	
	public static int TIME_TOP_PROMPT = 3000;
	
}
