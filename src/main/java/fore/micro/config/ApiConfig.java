/*
 * Holds the client's server addresses as public static strings: a base URL read from a system
 * property and endpoint addresses built by appending a path segment to that base. It also holds
 * app version fields that start empty. Other code reads these fields directly, and nothing here
 * sends a request.
 */
package fore.micro.config;

import fore.micro.util.ImageDownload;

public class ApiConfig {

	/**
	 * Read once when the class loads, and the default applies when shop.api.url is unset. The
	 * trailing slash matters because each endpoint is appended with no separator, so base +
	 * "login" gives .../Api/Api/login.
	 */
	public static String URL = System.getProperty("shop.api.url", "https://shop.example/Api/Api/");
	/**
	 * Copied from ImageDownload when this class initializes, so a later reassignment of
	 * ImageDownload.Three_PATH is not seen here.
	 */
	public static String WECHATPATH = ImageDownload.Three_PATH;

	/**
	 * Every endpoint below is concatenated once, at class initialization, so assigning URL
	 * afterwards leaves these pointing at the old base. To point the app elsewhere, set the
	 * system property shop.api.url before this class loads.
	 */
	public static String LOGIN = URL + "login";
	public static String SENDSMS = URL + "sendSms";
	public static String VERIFY = URL + "isAgentExist";
	public static String REG = URL + "reg";
	public static String RESETPWD = URL + "resetPwd";
	public static String HOMEPAGE = URL + "getIndexData";
	public static String SUPPLIERSLIST = URL + "getSupplierList";
	public static String GETSUPPLIERDETAIL = URL + "getSupplierDetail";
	public static String GETSUPPLIERHOTITEM = URL + "getSupplierHotItem";
	public static String GETITEMDETAIL = URL + "getItemDetail";
	public static String LICENSING = URL + "licensing";
	public static String GETMYTONGJIWEEK = URL + "getMyTongjiWeek";
	public static String GETMYTONGJIMONTH = URL + "getMyTongjiMonth";
	public static String GETMYTONGJIYEAR = URL + "getMyTongjiYear";
	public static String GETMYFIRST = URL + "getMyFirst";
	public static String GETMYINCOME = URL + "getMyIncome";
	public static String GETHISTORYDRAW = URL + "getHistoryDraw";
	public static String GETMYORDERLIST = URL + "getMyOrderList";
	public static String GETSUPPLIERLISTBYORDER = URL + "getSupplierListByOrder";
	public static String GETSUPPLIERLISTBYCOLLIGATE = URL
			+ "getSupplierListByColligate";
	public static String GETSUPPLIERLISTBYCLASS = URL
			+ "getSupplierListByClass";
	public static String GETSUPPLIERLISTBYCITY = URL + "getSupplierListByCity";
	public static String GETSUPPLIERLISTBYKEYWORD = URL
			+ "getSupplierListByKeyword";
	public static String GET_FIRST_CLASS = URL + "get_first_class";
	public static String GET_SECOND_CLASS = URL + "get_second_class";
	public static String getAllSupplierHotItem = URL + "getAllSupplierHotItem";
	public static String GETPROVINCE = URL + "getProvince";
	public static String GETMESSAGELIST = URL + "getMessageList";
	public static String SETMESSAGESTATUS = URL + "setMessageStatus";
	/**
	 * Holds the same address as getAllSupplierHotItem above, since both append the identical path
	 * segment.
	 */
	public static String GETALLSUPPLIERHOTITEM = URL + "getAllSupplierHotItem";
	public static String GETMYINFO = URL + "getMyInfo";
	public static String UPLOADHEADIMG = URL + "uploadHeadimg";
	public static String ADDDRAWACCOUNT = URL + "AddDrawAccount";
	public static String UPDATEMYAGENTNAME = URL + "updateMyAgentName";
	public static String ISADDDRAWACCOUNT = URL + "isAddDrawAccount";
	public static String SETEMBODIEDAMOUNT = URL + "setEmbodiedAmount";
	public static String GETACCREDIT = URL + "getAccredit";
	public static String GETMAGAZINELIST = URL + "getMagazineList";
	public static String GETITEMLIST = URL + "getItemList";
	public static String GETITEMGROUP = URL + "getItemGroup";
	/**
	 * The field name and the server path differ: this reaches getInviteInfo.
	 */
	public static String INVITEFRIENDS = URL + "getInviteInfo";

	/**
	 * app版本号的值
	 */
	public static String VERSIONCODE = "";
	/**
	 * These are public and non-final and start empty, so any value they carry is assigned by other
	 * code at run time.
	 */
	public static String VERSION_NAME = "";
	public static String APPNAME = "微供";
	public static String UPDATA_CONTENTS = "";

	/**
	 * 获取msg状态码
	 */
	public String getMsg(String code) {
		// Returns the code unchanged for every input, since the branch below has no body, so null
		// comes back as null. Unlike the fields, this is an instance method and needs an ApiConfig
		// object.
		String msg = code;
		if (code != null && code.length() > 0) {
		}
		return msg;

	}

}
