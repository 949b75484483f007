/*
 * Public-field holder for version data, with code and versions both kept as strings.
 */
package fore.micro.info;

/**
 * 版本信息
 */
public class VersionsInfo {
	public String code;
	public String versions;
}
