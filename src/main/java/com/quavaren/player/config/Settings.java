/*
 * Holds mutable static addresses and flags that FrontEnd and Player read. The fields are public
 * and non-final, so code elsewhere can replace these defaults at run time.
 */
package com.quavaren.player.config;

// FrontEnd's settings.
public final class Settings {
	// the publication list; publications' relative addresses resolve against its folder
	public static String packageUrl = "http://public.publisher.example/publications.xml";
	// the page the browser button opens
	public static String browserUrl = "http://public.publisher.example/";
	// the publisher's server: Player fetches edition XMLs from it, and it is their default base path
	public static String publisherUrl = "http://public.publisher.example/";
	// download newer versions of publications already read, after the list loads
	public static boolean autoUpdate = true;

	private Settings() { }
}
