/*
 * Public-field holder for one withdrawal record, with amount and paid flag as strings.
 */
package fore.micro.info;

/**
 * 提现历史
 */
public class PresentHistoryInfo {
	public String time;
	public String money;
	public String serialnum;
	public String bank;
	public String name;
	public String have_pay;
}
