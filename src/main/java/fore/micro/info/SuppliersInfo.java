/*
 * Public-field holder for one of the user's suppliers, with every count and income total kept as a
 * string.
 */
package fore.micro.info;

/**
 * 我的供应商
 */
public class SuppliersInfo {
	public String supplier_id;
	public String title;
	public String avatar;
	public String total_item_num;
	public String total_item_new_num;
	public String total_income;
	public String total_order_num;
	public String shop_id;
}
