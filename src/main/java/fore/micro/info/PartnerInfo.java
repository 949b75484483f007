/*
 * Public-field holder for one partner, with counts and commission kept as strings.
 */
package fore.micro.info;

/**
 * 我的合伙人
 */
public class PartnerInfo {
	public String name;
	public String headimg;
	public String twonum;
	public String threenum;
	public String total_commission;
	public String create_time;
}
