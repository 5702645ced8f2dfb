/*
 * Builds content URIs and MIME type strings under one provider authority, and appends query
 * parameters to existing URIs. A null id selects the table-wide form and a non-null id selects the
 * single-item form. The class is reached through a lazily created singleton that has no instance
 * fields.
 */
package co.com.dordavel.aflsnew.onsite_981.object;

import android.net.Uri;

public class URIBuilder {

	public static final String AUTHORITY = "co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider";

	public static final String PAGE = "page";
	public static final String ROWS = "rows";

	private static final String CONTENT_PREFIX = "content://";
	private static final String MIME_ROWS = "vnd.android.cursor.dir/";
	private static final String MIME_ITEM = "vnd.android.cursor.item/";

	private static URIBuilder instance;

	private URIBuilder() {
	}

	public static URIBuilder getInstance() {
		if (instance == null) {
			instance = new URIBuilder();
		}
		return instance;
	}

	/**
	 * buildUpon works on a copy, so the given Uri is left unchanged, and a repeated argument name
	 * is appended again rather than replaced.
	 */
	public Uri addClause(Uri uri, String argument, String value) {
		Uri.Builder builder = uri.buildUpon();

		builder.appendQueryParameter(argument, value);

		return builder.build();
	}

	public String createType(String table, String id) {
		if (id == null) {
			return MIME_ROWS + table;
		}

		// For table "orders" and id "7" this gives vnd.android.cursor.item/orders/#/7.
		return MIME_ITEM + table + "/#/" + id;
	}

	public Uri createURI(String table, String id) {
		if (id == null) {
			return Uri.parse(CONTENT_PREFIX + AUTHORITY + "/" + table);
		}

		return Uri.parse(CONTENT_PREFIX + AUTHORITY + "/" + table + "/" + id);
	}
}
