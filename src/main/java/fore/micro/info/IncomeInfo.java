/*
 * Public-field holder for income figures, with amounts and the apply flag kept as strings.
 */
package fore.micro.info;

/**
 * 我的收益
 */
public class IncomeInfo {
	public String name;
	public String supplier_id;
	public String total_commission;
	public String remaining_commission;
	public String last_commission;
	public String is_apply;
}
