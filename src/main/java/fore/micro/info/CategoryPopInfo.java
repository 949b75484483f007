/*
 * Public-field holder for one category entry, with both ids kept as strings.
 */
package fore.micro.info;

/**
 * 分类
 */
public class CategoryPopInfo {
	public String supplier_class_id;
	public String er_class_id;
	public String class_name;
}
