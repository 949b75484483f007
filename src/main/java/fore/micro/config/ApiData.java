/*
 * Builds and sends signed POST requests for each screen of the app, one static method per request,
 * with every method following the same steps. Each method reads the clock once, keeps the
 * millisecond string as times and its last five characters as t, and puts the business fields into
 * a raw HashMap. It passes the map, times and t to MD5Utils.getSignature, then builds a list of
 * name/value pairs with the same fields plus "tk" (the signature) and "t" (the full times). It
 * hands that list to a new HttpConnectionUtils built around the caller's Handler, posting to an
 * ApiConfig address. The class keeps no fields, so calls share no state and may come in any order.
 */
package fore.micro.config;

import android.os.Handler;

import fore.micro.net.HttpConnectionUtils;
import fore.micro.util.MD5Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * API中Post方式参数获取MD5签名
 * 
 */
@SuppressWarnings({ "deprecation", "rawtypes" })
public class ApiData {
	
	/**登录页*/
	public static void loginAty(String mobile,String password,Handler handler) {
		// Starts empty so that, if getSignature throws, the request still goes out with this
		// initial value as "tk" instead of failing.
		String signature = "";
		// Current time as a decimal count of milliseconds; the clock is read once so the string
		// that is signed and the string sent as "t" are the same value.
		String times = String.valueOf(new Date().getTime());
		// Last five characters of times, for example a count ending in 12345 gives t = "12345";
		// substring needs at least five characters, which any current millisecond count has, and t
		// is only passed to getSignature and never posted.
		String t = times.substring(times.length() - 5, times.length());
		
		// Holds the fields that go into the signature; its keys and values must match the pairs
		// posted below, since only the map reaches getSignature.
		HashMap map = new HashMap();
        map.put("mobile", mobile);
        map.put("password", password);
        try {
			// Signature over the map plus times and t; an IOException is printed and the method
			// carries on with whatever signature held before.
			signature = MD5Utils.getSignature(map, times, t);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Business fields come first, then "tk" and "t", each built from the values computed
		// above.
		List params = new ArrayList();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("tk", signature));
		// Sends the full times string under "t", not the five-character t.
		params.add(new BasicNameValuePair("t", times));
        // A new HttpConnectionUtils is made for every call, wrapping the caller's handler; what
        // the handler receives is decided inside HttpConnectionUtils.
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Posts mobile, password, tk and t to the login address.
        connectionUtils.post(ApiConfig.LOGIN, params);
	}
	
	/**注册页*/
	public static void registerAty(String mobile,String password,Handler handler) {
		// Same steps and field set as loginAty; only the target address differs.
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		HashMap map = new HashMap();
        map.put("mobile", mobile);
        map.put("password", password);
        try {
			signature = MD5Utils.getSignature(map, times, t);
		} catch (IOException e) {
			e.printStackTrace();
		}
		List params = new ArrayList();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("tk", signature));
		params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Posts to the registration address.
        connectionUtils.post(ApiConfig.REG, params);
	}
	
	/**忘记密码页*/
	public static void forgetPasswordAty(String mobile,String password,Handler handler) {
		
		// Signs and sends the same mobile and password pair as login and register.
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		HashMap map = new HashMap();
        map.put("mobile", mobile);
        map.put("password", password);
        try {
			signature = MD5Utils.getSignature(map, times, t);
		} catch (IOException e) {
			e.printStackTrace();
		}
		List params = new ArrayList();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("tk", signature));
		params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Posts to the password reset address.
        connectionUtils.post(ApiConfig.RESETPWD, params);
	}
	
	
	/**主页*/
	public static void homeMainAty(String agent_id,Handler handler) {
		// Only agent_id is signed and sent besides tk and t.
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		HashMap map = new HashMap();
        map.put("agent_id", agent_id);
        try {
			signature = MD5Utils.getSignature(map, times, t);
		} catch (IOException e) {
			e.printStackTrace();
		}
		List params = new ArrayList();
		params.add(new BasicNameValuePair("agent_id", agent_id));
		params.add(new BasicNameValuePair("tk", signature));
		params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Posts to the home page address.
        connectionUtils.post(ApiConfig.HOMEPAGE, params);
	}
	
	/**发现供应商列表*/
	public static void suppliersAty(String agent_id, String p, String num, Handler handler) {

		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		// agent_id plus the paging strings p and num; all three are signed.
		HashMap map = new HashMap();
        map.put("agent_id", agent_id);
        map.put("p", p);
        map.put("num", num);
        try {
        	signature = MD5Utils.getSignature(map, times, t);
        } catch (IOException e) {
        	e.printStackTrace();
        }
        List params = new ArrayList();
        params.add(new BasicNameValuePair("agent_id", agent_id));
        params.add(new BasicNameValuePair("p", p));
        // p and num are passed through as given, with no parsing or range check here.
        params.add(new BasicNameValuePair("num", num));
        params.add(new BasicNameValuePair("tk", signature));
        params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Posts to the supplier list address.
        connectionUtils.post(ApiConfig.SUPPLIERSLIST, params);
	}
	
	/**发现供应商详情页顶部 Web*/
	public static void suppliersAtyDetailsTop(String agent_id, String supplier_id, Handler handler) {
		// Builds the same request as purchaseListAtyTopData: agent_id and supplier_id sent to
		// GETSUPPLIERDETAIL.
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		HashMap map = new HashMap();
        map.put("agent_id", agent_id);
        map.put("supplier_id", supplier_id);
        try {
        	signature = MD5Utils.getSignature(map, times, t);
        } catch (IOException e) {
        	e.printStackTrace();
        }
        List params = new ArrayList();
        params.add(new BasicNameValuePair("agent_id", agent_id));
        params.add(new BasicNameValuePair("supplier_id", supplier_id));
        params.add(new BasicNameValuePair("tk", signature));
        params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Same address and fields as purchaseListAtyTopData, so both give the server identical
        // requests.
        connectionUtils.post(ApiConfig.GETSUPPLIERDETAIL, params);
	}
	
	/**发现供应商列表详情商品列表*/
	public static void suppliersDetailsLisGoodsList(String agent_id, String supplier_id,  String p, String num, Handler handler) {
		// Builds the same request as purchaseListAty: agent_id, supplier_id, p and num sent to
		// GETSUPPLIERHOTITEM.
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		HashMap map = new HashMap();
        map.put("agent_id", agent_id);
        map.put("supplier_id", supplier_id);
        map.put("p", p);
        map.put("num", num);
        try {
        	signature = MD5Utils.getSignature(map, times, t);
        } catch (IOException e) {
        	e.printStackTrace();
        }
        List params = new ArrayList();
        params.add(new BasicNameValuePair("agent_id", agent_id));
        params.add(new BasicNameValuePair("supplier_id", supplier_id));
        params.add(new BasicNameValuePair("p", p));
        params.add(new BasicNameValuePair("num", num));
        params.add(new BasicNameValuePair("tk", signature));
        params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Shares this address and field set with purchaseListAty.
        connectionUtils.post(ApiConfig.GETSUPPLIERHOTITEM, params);
	}
	
	/**商品详情页 商品列表详情*/
	public static void goodsListDetails(String agent_id, String supplier_id, String item_id, Handler handler) {
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		// Adds item_id to the supplier and agent fields to pick one item.
		HashMap map = new HashMap();
        map.put("agent_id", agent_id);
        map.put("supplier_id", supplier_id);
        map.put("item_id", item_id);
        try {
        	signature = MD5Utils.getSignature(map, times, t);
        } catch (IOException e) {
        	e.printStackTrace();
        }
        List params = new ArrayList();
        params.add(new BasicNameValuePair("agent_id", agent_id));
        params.add(new BasicNameValuePair("supplier_id", supplier_id));
        params.add(new BasicNameValuePair("item_id", item_id));
        params.add(new BasicNameValuePair("tk", signature));
        params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Posts to the item detail address.
        connectionUtils.post(ApiConfig.GETITEMDETAIL, params);
	}

	/**授权图*/
	public static void authorizedguideAty(String agent_id, String shop_id, Handler handler) {
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		// Signs agent_id and shop_id.
		HashMap map = new HashMap();
        map.put("agent_id", agent_id);
        map.put("shop_id", shop_id);
        try {
        	signature = MD5Utils.getSignature(map, times, t);
        } catch (IOException e) {
        	e.printStackTrace();
        }
        List params = new ArrayList();
        params.add(new BasicNameValuePair("agent_id", agent_id));
        params.add(new BasicNameValuePair("shop_id", shop_id));
        params.add(new BasicNameValuePair("tk", signature));
        params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Posts to the GETACCREDIT address.
        connectionUtils.post(ApiConfig.GETACCREDIT, params);
	}


	/**采购列表(经过筛选)*/
	public static void purchaseAty(String orderby, String supplier_class_id,String sort_id,String province_id,String p,String num, Handler handler) {

		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		// Six filter and paging fields are signed; every value is passed as given.
		HashMap map = new HashMap();
        map.put("orderby", orderby);
        // The supplier_class_id argument is signed under the key "class_id", and the pair below
        // uses the same key so the two match.
        map.put("class_id", supplier_class_id);
        map.put("sort_id", sort_id);
        map.put("province_id", province_id);
        map.put("p", p);
        map.put("num", num);
        try {
			signature = MD5Utils.getSignature(map, times, t);
		} catch (IOException e) {
			e.printStackTrace();
		}
		List params = new ArrayList();
		params.add(new BasicNameValuePair("orderby", orderby));
		// Same "class_id" key as in the map.
		params.add(new BasicNameValuePair("class_id", supplier_class_id));
		params.add(new BasicNameValuePair("sort_id", sort_id));
		params.add(new BasicNameValuePair("province_id", province_id));
		params.add(new BasicNameValuePair("p", p));
		params.add(new BasicNameValuePair("num", num));
		params.add(new BasicNameValuePair("tk", signature));
		params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Shares GETSUPPLIERLISTBYORDER with purchaseSearchAty, which sends only a keyword instead
        // of these filters.
        connectionUtils.post(ApiConfig.GETSUPPLIERLISTBYORDER, params);
	}
	
	/**采购列表(经过搜索)*/
	public static void purchaseSearchAty(String keyword, Handler handler) {
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		HashMap map = new HashMap();
        // The map gets keyword unchanged.
        map.put("keyword", keyword);
        try {
        	signature = MD5Utils.getSignature(map, times, t);
        } catch (IOException e) {
        	e.printStackTrace();
        }
        List params = new ArrayList();
        // keyword+"" turns a null keyword into the text "null" for the pair, while the map above
        // keeps keyword as it was.
        params.add(new BasicNameValuePair("keyword", keyword+""));
        params.add(new BasicNameValuePair("tk", signature));
        params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Same address as purchaseAty; here the request carries keyword instead of the filter
        // fields.
        connectionUtils.post(ApiConfig.GETSUPPLIERLISTBYORDER, params);
	}
	
	/**采购一级分类Web*/
	public static void firstClassData(Handler handler) {
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		// No business fields, so getSignature receives an empty map together with times and t.
		HashMap map = new HashMap();
        try {
			signature = MD5Utils.getSignature(map, times, t);
		} catch (IOException e) {
			e.printStackTrace();
		}
		List params = new ArrayList();
		// Only tk and t are posted.
		params.add(new BasicNameValuePair("tk", signature));
		params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Posts to the first-level class address.
        connectionUtils.post(ApiConfig.GET_FIRST_CLASS, params);
	}
	
	/**采购二级分类Web*/
	public static void secondClassData(String supplier_class_id,Handler handler) {
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		HashMap map = new HashMap();
		// Signed under "class_id", the same key used by purchaseAty.
		map.put("class_id", supplier_class_id);
        try {
			signature = MD5Utils.getSignature(map, times, t);
		} catch (IOException e) {
			e.printStackTrace();
		}
		List params = new ArrayList();
		// supplier_class_id+"" makes a null id into the text "null" for the pair, while the map
		// holds the raw argument.
		params.add(new BasicNameValuePair("class_id",supplier_class_id+""));
		params.add(new BasicNameValuePair("tk", signature));
		params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Posts to the second-level class address.
        connectionUtils.post(ApiConfig.GET_SECOND_CLASS, params);
	}
	
	/**采购地区分类Web*/
	public static void areaClassData(Handler handler) {
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		// Empty map as in firstClassData; the request carries only tk and t.
		HashMap map = new HashMap();
        try {
			signature = MD5Utils.getSignature(map, times, t);
		} catch (IOException e) {
			e.printStackTrace();
		}
		List params = new ArrayList();
		params.add(new BasicNameValuePair("tk", signature));
		params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Posts to the province list address.
        connectionUtils.post(ApiConfig.GETPROVINCE, params);
	}
	
	/**供应商详情顶部信息Web*/
	public static void purchaseListAtyTopData(String agent_id,String supplier_id,Handler handler) {
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		// agent_id and supplier_id, the same pair as suppliersAtyDetailsTop.
		HashMap map = new HashMap();
        map.put("agent_id", agent_id);
        map.put("supplier_id", supplier_id);
        try {
			signature = MD5Utils.getSignature(map, times, t);
		} catch (IOException e) {
			e.printStackTrace();
		}
		List params = new ArrayList();
		params.add(new BasicNameValuePair("agent_id", agent_id));
		params.add(new BasicNameValuePair("supplier_id",supplier_id));
		params.add(new BasicNameValuePair("tk", signature));
		params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Same address as suppliersAtyDetailsTop.
        connectionUtils.post(ApiConfig.GETSUPPLIERDETAIL, params);
	}
	
	/**供应商详情商品列表*/
	public static void purchaseListAty(String agent_id,String supplier_id,String p,String num,Handler handler) {
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		// Supplier item list paged by p and num, the same fields as suppliersDetailsLisGoodsList.
		HashMap map = new HashMap();
        map.put("agent_id", agent_id);
        map.put("supplier_id", supplier_id);
        map.put("p", p);
        map.put("num", num);
        try {
			signature = MD5Utils.getSignature(map, times, t);
		} catch (IOException e) {
			e.printStackTrace();
		}
		List params = new ArrayList();
		params.add(new BasicNameValuePair("agent_id", agent_id));
		params.add(new BasicNameValuePair("supplier_id",supplier_id));
		params.add(new BasicNameValuePair("p", p));
		params.add(new BasicNameValuePair("num", num));
		params.add(new BasicNameValuePair("tk", signature));
		params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Same address as suppliersDetailsLisGoodsList.
        connectionUtils.post(ApiConfig.GETSUPPLIERHOTITEM, params);
	}
	
	
	/**我的收益*/
	public static void incomeAty(String agent_id,String p,String num,Handler handler) {
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		// Signs agent_id with the paging strings p and num.
		HashMap map = new HashMap();
        map.put("agent_id", agent_id);
        map.put("p", p);
        map.put("num", num);
        try {
			signature = MD5Utils.getSignature(map, times, t);
		} catch (IOException e) {
			e.printStackTrace();
		}
		List params = new ArrayList();
		params.add(new BasicNameValuePair("agent_id", agent_id));
		params.add(new BasicNameValuePair("p",p));
		params.add(new BasicNameValuePair("num", num));
		params.add(new BasicNameValuePair("tk", signature));
		params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Posts to the income address.
        connectionUtils.post(ApiConfig.GETMYINCOME, params);
	}

	/**提现历史*/
	public static void presentHistoryAty(String agent_id, String supplier_id, String p, String num,Handler handler) {
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		HashMap map = new HashMap();
        // supplier_id is signed along with agent_id and the paging fields.
        map.put("agent_id",agent_id);
        map.put("supplier_id", supplier_id);
        // p+"" and num+"" turn a null into the text "null" in the map, while the pairs below carry
        // p and num unchanged.
        map.put("p",p+"");
        map.put("num",num+"");
        try {
			signature = MD5Utils.getSignature(map, times, t);
		} catch (IOException e) {
			e.printStackTrace();
		}
		List params = new ArrayList();
		params.add(new BasicNameValuePair("agent_id", agent_id));
		params.add(new BasicNameValuePair("supplier_id",supplier_id));
		params.add(new BasicNameValuePair("p", p));
		params.add(new BasicNameValuePair("num", num));
		params.add(new BasicNameValuePair("tk", signature));
		params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Posts to the withdrawal history address.
        connectionUtils.post(ApiConfig.GETHISTORYDRAW, params);
	}
	
	/**我的合作好友(我的客户)*/
	public static void partnerAty(String agent_id, String newpreson, String orderby, String p, String num,Handler handler) {
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		HashMap map = new HashMap();
        map.put("agent_id",agent_id);
        // The key "newpreson" is used as it stands in both the map and the pair; changing one
        // without the other would make them differ.
        map.put("newpreson",newpreson);
        map.put("orderby",orderby);
        map.put("p",p);
        map.put("num",num);
        try {
			signature = MD5Utils.getSignature(map, times, t);
		} catch (IOException e) {
			e.printStackTrace();
		}
		List params = new ArrayList();
		params.add(new BasicNameValuePair("agent_id", agent_id));
		params.add(new BasicNameValuePair("newpreson",newpreson));
		params.add(new BasicNameValuePair("orderby",orderby));
		params.add(new BasicNameValuePair("p", p));
		params.add(new BasicNameValuePair("num", num));
		params.add(new BasicNameValuePair("tk", signature));
		params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Posts to the GETMYFIRST address.
        connectionUtils.post(ApiConfig.GETMYFIRST, params);
	}
	
	/**我的订单*/
	public static void myOrder(String agent_id, String status, String p, String num,Handler handler) {
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		HashMap map = new HashMap();
        map.put("agent_id",agent_id);
        // status is signed and sent as given alongside the paging fields.
        map.put("status",status);
        map.put("p",p);
        map.put("num",num);
        try {
			signature = MD5Utils.getSignature(map, times, t);
		} catch (IOException e) {
			e.printStackTrace();
		}
		List params = new ArrayList();
		params.add(new BasicNameValuePair("agent_id", agent_id));
		params.add(new BasicNameValuePair("status",status));
		params.add(new BasicNameValuePair("p", p));
		params.add(new BasicNameValuePair("num", num));
		params.add(new BasicNameValuePair("tk", signature));
		params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Posts to the order list address.
        connectionUtils.post(ApiConfig.GETMYORDERLIST, params);
	}
	
	/**Found主页*/
	public static void foundMainAty(String agent_id, String p, String num, String orderby, String startprice,String endprice,String class_id,Handler handler) {
		
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		// Seven fields: agent, paging, sort order, a price range as startprice and endprice
		// strings, and class_id, all passed as given.
		HashMap map = new HashMap();
        map.put("agent_id", agent_id);
        map.put("p",p);
        map.put("num",num);
        map.put("orderby",orderby);
        map.put("startprice",startprice);
        map.put("endprice",endprice);
        map.put("class_id",class_id);
        try {
        	signature = MD5Utils.getSignature(map, times, t);
        } catch (IOException e) {
        	e.printStackTrace();
        }
        List params = new ArrayList();
        params.add(new BasicNameValuePair("agent_id", agent_id));
        params.add(new BasicNameValuePair("p",p));
        params.add(new BasicNameValuePair("num",num));
        params.add(new BasicNameValuePair("orderby",orderby));
        params.add(new BasicNameValuePair("startprice",startprice));
        params.add(new BasicNameValuePair("endprice",endprice));
        // class_id here comes from its own argument, not from a supplier class parameter as in
        // purchaseAty.
        params.add(new BasicNameValuePair("class_id",class_id));
        params.add(new BasicNameValuePair("tk", signature));
        params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Shares GETALLSUPPLIERHOTITEM with shopSearchAty, which sends agent_id and keyword
        // instead of these filters.
        connectionUtils.post(ApiConfig.GETALLSUPPLIERHOTITEM, params);
	}

	/**商品搜索*/
	public static void shopSearchAty(String agent_id,String keyword, Handler handler) {
		
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		// agent_id and keyword are signed unchanged.
		HashMap map = new HashMap();
        map.put("agent_id", agent_id);
        map.put("keyword", keyword);
        try {
			signature = MD5Utils.getSignature(map, times, t);
		} catch (IOException e) {
			e.printStackTrace();
		}
		List params = new ArrayList();
		params.add(new BasicNameValuePair("agent_id", agent_id));
		// keyword+"" turns null into the text "null" for the pair, while the map keeps the raw
		// keyword.
		params.add(new BasicNameValuePair("keyword", keyword+""));
		params.add(new BasicNameValuePair("tk", signature));
		params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Same address as foundMainAty.
        connectionUtils.post(ApiConfig.GETALLSUPPLIERHOTITEM, params);
	}

	/**消息列表*/
	public static void newsMainAty(String p, String num,Handler handler) {
		String signature = "";
		String times = String.valueOf(new Date().getTime());
		String t = times.substring(times.length() - 5, times.length());
		
		// Only the paging fields p and num are signed; no agent_id is sent with this request.
		HashMap map = new HashMap();
		map.put("p",p);
        map.put("num",num);
        try {
        	signature = MD5Utils.getSignature(map, times, t);
        } catch (IOException e) {
        	e.printStackTrace();
        }
        List params = new ArrayList();
        params.add(new BasicNameValuePair("p", p));
        params.add(new BasicNameValuePair("num", num));
        params.add(new BasicNameValuePair("tk", signature));
        params.add(new BasicNameValuePair("t", times));
        HttpConnectionUtils connectionUtils= new HttpConnectionUtils(handler);
        // Posts to the message list address.
        connectionUtils.post(ApiConfig.GETMESSAGELIST, params);
	}
	
}
