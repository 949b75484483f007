/*
 * Public-field holder for one supplier in the purchase market, with its item count kept as a
 * string.
 */
package fore.micro.info;

/**
 * 采购市场的供应商
 */
public class PurchaseInfo {
	public String supplier_id;
	public String industry_name;
	public String supplier_name;
	public String avatar;
	public String classname;
	public String place;
	public String total_items_num;
}
