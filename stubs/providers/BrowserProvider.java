package providers;

/**
 * Stands in for the browser's bookmarks provider (authority browser): one table of bookmarks
 * and folders, starting with the local root folder, the parent of rows inserted without one.
 */
public class BrowserProvider extends TableProvider {
	public BrowserProvider() {
		super("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, title TEXT, url TEXT, favicon BLOB, created INTEGER,"
				+ " bookmark INTEGER, folder INTEGER DEFAULT 0, parent INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0,"
				+ " account_name TEXT, account_type TEXT)",
			"INSERT INTO bookmarks (title, folder, parent) VALUES ('Bookmarks', 1, NULL)");
	}
}
