// A plain stand-in for the unavailable share SDK, written for this app: a share platform known by its name.
package cn.sharesdk.framework;

public class Platform {
	public static final int ACTION_SHARE = 9;

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** What is shared on a platform. */
	public static class ShareParams {
		private String title;
		private String text;
		private String url;
		private String imageUrl;

		public ShareParams(String title, String text, String url, String imageUrl) {
			this.title = title;
			this.text = text;
			this.url = url;
			this.imageUrl = imageUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}

		public String getUrl() {
			return url;
		}

		public String getImageUrl() {
			return imageUrl;
		}
	}
}
