/*
 * Copies a web publication to local storage for offline reading. It fetches the start page, finds
 * the URL of its file list, and parses that list into a base URL and ResourceInfo entries. It then
 * saves the start page and scans it for scripts and linked files. Stylesheets are downloaded
 * first, and the url(...) references inside them are queued. Next it downloads the queued items
 * and rewrites URLs in the saved stylesheets and start page to flat local names. Finally it
 * downloads each listed resource, reporting totals and finished items to the listener, which must
 * be set before download runs.
 */
package com.quavaren.player.download;

import android.util.Log;

import com.quavaren.player.model.DownloadQueue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class OfflinePageDownloader {

	/**
	 * rewriteUrlAttributes tries these in this order, and the first one found on a line and not
	 * skipped decides that line's rewrite.
	 */
	private static final String RESOURCE_PREFIXES[] = new String[] { "src=", "href=", "edge_offline_content=", "url(" };
	
	/**
	 * Written by cancel from another thread. It is never cleared, so once set, every later
	 * download on this instance returns -1 before the file list is read.
	 */
	private volatile boolean cancelled = false;
	private int offlineId;
	/**
	 * Script, linked and stylesheet-referenced URLs. The list is created per download and set to
	 * null once fetched.
	 */
	private List<DownloadItem> pendingResources;
    private String baseUrl;
    /**
     * Linked stylesheets and edge_download files. They are fetched before pendingResources because
     * scanning them appends to that list.
     */
    private List<String> cssFiles;
    /**
     * Local root, the publication folder plus /inf. Queued files are saved here under flat names,
     * while listed resources keep the subfolders in their src.
     */
    private String infinityDir;
    /**
     * File-list entries after the header line, indexed one less than their line.
     */
    private ResourceInfo[] resources;
    private int totalKb;
    public DownloadListener listener;
    
    // Turns a resource URL into a path relative to its host, without query string or fragment.
    private static String toRelativePath(String url) {
        // strip scheme and host
    	int p1 = url.indexOf("//");
    	int p2 = url.indexOf("\"\"");
    	if ((p1 != -1 && p2 == -1) || (p2 > p1)) {
            int p = url.indexOf("/", p1 + 2);
            if (p != -1 && url.substring(p).startsWith("/"))
            	url = url.substring(p).substring(1);
    	} else if (url.startsWith("/"))
    		url = url.substring(1);
		// strip params
		p1 = url.indexOf("?");
		if (p1 != -1)
			url = url.substring(0, p1);
		else {
	    	// strip hashtag
			p1 = url.indexOf("#");
			if (p1 != -1)
				url = url.substring(0, p1);
		}
    	return url;
    }
    
    private void collectCssUrls(String cssUrl, String cssFile) {
        try {
        	String cssBaseUrl = null;
            int i = cssUrl.indexOf("//");
            if (i != -1) {
            	int p = cssUrl.indexOf("/", i + 3);
                if (p == -1)
                	cssBaseUrl = cssUrl + "/";
                else
                	cssBaseUrl = cssUrl.substring(0, p + 1);
            }
        	String line;
            int p;
            File file = new File(cssFile);
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                while ((line = reader.readLine()) != null) {
                    p = line.indexOf("url(");
                    if (p != -1 && line.indexOf(")", p) != -1) {
                       int last = line.indexOf(")", p);
                       // The text runs from "url(" to the first ")" after it, with quotes removed,
                       // so url('img/a.png') gives img/a.png. Without that ")" the line is skipped.
                       String newSrc = line.substring(p + 4, last).replace("\"", "").replace("'", "");
                       i = newSrc.indexOf("//");
                       if (i != -1) 
                    	   pendingResources.add(new DownloadItem(this, "http://" + newSrc.substring(i + 2), null));
                       else
                    	   pendingResources.add(new DownloadItem(this, (cssBaseUrl != null ? cssBaseUrl : baseUrl) + (newSrc.startsWith("/") ? newSrc.substring(1) : newSrc), cssUrl));
                    }
                }
            } finally {
                reader.close();
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Every line ends in \n after the rewrite, whatever line ending the file had before.
     */
    private static void rewriteFile(String path, boolean rewriteRelativeUrls) {
        try {
            File file = new File(path);
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = null;
            StringBuilder sb = new StringBuilder();
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(rewriteUrlAttributes(line, rewriteRelativeUrls)).append("\n"); 
                }
            } finally {
                reader.close();
            }
            // The writer opens only after the reader is closed and all the text is in sb, because
            // FileWriter empties the file when it opens.
            FileWriter writer = new FileWriter(path);
            try {
                writer.write(sb.toString());
            } finally {
                writer.close();
            }
        }  catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    // Tells whether the given path lies inside the given directory.
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling such as /x/inf2 from matching /x/inf.
            // Canonical paths resolve ../ first, so a src of ../a lands outside.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that can't be resolved counts as outside, which download records as a failed
            // item.
            return false;
        }
    }
    
    /**
     * Returns the text after the last dot, or "" when there is none. A dot in a folder name counts
     * too, so a/b.c/d gives c/d.
     */
    private static String getFileExtension(String path) {
    	int p = path.lastIndexOf(".");
		String ext = "";
		if (p >= 0)
			ext = path.substring(p + 1);
		return ext;
    }
    
    // Rewrites the URL of the first matching attribute in the line to a local path.
    private static String rewriteUrlAttributes(String line, boolean rewriteRelativeUrls) {
        int p = 0;
        for (int k = 0; k < RESOURCE_PREFIXES.length; k++) {
            // p holds the position of this prefix. Later steps move it to the character that opens
            // the value.
            p = line.indexOf(RESOURCE_PREFIXES[k]);
            if (p != -1) {
            	// An empty quoted value for this prefix anywhere in the line, or the prefix ending
            	// the line, skips to the next prefix.
            	if (line.indexOf(RESOURCE_PREFIXES[k] + "\"\"") != -1 || p + RESOURCE_PREFIXES[k].length() == line.length())
            		continue;
                // A quote after the prefix ends the value at the matching quote. Anything else is
                // taken as the url(...) form, ending at ")". A value not ended on the line stays.
                char start = line.charAt(p + RESOURCE_PREFIXES[k].length());
                boolean quoted = (start == '"' || start == '\'');
                if (quoted)
                	p = line.indexOf(start, p);
                else {
                	start = ')';
                    // For url(, the value starts after "(" and runs to the next ")".
                    p = line.indexOf("(", p);
                }
                if (p != -1 && line.indexOf(start, p + 1) != -1) {
                	int q = line.indexOf(start, p + 1);
                	String url = line.substring(p + 1, q);
                    // may have http:// or https://
                	int i = url.indexOf("//");
                	// Keeps everything after the first "/" past the host, or after the first "/"
                	// of a relative URL. If there is no "/", j is -1 and the whole URL is kept.
                	// Flattened, a relative URL keeps its whole path but a leading "/", as the
                	// name of the file saved for it does.
                	int j = url.indexOf("/", i != -1 ? i + 2 : 0);
                	String newSrc = "";
                	if (rewriteRelativeUrls) {
	                    newSrc = url.substring(i == -1 && j > 0 ? 0 : j + 1);
	                    newSrc = newSrc.replace("/", "--");
                	} else {
                		newSrc = url.substring(j + 1);
                	}
                    // replace swaps every copy of the URL text in the line, not only the one in
                    // this attribute.
                    line = line.replace(url, newSrc);
			    }
                // The loop breaks after the first prefix that is found and not skipped, even when
                // its value is not closed. A line with both src= and href= therefore has only src
                // rewritten.
                break;
			}
		}
        return line;
    }
	
    // Collects the scripts and linked files referenced by the start page.
    private void parseStartHtml(String path) {
        try {
            File file = new File(path);
            String line = null;
            BufferedReader reader = new BufferedReader(new FileReader(file));
            // JS
            while ((line = reader.readLine()) != null) {
                // Lines are split on spaces, and only the first src= token is used. Its value is
                // cut at the next "=", so a.js?x=1 becomes a.js?x.
                if (line.indexOf("language=\"javascript\"") != -1) {
                    String [] tokens = line.split(" ");
                    for (int i = 0; i < tokens.length; i++) {
                        if (tokens[i].startsWith("src=")) {
                            String newSrc = tokens[i].split("=")[1].replace("\"", "");
                            if (newSrc.length() > 0) {
                               pendingResources.add(new DownloadItem(this, newSrc, null));
                            }
                            break;
                        }
                    }
                } else {
                    // A line with the edge_download marker sends its href to cssFiles whatever the
                    // extension. A "link href=" line sends only .css files there and queues the
                    // rest.
                    int k = line.indexOf("<!-- edge_download -->");
                    if (k == -1)
                        k = line.indexOf("link href=");
                	if (k != -1) {
	                    String [] tokens = line.split(" ");
	                    for (int i = 0; i < tokens.length; i++) {
	                        if (tokens[i].startsWith("href=")) {
	                            String newSrc = tokens[i].split("=")[1].replace("\"", "");
	                            if (newSrc.length() > 0) {                            	
	                               if (line.indexOf("<!-- edge_download -->") == - 1 && !getFileExtension(newSrc).equals("css"))
	                            	   pendingResources.add(new DownloadItem(this, newSrc, null));
	                               else
	                            	   cssFiles.add(newSrc);
	                            }
	                            break;
	                        }
                		}
                	}
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	    
	public int download(int offlineId, String startUrl, DownloadQueue dq) {
		this.offlineId = offlineId;
		resources = null;
		String response = HttpFetcher.fetch(startUrl);
		int p, q;
		// A result under 10 characters is one of HttpFetcher.fetch's status codes, not a page.
		if (response.length() < 10)
			return -1;
		p = response.indexOf("offline_files_list=");
		if (p == -1)
			return -1;
		// p + 20 skips the 19-character key and the quote that opens its value.
		q = response.indexOf("\"", p + 20);
		if (q < 0)	
			return -1;
		String listUrl = response.substring(p + 20, q);
		if (listUrl == null)
			return -1;
		if (cancelled)
			return -1;
		// parse the index
		response = HttpFetcher.fetch(listUrl);
		if (response.length() < 10)
			return -1;
    	// Entries are separated by "|" at the end of a line. The first entry's first token carries
    	// the base URL after its "=". Later entries carry src=, size= and total_kb= tokens.
    	String lines[] = response.split("\\|\n");
    	if (lines.length == 0)
    		return -1;
        String [] tokens = lines[0].split(" ");
       	baseUrl = tokens[0].split("=")[1].replace("\"", "").replace("\n", "");
        resources =  new ResourceInfo[lines.length - 1];;
        for (int i = 1; i < lines.length; i++) {
        	tokens = lines[i].split(" ");
        	resources[i - 1] = new ResourceInfo(this);
        	for (int j = 0; j < tokens.length; j++) {
        		// A non-numeric size or total_kb value throws NumberFormatException out of
        		// download. An entry holding total_kb sets totalKb and its own sizeKb. Without a
        		// src, an entry is counted in the progress but not fetched.
        		if (tokens[j].startsWith("src="))
        			resources[i - 1].src = tokens[j].split("=")[1].replace("\"", ""); 
        		else if (tokens[j].startsWith("size="))
        			resources[i - 1].sizeKb = Integer.parseInt(tokens[j].split("=")[1].replace("\"", ""));
        		else if (tokens[j].startsWith("total_kb="))
        			totalKb = resources[i - 1].sizeKb =  Integer.parseInt(tokens[j].split("=")[1].replace("\"", ""));
        	}
        }
		// 2. Start the download:
        listener.onProgress(resources.length);
		// first, download the start.html
		infinityDir = DownloadUtils.publicationDir(offlineId) + "/inf"; 
        // The first onProgress counted only listed resources. The scans below add items, so the
        // total is sent again.
        String mainHtml = infinityDir + "/start.html";
        DownloadUtils.downloadFile(startUrl, mainHtml, dq);
        // parse html to find all resources
        pendingResources =  new ArrayList<>();
        cssFiles = new ArrayList<>();
        parseStartHtml(mainHtml);
        int total = resources.length;
        total += cssFiles.size() + pendingResources.size();
        listener.onProgress(total);
        int fail = 0;
        for (int i = 0; i < cssFiles.size(); i++) {
			String filePath = infinityDir + "/" + toRelativePath(cssFiles.get(i)).replace("/", "--");
        	if (!DownloadUtils.downloadFile(cssFiles.get(i), filePath, dq))
        		fail++;
        	String ext = getFileExtension(cssFiles.get(i));
        	// Only .css files are scanned and rewritten. Other edge_download files are just saved.
        	if (ext.equals("css")) {
	            collectCssUrls(cssFiles.get(i), filePath);
	            // The scan comes first, since the rewrite replaces the URLs that collectCssUrls
	            // resolves.
	            rewriteFile(filePath, true);
        	}
            listener.onItemDone(true);
        } 
        // Recomputed because collectCssUrls appended to pendingResources during the stylesheet
        // loop.
        total = resources.length + cssFiles.size() + pendingResources.size();
        listener.onProgress(total);
        cssFiles = null;
        for (int i = 0; i < pendingResources.size(); i++) {
			String filePath = infinityDir + "/" + toRelativePath(pendingResources.get(i).url).replace("/", "--");
        	if (!DownloadUtils.downloadFile(pendingResources.get(i).url, filePath, dq, pendingResources.get(i).sourceCss))
        		fail++;
            listener.onItemDone(true);
        } 
        pendingResources = null;
        // start.html is rewritten only after its scan, and onItemDone(false) marks it as done.
        rewriteFile(mainHtml, true);
        listener.onItemDone(false);
        // Cancel is checked here only, before each listed resource, and returns 1 without the
        // fail-rate check.
        for (int i = 0; i < resources.length; i++) {
        	if (resources[i] != null) {
            	if (cancelled)
            		return 1;
                if (resources[i].src != null && resources[i].src.length() > 0) {
                	String filePath = infinityDir + "/" + resources[i].src;
                	// A src that leads outside infinityDir counts as a failure and is not fetched.
                	if (!isInsideDir(infinityDir, filePath)) {
                		fail++;
                        listener.onItemDone(true);
                		continue;
                	}
                	// skip edc/ files that are already present
                	if (resources[i].src.startsWith("edc/") && new File(filePath).exists()) {
                        listener.onItemDone(true);
                		continue;
                	}
                    // Listed HTML pages get the non-flattening rewrite, so their subfolder paths
                    // stay.
                    if (!DownloadUtils.downloadFile(baseUrl + resources[i].src, filePath, dq))
                    	fail++;
                    if (filePath.endsWith(".html"))
                    	rewriteFile(filePath, false) ;
                }
                listener.onItemDone(true);
        	}
        }
    	resources = null;
    	// total is the count taken after the stylesheet loop. Example: 3 failures in 100 give
    	// 0.03, so the result is 0, while 4 in 100 give -1. With no items, 0/0 is NaN and the
    	// result is -1.
    	float failRate = ((float)fail/(float)total);
    	Log.d("eDitionPlayer.Player", "InfinityDownload.failRate = " + failRate);
    	return failRate < 0.031f ? 0 : -1;
	}
	
	public void cancel() {
		// Seen by the running download at its next check, after the first fetch or before the next
		// listed resource.
		cancelled = true;
	}
	
	public final void  setListener(DownloadListener listener) {
	   // Must be called before download, which calls the listener without a null check.
	   this.listener = listener;
	}
}
