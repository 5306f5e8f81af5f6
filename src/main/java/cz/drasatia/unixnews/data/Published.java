package cz.drasatia.unixnews.data;

/**
 * Yahoo extension for unix posix date
 *
 */
public class Published {
	/**
	 * Seconds since the Unix epoch, kept as text exactly as received.
	 */
	public String utime;
}
