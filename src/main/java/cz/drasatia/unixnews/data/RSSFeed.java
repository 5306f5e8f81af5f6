/*
 * Gson fills this from the feed response; only value.items is stored, and only when non-empty.
 */
package cz.drasatia.unixnews.data;

import java.util.List;

/**
 * Rss feed
 *
 */
public class RSSFeed {
	public Value value=new Value();
	public class Value{
		public String title;
		public String pubDate;
		public String link;
		public String description;
		public String generator;
		public List<RSSItem> items;
	}
	public int count;
	
}
