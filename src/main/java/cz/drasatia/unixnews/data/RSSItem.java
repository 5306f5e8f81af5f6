/*
 * One Gson-mapped feed entry, copied into a provider row.
 */
package cz.drasatia.unixnews.data;

import com.google.gson.annotations.SerializedName;

/**
 * Rss item
 *
 */
public class RSSItem{
	public String title;
	public String description;
	public String link;
	public String pubDate;
	
	/**
	 * A missing y:published key leaves this null.
	 */
	@SerializedName("y:published")
	public Published publishedTime;
}
