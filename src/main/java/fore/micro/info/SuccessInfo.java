/*
 * Public-field holder for one order, with money and end time kept as strings.
 */
package fore.micro.info;

/**
 * 订单
 */
public class SuccessInfo {
	public String order_no;
	public String receiver_name;
	public String end_time;
	public String money;
	public String img;
}
