/*
 * Holds one search-history row as SearchDao reads it from, or writes it to, the search table.
 */
package fore.micro.db;

/**
 * 搜索记录
 */
public class Search {
	int id;
	String content;
	String time;

	public Search(int id, String content, String time) {
		this.id = id;
		this.content = content;
		this.time = time;
	}

	public String getContent() {
		return content;
	}
}
