/*
 * Turns server JSON responses into lists of info objects for the app's screens. Most list parsers
 * first call resultJsonCode. When the code passes, they read the "data" field's text through
 * resultJsonData and treat "[]" or an empty string as the end of the data, showing a short toast;
 * otherwise they build one info object per array element. A code that fails shows the server's
 * "msg" in a long toast instead. resultIncomeInfo and resultPartner skip that envelope and parse
 * the given string as the array itself. Each method returns a new list, empty when nothing was
 * parsed, and lets JSONException escape on malformed text or a missing key.
 */
package fore.micro.net;

import android.content.Context;
import android.widget.Toast;

import fore.micro.info.FoundInfo;
import fore.micro.info.IncomeInfo;
import fore.micro.info.NewsInfo;
import fore.micro.info.PartnerInfo;
import fore.micro.info.PresentHistoryInfo;
import fore.micro.info.PurchaseInfo;
import fore.micro.info.SuccessInfo;
import fore.micro.info.SuppliersInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state, so one instance can serve any number of parse calls. Every Toast it shows needs
 * a Context and a thread with a Looper, so the list parsers are meant to run where the UI can be
 * touched.
 */
public class Json
{
	// 思路很简单 判断当前请求返回的code是一还是0 如果是一的话 走接口 如果是0的话 弹出一个toast 错误
	public String resultJsonCode(String json) throws JSONException
	{                                                            
		// Each helper parses the whole response again. A list parser therefore parses the same
		// text twice: once for "code", then once for "data" or "msg".
		JSONObject object = new JSONObject(json);
		// getString throws JSONException when "code" is absent, and it returns a numeric value as
		// text, so a code sent as the number 1 arrives here as "1".
		String code = object.getString("code");
		return code;
	}

	// 如果返回不是一 直接弹错误信息
	public String resultJsonMsg(String json) throws JSONException
	{                                                            
		JSONObject object = new JSONObject(json);
		// Read only on the failure branch, to put the server's own message in the toast. A failing
		// response without "msg" throws instead of showing anything.
		String msg = object.getString("msg");
		return msg;
	}

	public String resultJsonData(String json) throws JSONException
	{                                                              
		JSONObject object = new JSONObject(json);
		// When "data" holds an array, getString returns that array's JSON text. An empty array
		// therefore comes back as "[]", which is the form the callers compare against.
		String datast = object.getString("data");
		return datast;
	}

	public String resultJsonNum(String json) throws JSONException
	{                                                            
		JSONObject object = new JSONObject(json);
		// Reads "num" the same way as the other helpers.
		String datast = object.getString("num");
		return datast;
	}

	/**
	 * Builds supplier summaries from the enveloped response, copying eight fields per element. For
	 * example, {"code":"1","data":[]} yields an empty list plus the short "all loaded" toast,
	 * while a data array with two supplier objects yields a two-element list.
	 */
	public List<SuppliersInfo> resultSuppliersAty(Context context, String json) throws JSONException
	{                                                            
		List<SuppliersInfo> newmlist = new ArrayList<SuppliersInfo>();
		// 判断code
		String code = resultJsonCode(json);

		if ("1".endsWith(code))
		{
			String datastr = resultJsonData(json);
			// The "[]" test covers an empty array and the length test covers an empty "data"
			// string. Both lead to the short toast and an empty list, with no attempt to parse.
			if ("[]".equals(datastr) || datastr.length() <= 0)
			{
				Toast.makeText(context, "所有数据已经加载完成!", Toast.LENGTH_SHORT).show();
			} else
			{
				SuppliersInfo info = new SuppliersInfo();
				// Builds the array from the text that resultJsonData returned. A "data" value that
				// is an object or a plain string throws JSONException here.
				JSONArray ary = new JSONArray(datastr);
				for (int i = 0; i < ary.length(); i++)
				{
					// A new object per element keeps list entries independent, so changing one row
					// later does not change the others.
					SuppliersInfo info2 = new SuppliersInfo();
					// Every key below must be present. One missing key in any element throws and
					// discards the whole list, including the elements already parsed.
					String supplier_id = ary.getJSONObject(i).getString("supplier_id");
					String title = ary.getJSONObject(i).getString("title");
					String avatar = ary.getJSONObject(i).getString("avatar");
					String total_item_num = ary.getJSONObject(i).getString("total_item_num");
					String total_item_new_num = ary.getJSONObject(i).getString("total_item_new_num");
					String total_income = ary.getJSONObject(i).getString("total_income");
					String total_order_num = ary.getJSONObject(i).getString("total_order_num");
					String shop_id = ary.getJSONObject(i).getString("shop_id");

					info2.supplier_id = supplier_id;
					info2.title = title;
					info2.avatar = avatar;
					info2.total_item_num = total_item_num;
					info2.total_item_new_num = total_item_new_num;
					info2.total_income = total_income;
					info2.total_order_num = total_order_num;
					info2.shop_id = shop_id;
					newmlist.add(info2);
				}
				// Returns early with the filled list. The toast branches fall through to the final
				// return with an empty list.
				return newmlist;
			}
		} else
		{
			// Any other code shows the server's msg and returns an empty list, so callers cannot
			// tell a failure from having no data by the result alone.
			Toast.makeText(context, resultJsonMsg(json), Toast.LENGTH_LONG).show();
		}
		return newmlist;
	}

	// 供货市场 热销前三接口
	public List<FoundInfo> resultSupplierListGoodsDetalis(Context context, String json) throws JSONException
	{                                                            
		// Parses goods entries with fifteen fields each, using the same envelope and empty-data
		// handling as resultSuppliersAty.
		List<FoundInfo> newlist = new ArrayList<FoundInfo>();
		// 判断code
		String code = resultJsonCode(json);

		if ("1".endsWith(code))
		{
			String datastr = resultJsonData(json);
			if ("[]".equals(datastr) || datastr.length() <= 0)
			{
				Toast.makeText(context, "所有数据已经加载完成!", Toast.LENGTH_SHORT).show();
			} else
			{
				JSONArray ary = new JSONArray(datastr);
				for (int i = 0; i < ary.length(); i++)
				{
					FoundInfo info = new FoundInfo();
					String item_id = ary.getJSONObject(i).getString("item_id");
					String shop_id = ary.getJSONObject(i).getString("shop_id");
					String title = ary.getJSONObject(i).getString("title");
					String price = ary.getJSONObject(i).getString("price");
					String original_price = ary.getJSONObject(i).getString("original_price");
					String num = ary.getJSONObject(i).getString("num");
					String supplier_id = ary.getJSONObject(i).getString("supplier_id");
					String sales_volume = ary.getJSONObject(i).getString("sales_volume");
					String commision = ary.getJSONObject(i).getString("commision");
					String img_path = ary.getJSONObject(i).getString("img_path");
					// Here the JSON keys differ from the field names: "supplier_title" fills
					// supplier_name, and "share_link" below fills show_link.
					String supplier_name = ary.getJSONObject(i).getString("supplier_title");
					String total_item_new_num = ary.getJSONObject(i).getString("total_item_new_num");
					String show_link = ary.getJSONObject(i).getString("share_link");
					String openid = ary.getJSONObject(i).getString("openid");
					String licensing_link = ary.getJSONObject(i).getString("licensing_link");
					info.item_id = item_id;
					info.shop_id = shop_id;
					info.title = title;
					info.price = price;
					info.original_price = original_price;
					info.num = num;
					info.supplier_id = supplier_id;
					info.sales_volume = sales_volume;
					info.commision = commision;
					info.img_path = img_path;
					info.supplier_name = supplier_name;
					info.total_item_new_num = total_item_new_num;
					info.show_link = show_link;
					info.openid = openid;
					// All fifteen fields are copied as raw text. Prices and counts stay strings,
					// so any arithmetic is left to the caller.
					info.licensing_link = licensing_link;
					newlist.add(info);
				}
				return newlist;
			}
		} else
		{
			Toast.makeText(context, resultJsonMsg(json), Toast.LENGTH_LONG).show();
		}
		return newlist;
	}

	public List<PurchaseInfo> resultPurchaseAty(Context context, String json) throws JSONException
	{                                                            
		// Maps supplier listing entries with seven fields each, following the same code check,
		// "[]" handling and failure toast as the parsers above.
		List<PurchaseInfo> newlist = new ArrayList<PurchaseInfo>();
		// 判断code
		String code = resultJsonCode(json);

		if ("1".endsWith(code))
		{
			String datastr = resultJsonData(json);
			if ("[]".equals(datastr) || datastr.length() <= 0)
			{
				Toast.makeText(context, "所有数据已经加载完成!", Toast.LENGTH_SHORT).show();
			} else
			{
				JSONArray ary = new JSONArray(datastr);
				for (int i = 0; i < ary.length(); i++)
				{
					PurchaseInfo info = new PurchaseInfo();
					String supplier_id = ary.getJSONObject(i).getString("supplier_id");
					String industry_name = ary.getJSONObject(i).getString("industry_name");
					String supplier_name = ary.getJSONObject(i).getString("supplier_name");
					String avatar = ary.getJSONObject(i).getString("avatar");
					String classname = ary.getJSONObject(i).getString("classname");
					String place = ary.getJSONObject(i).getString("place");
					String total_items_num = ary.getJSONObject(i).getString("total_items_num");
					info.industry_name = industry_name;
					info.supplier_id = supplier_id;
					info.supplier_name = supplier_name;
					info.avatar = avatar;
					info.classname = classname;
					info.place = place;
					info.total_items_num = total_items_num;

					newlist.add(info);
				}
				return newlist;
			}
		} else
		{
			Toast.makeText(context, resultJsonMsg(json), Toast.LENGTH_LONG).show();
		}
		return newlist;
	}

	// 个人中心我的收益
	public List<IncomeInfo> resultIncomeInfo(Context context, String json) throws JSONException
	{                                                            
		// Expects json to be the bare array already, with no code or msg envelope. A "[]" or empty
		// input shows the short toast and returns an empty list.
		List<IncomeInfo> newlist = new ArrayList<IncomeInfo>();

		if ("[]".equals(json) || json.length() <= 0)
		{
			Toast.makeText(context, "所有数据已经加载完成!", Toast.LENGTH_SHORT).show();
		} else
		{
			// A string that is not an array, such as a full enveloped response, throws
			// JSONException here.
			JSONArray ary = new JSONArray(json);
			for (int i = 0; i < ary.length(); i++)
			{
				IncomeInfo info = new IncomeInfo();
				// Each element must carry all thirteen keys read here, because getString throws on
				// any missing one, even for values that are not copied into info.
				String supplier_name = ary.getJSONObject(i).getString("supplier_name");
				String relation_id = ary.getJSONObject(i).getString("relation_id");
				String shop_id = ary.getJSONObject(i).getString("shop_id");
				String supplier_id = ary.getJSONObject(i).getString("supplier_id");
				String agent_id = ary.getJSONObject(i).getString("agent_id");
				String openid = ary.getJSONObject(i).getString("openid");
				String user_id = ary.getJSONObject(i).getString("user_id");
				String add_time = ary.getJSONObject(i).getString("add_time");
				String status = ary.getJSONObject(i).getString("status");
				String total_commission = ary.getJSONObject(i).getString("total_commission");
				String remaining_commission = ary.getJSONObject(i).getString("remaining_commission");
				String last_commission = ary.getJSONObject(i).getString("last_commission");
				String is_apply = ary.getJSONObject(i).getString("is_apply");
				// The supplier's name is stored in the generic name field.
				info.name = supplier_name;
				info.total_commission = total_commission;
				info.remaining_commission = remaining_commission;
				info.last_commission = last_commission;
				info.is_apply = is_apply;
				info.supplier_id = supplier_id;
				newlist.add(info);
			}
			return newlist;
		}

		return newlist;
	}

	// 个人中心余额 提现历史
	public List<PresentHistoryInfo> resultPresentHistory(Context context, String json) throws JSONException
	{                                                            
		// The code must equal "1" exactly to reach the parse branch. Anything else, including the
		// number sent as "01", shows msg.
		List<PresentHistoryInfo> newmlist = new ArrayList<PresentHistoryInfo>();
		// 判断code
		String code = resultJsonCode(json);

		if ("1".equals(code))
		{
			String datastr = resultJsonData(json);
			if ("[]".equals(datastr) || datastr.length() <= 0)
			{
				Toast.makeText(context, "所有数据已经加载完成!", Toast.LENGTH_SHORT).show();
			} else
			{
				JSONArray ary = new JSONArray(datastr);
				for (int i = 0; i < ary.length(); i++)
				{
					PresentHistoryInfo info = new PresentHistoryInfo();
					// Each of the eleven keys read below must be present in every element, or the
					// whole list is lost to a JSONException.
					String log_id = ary.getJSONObject(i).getString("log_id");
					String shop_id = ary.getJSONObject(i).getString("shop_id");
					String user_id = ary.getJSONObject(i).getString("user_id");
					String apply_time = ary.getJSONObject(i).getString("apply_time");
					String trade_time = ary.getJSONObject(i).getString("trade_time");
					String money = ary.getJSONObject(i).getString("money");
					String alipay_account = ary.getJSONObject(i).getString("alipay_account");
					String payee = ary.getJSONObject(i).getString("payee");
					String running_number = ary.getJSONObject(i).getString("running_number");
					String have_pay = ary.getJSONObject(i).getString("have_pay");
					String open_bank = ary.getJSONObject(i).getString("open_bank");
					// The displayed time is apply_time, and serialnum takes running_number.
					info.time = apply_time;
					info.money = money;
					info.serialnum = running_number;
					// bank joins open_bank and alipay_account with no separator. For example, "A"
					// and "B" become "AB", and an empty open_bank leaves just the account.
					info.bank = open_bank + alipay_account;
					info.name = payee;
					info.have_pay = have_pay;
					newmlist.add(info);
				}
				return newmlist;
			}
		} else
		{
			Toast.makeText(context, resultJsonMsg(json), Toast.LENGTH_LONG).show();
		}
		return newmlist;
	}

	// 全部 完成
	public List<SuccessInfo> resultMyOrder(Context context, String json) throws JSONException
	{                                                            
		// Parses order rows once the code equals "1", copying five fields into each SuccessInfo.
		List<SuccessInfo> newmlist = new ArrayList<SuccessInfo>();
		// 判断code
		String code = resultJsonCode(json);

		if ("1".equals(code))
		{
			String datastr = resultJsonData(json);
			if ("[]".equals(datastr) || datastr.length() <= 0)
			{
				Toast.makeText(context, "所有数据已经加载完成!", Toast.LENGTH_SHORT).show();
			} else
			{
				JSONArray ary = new JSONArray(datastr);
				for (int i = 0; i < ary.length(); i++)
				{
					SuccessInfo info = new SuccessInfo();
					String order_no = ary.getJSONObject(i).getString("order_no");
					String receiver_name = ary.getJSONObject(i).getString("receiver_name");
					String user_id = ary.getJSONObject(i).getString("user_id");
					String status = ary.getJSONObject(i).getString("status");
					String end_time = ary.getJSONObject(i).getString("end_time");
					String money = ary.getJSONObject(i).getString("money");
					String pay_type = ary.getJSONObject(i).getString("pay_type");
					// These results are discarded, but each call still throws JSONException if its
					// key is absent. Every order element must therefore carry these seven keys as
					// well as the ones that are stored.
					ary.getJSONObject(i).getString("superior_user_id");
					ary.getJSONObject(i).getString("top_user_id");
					ary.getJSONObject(i).getString("superior_commission");
					ary.getJSONObject(i).getString("top_commission");
					ary.getJSONObject(i).getString("three_user_id");
					ary.getJSONObject(i).getString("three_commission");
					ary.getJSONObject(i).getString("pay_time");
					// img is read last and copied together with end_time, money, order_no and
					// receiver_name.
					String img = ary.getJSONObject(i).getString("img");
					info.img = img;
					info.end_time = end_time;
					info.money = money;
					info.order_no = order_no;
					info.receiver_name = receiver_name;
					newmlist.add(info);
				}
				return newmlist;
			}
		} else
		{
			Toast.makeText(context, resultJsonMsg(json), Toast.LENGTH_LONG).show();
		}
		return newmlist;
	}

	// 我的合伙人
	public List<PartnerInfo> resultPartner(Context context, String json) throws JSONException
	{                                                            
		// Like resultIncomeInfo, this takes the bare array with no envelope and no msg toast. Only
		// "[]" or an empty string shows the short toast.
		List<PartnerInfo> newmlist = new ArrayList<PartnerInfo>();

		if ("[]".equals(json) || json.length() <= 0)
		{
			Toast.makeText(context, "所有数据已经加载完成!", Toast.LENGTH_SHORT).show();
		} else
		{
			JSONArray ary = new JSONArray(json);
			for (int i = 0; i < ary.length(); i++)
			{
				PartnerInfo info = new PartnerInfo();
				String nickname = ary.getJSONObject(i).getString("nickname");
				String headimgurl = ary.getJSONObject(i).getString("headimgurl");
				String total_second_num = ary.getJSONObject(i).getString("total_second_num");
				String total_third_num = ary.getJSONObject(i).getString("total_third_num");
				String total_commission = ary.getJSONObject(i).getString("total_commission");
				String create_time = ary.getJSONObject(i).getString("create_time");
				info.name = nickname;
				info.headimg = headimgurl;
				// total_second_num and total_third_num fill twonum and threenum. headimgurl,
				// stored as headimg, is kept as the raw string.
				info.twonum = total_second_num;
				info.threenum = total_third_num;
				info.total_commission = total_commission;
				info.create_time = create_time;
				newmlist.add(info);
			}
			return newmlist;
		}
		return newmlist;
	}

	// 发现 主界面
	public List<FoundInfo> resultFoundMainAty(Context context, String json) throws JSONException
	{                                                            
		// Produces the same FoundInfo shape as resultSupplierListGoodsDetalis, but with different
		// source keys for two fields, so the two parsers are not interchangeable.
		List<FoundInfo> newmlist = new ArrayList<FoundInfo>();
		// 判断code
		String code = resultJsonCode(json);

		if ("1".equals(code))
		{
			String datastr = resultJsonData(json);
			if ("[]".equals(datastr) || datastr.length() <= 0)
			{
				Toast.makeText(context, "所有数据已经加载完成!", Toast.LENGTH_SHORT).show();
			} else
			{
				JSONArray ary = new JSONArray(datastr);
				for (int i = 0; i < ary.length(); i++)
				{
					FoundInfo info = new FoundInfo();
					String item_id = ary.getJSONObject(i).getString("item_id");
					String shop_id = ary.getJSONObject(i).getString("shop_id");
					String title = ary.getJSONObject(i).getString("title");
					String price = ary.getJSONObject(i).getString("price");
					String original_price = ary.getJSONObject(i).getString("original_price");
					String num = ary.getJSONObject(i).getString("num");
					String supplier_id = ary.getJSONObject(i).getString("supplier_id");
					String sales_volume = ary.getJSONObject(i).getString("sales_volume");
					// commision is filled from "directly_money" here, not from a "commision" key.
					String commision = ary.getJSONObject(i).getString("directly_money");
					String img_path = ary.getJSONObject(i).getString("img_path");
					// supplier_name comes from "supplier_name" here, whereas the goods parser
					// reads "supplier_title".
					String supplier_name = ary.getJSONObject(i).getString("supplier_name");
					String total_item_new_num = ary.getJSONObject(i).getString("total_item_new_num");
					String show_link = ary.getJSONObject(i).getString("share_link");
					String openid = ary.getJSONObject(i).getString("openid");
					String licensing_link = ary.getJSONObject(i).getString("licensing_link");
					info.item_id = item_id;
					info.shop_id = shop_id;
					info.title = title;
					info.price = price;
					info.original_price = original_price;
					info.num = num;
					info.supplier_id = supplier_id;
					info.sales_volume = sales_volume;
					info.commision = commision;
					info.img_path = img_path;
					info.supplier_name = supplier_name;
					info.total_item_new_num = total_item_new_num;
					info.show_link = show_link;
					info.openid = openid;
					info.licensing_link = licensing_link;
					newmlist.add(info);
				}
				return newmlist;
			}
		} else
		{
			Toast.makeText(context, resultJsonMsg(json), Toast.LENGTH_LONG).show();
		}
		return newmlist;
	}

	// 消息 主界面
	public List<NewsInfo> resultNewsMainAty(Context context, String json) throws JSONException
	{                                                            
		// Parses message rows once the code equals "1", copying five fields into each NewsInfo.
		List<NewsInfo> newmlist = new ArrayList<NewsInfo>();
		// 判断code
		String code = resultJsonCode(json);

		if ("1".equals(code))
		{
			String datastr = resultJsonData(json);
			if ("[]".equals(datastr) || datastr.length() <= 0)
			{
				Toast.makeText(context, "所有数据已经加载完成!", Toast.LENGTH_SHORT).show();
			} else
			{
				JSONArray ary = new JSONArray(datastr);
				for (int i = 0; i < ary.length(); i++)
				{
					NewsInfo info = new NewsInfo();
					String message_id = ary.getJSONObject(i).getString("message_id");
					String content = ary.getJSONObject(i).getString("content");
					String title = ary.getJSONObject(i).getString("title");
					String is_read = ary.getJSONObject(i).getString("is_read");
					String create_time = ary.getJSONObject(i).getString("create_time");
					info.message_id = message_id;
					info.content = content;
					info.title = title;
					info.time = create_time;
					// status holds the raw is_read text and time holds create_time. The text is
					// passed through unchanged, with no conversion to a boolean or a date.
					info.status = is_read;
					newmlist.add(info);
				}
				return newmlist;
			}
		} else
		{
			Toast.makeText(context, resultJsonMsg(json), Toast.LENGTH_LONG).show();
		}
		return newmlist;
	}
}
