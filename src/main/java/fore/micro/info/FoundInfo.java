/*
 * Public-field holder for one goods listing. Prices, counts and commission stay raw strings, so
 * callers must parse them before doing any arithmetic.
 */
package fore.micro.info;

/**
 * 商品
 */
public class FoundInfo {
	public String item_id;
	public String shop_id;
	public String title;
	public String price;
	public String original_price;
	public String num;
	public String supplier_id;
	public String sales_volume;
	public String commision;
	public String img_path;
	public String supplier_name;
	public String total_item_new_num;
	public String show_link;
	public String openid;
	public String licensing_link;
}
