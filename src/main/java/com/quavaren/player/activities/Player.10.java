package com.quavaren.player.activities;
import android.graphics.PointF;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.quavaren.player.cache.CacheManager;
import com.quavaren.player.download.DeviceMemory;
import com.quavaren.player.model.AudioItem;
import com.quavaren.player.model.Catalogue;
import com.quavaren.player.model.Edition;
import com.quavaren.player.model.HotspotMap;
import com.quavaren.player.model.ModuleRef;
import com.quavaren.player.model.PageElement;
import com.quavaren.player.model.PageEntry;
import com.quavaren.player.model.PageIndex;
import com.quavaren.player.model.PageInfoProvider;
import com.quavaren.player.model.PhotoGalleryItem;
import com.quavaren.player.model.PolyLink;
import com.quavaren.player.model.RectLink;
import com.quavaren.player.model.ShapeLink;
import com.quavaren.player.model.TextBoxItem;
import com.quavaren.player.model.VideoItem;
import com.quavaren.player.model.YoutubeItem;
import com.quavaren.player.util.Common;

import info.slovenia.catalogues.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Player extends FragmentActivity implements View.OnTouchListener {
    public static boolean allowDownload;

    int[] pageIds;
    private String[] pageNames;
    String[] pageUrls;
    private String chapterName;

    public static Edition pageData;
    PageIndex pageIndex;
    HotspotMap hotspots;
    private Catalogue defaultLinkStyle;
    Thread downloadThread;
    int lastLoadedPage;
    int backgroundColor;
    private PageInfoProvider audioSettings;
    boolean hasSound;
    static int catalogueId;
    private String imageUrlPattern;
    private String cachePath;
    private String mp4Path;
    private String scriptPath;
    private int lockedOrientation;
    boolean fullscreen;
    String authToken;
    String downloadKey;
    String editionXmlName;
    boolean hasSubpages;
    private boolean hasTextBox;

    int pageCount2;
    static int pageWidth;
    static int pageHeight;
    private int landscapeNofP;
    private int landscapeCount;
    private boolean eventsLoaded;
    String baseUrl; // path for files
    String baseUrl2; // path for gallery data files
    private int galleryIndex;
    private String galleryPrefix;
    private List pageLinks;
    private String galleryName;

    private LinkedHashMap actionMap;
    private ParseProgress pageCallback;
    boolean isRendering;
    private boolean hiresBlocked;
    private String debugInfo;
    String defaultTheme = "default";

    /**
     * Parses the edition XML document (cached or downloaded) and fills the fields.
     *
     * @param offLine true to try the cached file first
     * @return 0 on success, 203 or 209 on a token error, 900001 if no XML file exists, 900000 on a parse error
     * @throws MalformedURLException        if the download URL is invalid
     * @throws ParserConfigurationException if no document builder can be created
     */
    protected final int parseEditionXml(boolean offLine) throws MalformedURLException, ParserConfigurationException {
        int iErrCode = 10;
        boolean okDom = false;
        Document doc = null;
        pageCallback = new ParseProgress();
        pageCallback.setSection("file");
        File dir = new File(Environment.getExternalStorageDirectory() + "/com.quavaren.player.exploresloveniacatalogues/" + catalogueId);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        String strCachedFile = dir + "/" + Common.md5Hex("data.dump");

        File f = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();

        if (offLine) {
            f = new File(strCachedFile);
            if (f.exists()) {
                try {
                    doc = db.parse(f);
                    okDom = true;
                } catch (Exception e) {
                    Log.e("eDitionPlayer.Player", "getAndParseEditionXML.parse: " + e.getMessage());
                }
            }
        }

        if (allowDownload && !okDom) {
            pageCallback.setSection("download");
            iErrCode = 20;

            URL editionXML = new URL("http://public.publisher.example/" + editionXmlName);
            try {
                // download File
                InputStream in = editionXML.openStream();
                FileOutputStream fos = new FileOutputStream(strCachedFile);
                DataOutputStream dataOut = new DataOutputStream(new BufferedOutputStream(fos, 8192));
                byte[] buffer = new byte[8192];
                int length;

                // read from source and write into local file
                while ((length = in.read(buffer)) != -1) {
                    dataOut.write(buffer, 0, length);
                }
                in.close();
                dataOut.close();
                fos.close();
            } catch (Exception e) {
                Log.e("eDitionPlayer.Player", "getAndParseEditionXML.download: (" + iErrCode + ") " + e.getMessage());
                allowDownload = false;
            }
        }
        if (!new File(strCachedFile).exists()) {
            return 900001;
        }

        try {
            pageCallback.setSection("check");
            iErrCode = 30;
            if (!okDom) {
                doc = db.parse(new File(strCachedFile));
            }
            doc.getDocumentElement().normalize();

            NodeList tokenErrors = doc.getElementsByTagName("tokenerror");
            if (tokenErrors != null && tokenErrors.getLength() > 0) {
                Node errorNode = tokenErrors.item(0);
                if (errorNode.getAttributes().getNamedItem("number") != null) {
                    int errorNumber = Common.parseIntOrDefault(errorNode.getAttributes().getNamedItem("number").getNodeValue(), -1);
                    switch (errorNumber) {
                        case 203:
                            return 203;
                        case 209:
                            return 209;
                        default:
                            return 203;
                    }
                }
            }
            NodeList nNode = doc.getElementsByTagName("content");
            pageNames = new String[nNode.getLength()];
            pageIds = new int[pageNames.length];

            pageCallback.setSection("TOC");
            iErrCode = 40; // extract Table of Content
            for (int s = 0; s < nNode.getLength(); s++) {
                Node nNode2 = nNode.item(s);
                pageNames[s] = nNode2.getFirstChild().getTextContent();
                pageIds[s] = Integer.parseInt(nNode2.getParentNode().getParentNode().getAttributes().getNamedItem("id").getNodeValue());
            }

            pageCallback.setSection("head");
            iErrCode = 41;
            pageWidth = Integer.parseInt(doc.getElementsByTagName("pageWidth").item(0).getAttributes().getNamedItem("dat").getNodeValue());
            iErrCode = 42;
            pageHeight = Integer.parseInt(doc.getElementsByTagName("pageHeight").item(0).getAttributes().getNamedItem("dat").getNodeValue());

            iErrCode = 43; // extract pageCount2 from the Document
            nNode = doc.getElementsByTagName("AllPages");
            if (pageCount2 != Integer.parseInt(nNode.item(0).getAttributes().getNamedItem("dat").getNodeValue())) {
                pageCount2 = Integer.parseInt(nNode.item(0).getAttributes().getNamedItem("dat").getNodeValue());
                initCacheArrays();
            }

            iErrCode = 43;
            chapterName = doc.getElementsByTagName("publicationLanguage").item(0).getAttributes().getNamedItem("dat").getNodeValue();

            iErrCode = 50;
            hotspots = new HotspotMap(pageCount2);

            // Tablet Parameters
            pageCallback.setSection("TabletParams");
            iErrCode = 5000000;
            Node ipadRoot = doc.getElementsByTagName("ipad").item(0);
            if (ipadRoot != null) {
                NodeList ipadInfo = ipadRoot.getChildNodes();
                if (ipadInfo != null) {
                    for (int s = 0; s < ipadInfo.getLength(); s++) {
                        Node nNode2 = ipadInfo.item(s);
                        pageCallback.setIndex(s);
                        if (nNode2.getNodeType() == Node.ELEMENT_NODE) {
                            if (nNode2.getNodeName().equals("portrait_nop")) {
                                landscapeCount = Integer.parseInt(nNode2.getAttributes().getNamedItem("dat").getNodeValue());
                            } else if (nNode2.getNodeName().equals("landscape_nop")) {
                                landscapeNofP = Integer.parseInt(nNode2.getAttributes().getNamedItem("dat").getNodeValue());
                            } else if (nNode2.getNodeName().equals("backgroundColor")) {
                                backgroundColor = Integer.decode(nNode2.getAttributes().getNamedItem("dat").getNodeValue()) - 0x1000000;
                            } else if (nNode2.getNodeName().equals("locked_orientation")) {
                                String lockedOrientationStr = nNode2.getAttributes().getNamedItem("dat").getNodeValue();
                                if (lockedOrientationStr.equalsIgnoreCase("LANDSCAPE")) {
                                    lockedOrientation = 1;
                                } else if (lockedOrientationStr.equalsIgnoreCase("PORTRAIT")) {
                                    lockedOrientation = 2;
                                }
                            } else if (nNode2.getNodeName().equals("useHiresHTML5")) {
                                if (!hiresBlocked && !isRendering) {
                                    hasSound = nNode2.getAttributes().getNamedItem("dat").getNodeValue().equals("1");
                                }
                            }
                        }
                    }
                }
            }
            Log.d("eDitionPlayer.Player", "landscapeNofP=" + landscapeNofP + " portraitNofP=" + landscapeCount);

            pageCallback.setSection("pages"); // extract page structure
            iErrCode = 1000;
            pageIndex = new PageIndex(pageCount2);
            int mainPageNo = -1;
            int subPageNo;
            int transition;
            int subPageCount = 0;
            nNode = doc.getElementsByTagName("page");
            pageUrls = new String[pageCount2];
            for (int s = 0; s < nNode.getLength(); s++) {
                pageCallback.setIndex(s);
                iErrCode = 1001 + s;
                Node nNode2 = nNode.item(s);
                int pageId = Integer.parseInt(nNode2.getAttributes().getNamedItem("id").getNodeValue());
                subPageNo = -1;
                transition = 1;
                pageCallback.setPage(pageId);
                if (nNode2.getAttributes().getNamedItem("subpage") != null && nNode2.getAttributes().getNamedItem("subpage").getNodeValue().equals("true")) {
                    hasSubpages = true;
                    subPageNo = mainPageNo;
                    subPageCount++;

                    if (nNode2.getAttributes().getNamedItem("transition") != null) {
                        if (nNode2.getAttributes().getNamedItem("transition").getNodeValue().equals("fadein"))
                            transition = 2;
                        else if (nNode2.getAttributes().getNamedItem("transition").getNodeValue().equals("swipe"))
                            transition = 1;
                    }
                } else mainPageNo = pageId;

                pageIndex.entries[pageId - 1] = new PageEntry(pageIndex, subPageNo, transition);
                if (subPageNo != -1) {
                    pageIndex.addSubpage(subPageNo);
                }
                if (nNode2.getAttributes().getNamedItem("hidden") != null && nNode2.getAttributes().getNamedItem("hidden").getNodeValue().equals("true")) {
                    pageIndex.setHidden(pageId);
                }
                if (nNode2.getAttributes().getNamedItem("spreads") != null && nNode2.getAttributes().getNamedItem("spreads").getNodeValue().equals("true")) {
                    pageIndex.setSpread(pageId);
                }
                pageUrls[s] = hasSound ? nNode2.getAttributes().getNamedItem("canvas").getNodeValue().replace("canvas.asp", "canvas_HD.asp") : nNode2.getAttributes().getNamedItem("canvas").getNodeValue();
            }

            // extract paths
            pageCallback.setSection("paths");
            iErrCode = 4000000;
            Node pathRoot = doc.getElementsByTagName("path").item(0);
            if (pathRoot != null) {
                NodeList nNode2 = pathRoot.getChildNodes();
                if (nNode2 != null) {
                    for (int s = 0; s < nNode2.getLength(); s++) {
                        Node nNode3 = nNode2.item(s);
                        if (nNode3.getNodeType() == Node.ELEMENT_NODE) {
                            pageCallback.setIndex(s);
                            if (nNode3.getNodeName().equals("global_path")) {
                                baseUrl = nNode3.getAttributes().getNamedItem("path").getNodeValue();
                                if (nNode3.getChildNodes().getLength() > 0) {
                                    for (int s2 = 0; s2 < nNode3.getChildNodes().getLength(); s2++) {
                                        if (nNode3.getChildNodes().item(s2).getNodeType() == Node.ELEMENT_NODE) {
                                            if (nNode3.getChildNodes().item(s2).getNodeName().equals("gallerydata_path")) {
                                                baseUrl2 = nNode3.getChildNodes().item(s2).getAttributes().getNamedItem("path").getNodeValue();
                                            } else if (nNode3.getChildNodes().item(s2).getNodeName().equals("mp4_path")) {
                                                mp4Path = nNode3.getChildNodes().item(s2).getAttributes().getNamedItem("path").getNodeValue();
                                            } else if (nNode3.getChildNodes().item(s2).getNodeName().equals("script_path")) {
                                                scriptPath = nNode3.getChildNodes().item(s2).getAttributes().getNamedItem("path").getNodeValue();
                                            } else if (nNode3.getChildNodes().item(s2).getNodeName().equals("mp3_path")) {
                                                cachePath = nNode3.getChildNodes().item(s2).getAttributes().getNamedItem("path").getNodeValue();
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
            if (baseUrl == null) {
                baseUrl = "http://public.publisher.example/";
            }
            if (baseUrl2 == null) {
                baseUrl2 = baseUrl;
            }
            if (mp4Path == null) {
                mp4Path = baseUrl;
            }
            if (scriptPath == null) {
                scriptPath = baseUrl;
            }
            if (cachePath == null) {
                cachePath = baseUrl;
            }
            if (imageUrlPattern == null) {
                imageUrlPattern = baseUrl;
            }
            hasSubpages = hasSubpages && subPageCount > 0;

            // extract params
            pageCallback.setSection("params");
            iErrCode = 100000;
            nNode = doc.getElementsByTagName("params");
            if (nNode.getLength() == 1) {
                NodeList nNode2 = nNode.item(0).getChildNodes();
                for (int s = 0; s < nNode2.getLength(); s++) {
                    Node nNode3 = nNode2.item(s);
                    pageCallback.setIndex(s);
                    if (nNode3.getNodeType() == Node.ELEMENT_NODE) {
                        if (nNode3.getNodeName().equals("linkStyle")) {
                            defaultLinkStyle = HotspotMap.parseLinkStyle(nNode3.getAttributes().getNamedItem("dat").getTextContent());
                        } else if (nNode3.getNodeName().equals("subpagesArrow")) {
                            defaultTheme = nNode3.getAttributes().getNamedItem("dat").getTextContent().toLowerCase(Locale.ENGLISH);
                            if (!(defaultTheme.equals("default") || defaultTheme.equals("none"))) {
                                defaultTheme = baseUrl + defaultTheme + "&vn=" + authToken + "&vpn=" + downloadKey;
                            }
                        } else if (nNode3.getNodeName().equals("hideTaskbar")) {
                            fullscreen = nNode3.getAttributes().getNamedItem("dat").getTextContent().toLowerCase(Locale.ENGLISH).equals("true");
                        }
                    }
                }
            }
            pageCallback.setSection("RectLinks"); // extract rect links
            iErrCode = 1000000;
            NodeList nLinks = doc.getElementsByTagName("links");
            int rLinkCount;
            for (int s = 0; s < nLinks.getLength(); s++) {

                Node nLinks2 = nLinks.item(s); // level pages/links
                NodeList nRectLinks2 = nLinks2.getChildNodes();
                rLinkCount = 0;
                int j; // rect links counter
                int XMLPageId = Integer.parseInt(nLinks2.getParentNode().getAttributes().getNamedItem("id").getNodeValue());
                XMLPageId -= 1;
                pageCallback.setPage(XMLPageId + 1);

                iErrCode = 1000000 + XMLPageId * 1000;
                for (int k = 0; k < nRectLinks2.getLength(); k++) {
                    if (nRectLinks2.item(k).getNodeType() == Node.ELEMENT_NODE) {
                        rLinkCount++;
                    }
                }

                hotspots.pages[XMLPageId].initRectLinks(rLinkCount);
                j = 0;
                for (int k = 0; k < nRectLinks2.getLength(); k++) {

                    Node nLinks3 = nRectLinks2.item(k);

                    if (nLinks3.getNodeType() == Node.ELEMENT_NODE) {
                        if (!nLinks3.getNodeName().equals("link")) {
                            continue;
                        }

                        pageCallback.setIndex(j);
                        iErrCode += j;
                        NamedNodeMap aFList = nLinks3.getAttributes();

                        // define rectLink-Object
                        hotspots.pages[XMLPageId].rectLinks[j] = new RectLink();

                        // fill rectLink-Object with data
                        hotspots.pages[XMLPageId].rectLinks[j].id = Integer.parseInt(aFList.getNamedItem("id").getNodeValue());
                        pageCallback.setObjectId(hotspots.pages[XMLPageId].rectLinks[j].id);
                        hotspots.pages[XMLPageId].rectLinks[j].x = Integer.parseInt(aFList.getNamedItem("x").getNodeValue());
                        hotspots.pages[XMLPageId].rectLinks[j].y = Integer.parseInt(aFList.getNamedItem("y").getNodeValue());
                        hotspots.pages[XMLPageId].rectLinks[j].height = Integer.parseInt(aFList.getNamedItem("h").getNodeValue());
                        hotspots.pages[XMLPageId].rectLinks[j].width = Integer.parseInt(aFList.getNamedItem("w").getNodeValue());

                        if (aFList.getNamedItem("activeOnObjId") != null) {
                            hotspots.pages[XMLPageId].rectLinks[j].activeOnObjId = Common.parseIntOrDefault(aFList.getNamedItem("activeOnObjId").getNodeValue(), -1);
                        } else {
                            hotspots.pages[XMLPageId].rectLinks[j].activeOnObjId = -1;
                        }

                        pageCallback.setStep(1);
                        if (aFList.getNamedItem("action") != null) {
                            hotspots.pages[XMLPageId].rectLinks[j].actions = new ArrayList<>(1);
                            hotspots.pages[XMLPageId].rectLinks[j].values = new ArrayList<>(1);
                            hotspots.pages[XMLPageId].rectLinks[j].pageNumbers = new ArrayList<>(2);
                            int actionType = parseActionType(aFList.getNamedItem("action").getNodeValue());
                            hotspots.pages[XMLPageId].rectLinks[j].actions.add(actionType);

                            if (aFList.getNamedItem("value") != null) {
                                String value;
                                if (actionType != 2) {
                                    value = aFList.getNamedItem("value").getNodeValue();
                                } else {
                                    value = appendEdpi(aFList.getNamedItem("value").getNodeValue());
                                }
                                if (isSpecialPage(actionType)) hotspots.pages[XMLPageId].rectLinks[j].pageNumbers.add(Common.parseIntOrDefault(value, 0));
                                hotspots.pages[XMLPageId].rectLinks[j].values.add(value);
                            }
                        }

                        pageCallback.setStep(2);
                        if (aFList.getNamedItem("actions") != null && aFList.getNamedItem("values") != null) {
                            String[] actions = aFList.getNamedItem("actions").getNodeValue().split("\\|\\|");
                            String[] values = aFList.getNamedItem("values").getNodeValue().split("\\|\\|");

                            for (int i = 0; i < actions.length; i++) {
                                int actionType = parseActionType(actions[i]);
                                hotspots.pages[XMLPageId].rectLinks[j].actions.add(actionType);

                                String value;
                                if (actionType != 2) {
                                    value = values[i];
                                } else {
                                    value = appendEdpi(values[i]);
                                }
                                hotspots.pages[XMLPageId].rectLinks[j].values.add(value);
                                if (isSpecialPage(actionType)) hotspots.pages[XMLPageId].rectLinks[j].pageNumbers.add(Common.parseIntOrDefault(value, 0));
                            }
                        }
                        // apply style
                        pageCallback.setStep(3);
                        if (hotspots.pages[XMLPageId].rectLinks[j].actions == null || hotspots.pages[XMLPageId].rectLinks[j].actions.isEmpty()) {
                            hotspots.pages[XMLPageId].rectLinks[j].style = (defaultLinkStyle != null) ? defaultLinkStyle : Player.createPageStyle(-1);
                        } else if (aFList.getNamedItem("linkStyle") != null) {
                            hotspots.pages[XMLPageId].rectLinks[j].style = HotspotMap.parseLinkStyle(aFList.getNamedItem("linkStyle").getTextContent());
                        } else if (defaultLinkStyle != null) {
                            hotspots.pages[XMLPageId].rectLinks[j].style = defaultLinkStyle;
                        } else {
                            hotspots.pages[XMLPageId].rectLinks[j].style = Player.createPageStyle((Integer) hotspots.pages[XMLPageId].rectLinks[j].actions.get(0));
                        }
                        hotspots.pages[XMLPageId].rectLinks[j].goToStats = aFList.getNamedItem("goToStats").getNodeValue().equals("1");

                        j++;
                    }

                }// ^ for (int k = 0; k < nRectLinks2.getLength(); k++)
            } // ^for (int s = 0; s < nLinks.getLength(); s++) rect links


            Node nPolyLinks2;
            int polyLinkCount;
            int l; // polylinks counter

            pageCallback.setSection("PolyLinks");
            iErrCode = 2000000;
            NodeList nPolyLinks = doc.getElementsByTagName("polyLinks");

            for (int s = 0; s < nPolyLinks.getLength(); s++) {

                Node nPolyLinks1 = nPolyLinks.item(s); // level pages/polyLinks
                NodeList nPolyLinks3 = nPolyLinks1.getChildNodes();
                int XMLPageId = Integer.parseInt(nPolyLinks1.getParentNode().getAttributes().getNamedItem("id").getNodeValue());
                XMLPageId -= 1;
                pageCallback.setPage(XMLPageId + 1);
                iErrCode = 2000000 + XMLPageId * 1000;
                NamedNodeMap aFList;

                polyLinkCount = 0;
                for (int k = 0; k < nPolyLinks3.getLength(); k++) {
                    if (nPolyLinks3.item(k).getNodeType() == Node.ELEMENT_NODE) {
                        polyLinkCount++;
                    }
                }

                hotspots.pages[XMLPageId].initPolyLinks(polyLinkCount);


                l = 0;
                for (int k = 0; k < nPolyLinks3.getLength(); k++) {


                    nPolyLinks2 = nPolyLinks3.item(k);
                    if (nPolyLinks2.getNodeType() == Node.ELEMENT_NODE) {
                        if (!nPolyLinks2.getNodeName().equals("polyLink")) {
                            continue;
                        }

                        pageCallback.setIndex(l);
                        iErrCode += l;
                        aFList = nPolyLinks2.getAttributes();

                        // define polyLink-Object
                        hotspots.pages[XMLPageId].polyLinks[l] = new PolyLink();

                        hotspots.pages[XMLPageId].polyLinks[l].id = Integer.parseInt(aFList.getNamedItem("id").getNodeValue());
                        pageCallback.setObjectId(hotspots.pages[XMLPageId].polyLinks[l].id);
                        if (aFList.getNamedItem("activeOnObjId") != null) {
                            hotspots.pages[XMLPageId].polyLinks[l].activeOnObjId = Common.parseIntOrDefault(aFList.getNamedItem("activeOnObjId").getNodeValue(), -1);
                        } else {
                            hotspots.pages[XMLPageId].polyLinks[l].activeOnObjId = -1;
                        }

                        String points = aFList.getNamedItem("points").getNodeValue();

                        // points are written as "x,y*x,y*..."
                        if (!points.equals("")) {
                            String polyStringTemp[] = points.split("\\*");

                            hotspots.pages[XMLPageId].polyLinks[l].points = new PointF[polyStringTemp.length];
                            for (int m = 0; m < polyStringTemp.length; m++) {
                                String polyStringTemp2[] = polyStringTemp[m].split("\\,");

                                if (polyStringTemp2.length == 2) {
                                    hotspots.pages[XMLPageId].polyLinks[l].points[m] = new PointF(Integer.parseInt(polyStringTemp2[0]), Integer.parseInt(polyStringTemp2[1]));
                                }
                            }
                        }

                        pageCallback.setStep(1);
                        if (aFList.getNamedItem("action") != null) {
                            hotspots.pages[XMLPageId].polyLinks[l].actions = new ArrayList<Integer>();
                            hotspots.pages[XMLPageId].polyLinks[l].values = new ArrayList<String>();
                            hotspots.pages[XMLPageId].polyLinks[l].pageNumbers = new ArrayList<Integer>(2);

                            int actionType = parseActionType(aFList.getNamedItem("action").getNodeValue());
                            hotspots.pages[XMLPageId].polyLinks[l].actions.add(actionType);
                            if (aFList.getNamedItem("value") != null) {
                                String value;
                                if (actionType != 2) {
                                    value = aFList.getNamedItem("value").getNodeValue();
                                } else {
                                    value = appendEdpi(aFList.getNamedItem("value").getNodeValue());
                                }
                                hotspots.pages[XMLPageId].polyLinks[l].values.add(value);
                                if (isSpecialPage(actionType)) hotspots.pages[XMLPageId].polyLinks[l].pageNumbers.add(Common.parseIntOrDefault(value, 0));
                            }
                        }

                        pageCallback.setStep(2);
                        if (aFList.getNamedItem("actions") != null && aFList.getNamedItem("values") != null) {
                            String[] actions = aFList.getNamedItem("actions").getNodeValue().split("\\|\\|");
                            String[] values = aFList.getNamedItem("values").getNodeValue().split("\\|\\|");

                            for (int i = 0; i < actions.length; i++) {
                                int actionType = parseActionType(actions[i]);
                                hotspots.pages[XMLPageId].polyLinks[l].actions.add(actionType);

                                String value;
                                if (actionType != 2) {
                                    value = values[i];
                                } else {
                                    value = appendEdpi(values[i]);
                                }
                                hotspots.pages[XMLPageId].polyLinks[l].values.add(value);
                                if (isSpecialPage(actionType)) hotspots.pages[XMLPageId].polyLinks[l].pageNumbers.add(Common.parseIntOrDefault(value, 0));
                            }
                        }
                        // apply style
                        pageCallback.setStep(3);
                        if (hotspots.pages[XMLPageId].polyLinks[l].actions == null || hotspots.pages[XMLPageId].polyLinks[l].actions.isEmpty()) {
                            hotspots.pages[XMLPageId].polyLinks[l].style = (defaultLinkStyle != null) ? defaultLinkStyle : Player.createPageStyle(-1);
                        } else if (aFList.getNamedItem("linkStyle") != null) {
                            hotspots.pages[XMLPageId].polyLinks[l].style = HotspotMap.parseLinkStyle(aFList.getNamedItem("linkStyle").getTextContent());
                        } else if (defaultLinkStyle != null) {
                            hotspots.pages[XMLPageId].polyLinks[l].style = defaultLinkStyle;
                        } else {
                            hotspots.pages[XMLPageId].polyLinks[l].style = Player.createPageStyle((Integer) hotspots.pages[XMLPageId].polyLinks[l].actions.get(0));
                        }

                        hotspots.pages[XMLPageId].polyLinks[l].goToStats = aFList.getNamedItem("goToStats").getNodeValue().equals("1");

                        l++;
                    }
                }// ^ for (int k = 0; k < nPolyLinks3.getLength(); k++)
            } // ^for (int s = 0; s < nPolyLinks.getLength(); s++) poly links


            // extract shape links
            Node nShapeLinks2;
            int shapeLinkCount;
            int shapelinkIndex; // shape links counter

            pageCallback.setSection("ShapeLinks");
            iErrCode = 3000000;
            NodeList nshapeLinks = doc.getElementsByTagName("shapeLinks");

            for (int s = 0; s < nshapeLinks.getLength(); s++) {

                Node nShapeLinks1 = nshapeLinks.item(s); // level pages/shapeLinks
                NodeList nShapeLinks3 = nShapeLinks1.getChildNodes();
                int XMLPageId = Integer.parseInt(nShapeLinks1.getParentNode().getAttributes().getNamedItem("id").getNodeValue());
                XMLPageId -= 1;
                pageCallback.setPage(XMLPageId + 1);
                iErrCode = 3000000 + XMLPageId * 1000;
                NamedNodeMap aFList;

                shapeLinkCount = 0;
                for (int k = 0; k < nShapeLinks3.getLength(); k++) {
                    if (nShapeLinks3.item(k).getNodeType() == Node.ELEMENT_NODE) {
                        shapeLinkCount++;
                    }
                }

                hotspots.pages[XMLPageId].initShapeLinks(shapeLinkCount);


                shapelinkIndex = 0;
                for (int k = 0; k < nShapeLinks3.getLength(); k++) {

                    nShapeLinks2 = nShapeLinks3.item(k);
                    if (nShapeLinks2.getNodeType() == Node.ELEMENT_NODE) {
                        if (!nShapeLinks2.getNodeName().equals("shapelink")) {
                            continue;
                        }

                        pageCallback.setIndex(shapelinkIndex);
                        iErrCode += shapelinkIndex;
                        aFList = nShapeLinks2.getAttributes();

                        // define shapeLink-Object
                        hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex] = new ShapeLink();

                        String value = aFList.getNamedItem("shapeparam").getNodeValue();
                        String values0[] = value.substring(8, value.indexOf(")")).split(",");
                        hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].id = Integer.parseInt(aFList.getNamedItem("id").getNodeValue());
                        pageCallback.setObjectId(hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].id);
                        hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].x = Integer.parseInt(values0[0]);
                        hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].y = Integer.parseInt(values0[1]);
                        hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].width = Integer.parseInt(values0[2]);
                        hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].height = Integer.parseInt(values0[3]);

                        if (aFList.getNamedItem("activeOnObjId") != null) {
                            hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].activeOnObjId = Common.parseIntOrDefault(aFList.getNamedItem("activeOnObjId").getNodeValue(), -1);
                        } else {
                            hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].activeOnObjId = -1;
                        }

                        if (aFList.getNamedItem("action") != null) {
                            hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].actions = new ArrayList<Integer>();
                            hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].values = new ArrayList<String>();
                            hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].pageNumbers = new ArrayList<Integer>(2);

                            int actionType = parseActionType(aFList.getNamedItem("action").getNodeValue());
                            hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].actions.add(actionType);
                            if (aFList.getNamedItem("value") != null) {
                                String tmpValue;
                                if (actionType == 2) {
                                    tmpValue = appendEdpi(aFList.getNamedItem("value").getNodeValue());
                                } else {
                                    tmpValue = aFList.getNamedItem("value").getNodeValue();
                                }
                                hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].values.add(tmpValue);
                                if (isSpecialPage(actionType)) {
                                    String[] valueParts = tmpValue.split(",");
                                    hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].pageNumbers.add(Common.parseIntOrDefault(valueParts[0], 0));
                                }
                            }
                        }


                        pageCallback.setStep(1);
                        if (aFList.getNamedItem("actions") != null && aFList.getNamedItem("values") != null) {
                            String[] actions = aFList.getNamedItem("actions").getNodeValue().split("\\|\\|");
                            String[] values = aFList.getNamedItem("values").getNodeValue().split("\\|\\|");

                            for (int i = 0; i < actions.length; i++) {
                                int actionType = parseActionType(actions[i]);
                                hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].actions.add(actionType);
                                String tmpValue;
                                if (actionType == 2) {
                                    tmpValue = appendEdpi(values[i]);
                                } else {
                                    tmpValue = values[i];
                                }
                                hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].values.add(tmpValue);
                                if (isSpecialPage(actionType)) {
                                    String valueParts[] = tmpValue.split(",");
                                    hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].pageNumbers.add(Common.parseIntOrDefault(valueParts[0], 0));
                                }
                            }
                        }
                        // apply style
                        pageCallback.setStep(2);
                        if (hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].actions == null || hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].actions.isEmpty()) {
                            hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].style = (defaultLinkStyle != null) ? defaultLinkStyle : Player.createPageStyle(-1);
                        } else if (aFList.getNamedItem("linkStyle") != null) {
                            hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].style = HotspotMap.parseLinkStyle(aFList.getNamedItem("linkStyle").getTextContent());
                        } else if (defaultLinkStyle != null) {
                            hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].style = defaultLinkStyle;
                        } else {
                            hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].style = Player.createPageStyle((Integer) hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].actions.get(0));
                        }

                        hotspots.pages[XMLPageId].shapeLinks[shapelinkIndex].goToStats = aFList.getNamedItem("goToStats").getNodeValue().equals("1");

                        shapelinkIndex++;
                    }
                }// ^ for (int k = 0; k < nShapeLinks3.getLength(); k++)
            } // ^for (int s = 0; s < nshapeLinks.getLength(); s++) shape links

            // Extract Interactive-Modul properties
            pageData = new Edition(pageCount2);
            pageCallback.setSection("Interactive");
            iErrCode = 6000000;

            NodeList interactive = doc.getElementsByTagName("interactive");
            for (int s = 0; s < interactive.getLength(); s++) {
                Node interactiveNode = interactive.item(s);
                NodeList nNode2 = interactiveNode.getChildNodes();
                int XMLPageId = Integer.parseInt(interactiveNode.getParentNode().getAttributes().getNamedItem("id").getNodeValue());
                XMLPageId -= 1;
                pageCallback.setPage(XMLPageId + 1);
                iErrCode = 6000000 + XMLPageId * 1000;
                pageCallback.setStep(1);

                int imgs = 0;
                int flvs = 0;
                int ytvs = 0;
                int galleries = 0;
                int mp3s = 0;
                int textboxes = 0;

                for (int k = 0; k < nNode2.getLength(); k++) {
                    if (nNode2.item(k).getNodeType() == Node.ELEMENT_NODE) {
                        if ((nNode2.item(k).getAttributes().getNamedItem("params_edmodul") != null)
                                && (nNode2.item(k).getAttributes().getNamedItem("params_edmodul").getNodeValue().equals("gallery"))) {
                            galleries++;
                        } else if (nNode2.item(k).getNodeName().equals("eDition_png") || nNode2.item(k).getNodeName().equals("eDition_jpg") || nNode2.item(k).getNodeName().equals("eDition_gif")) {
                            imgs++;
                        } else if (nNode2.item(k).getNodeName().equals("eDition_flv")) {
                            flvs++;
                        } else if (nNode2.item(k).getNodeName().equals("eDition_youtube")) {
                            ytvs++;
                        } else if (nNode2.item(k).getNodeName().equals("eDition_mp3")) {
                            mp3s++;
                        } else if (nNode2.item(k).getNodeName().equals("eDition_textbox")) {
                            textboxes++;
                        }
                    }
                }

                pageData.pages[XMLPageId].initPhotoGalleries(galleries);
                pageData.pages[XMLPageId].initImages(imgs);
                pageData.pages[XMLPageId].initVideos(flvs);
                pageData.pages[XMLPageId].initYoutubeVideos(ytvs);
                pageData.pages[XMLPageId].initAudios(mp3s);
                pageData.pages[XMLPageId].initTextBoxes(textboxes);
                pageData.pages[XMLPageId].initModules(galleries + imgs + flvs + ytvs + mp3s + textboxes);

                pageCallback.setStep(2);

                // fill sequentially; peid counts all modules of the page
                imgs = -1;
                galleries = -1;
                flvs = -1;
                ytvs = -1;
                mp3s = -1;
                textboxes = -1;
                int peid = -1;

                for (int k = 0; k < nNode2.getLength(); k++) {

                    Node nNode3 = nNode2.item(k);
                    if (nNode3.getNodeType() == Node.ELEMENT_NODE) {
                        NamedNodeMap multimediaProperties;
                        if (nNode3.getAttributes().getNamedItem("params_edmodul") != null && nNode3.getAttributes().getNamedItem("params_edmodul").getNodeValue().equals("gallery")) {
                            peid++;
                            galleries++;
                            pageCallback.setIndex(galleries);
                            iErrCode += galleries;
                            multimediaProperties = nNode3.getAttributes();

                            // define gallery-Object
                            pageData.pages[XMLPageId].photoGalleries[galleries] = new PhotoGalleryItem();
                            pageData.pages[XMLPageId].photoGalleries[galleries].id = Integer.parseInt(multimediaProperties.getNamedItem("id").getNodeValue());
                            pageCallback.setObjectId(pageData.pages[XMLPageId].photoGalleries[galleries].id);
                            pageData.pages[XMLPageId].photoGalleries[galleries].goToStats = multimediaProperties.getNamedItem("goToStats").getNodeValue().equals("1");

                            pageData.pages[XMLPageId].photoGalleries[galleries].x = Integer.parseInt(multimediaProperties.getNamedItem("x").getNodeValue());
                            pageData.pages[XMLPageId].photoGalleries[galleries].y = Integer.parseInt(multimediaProperties.getNamedItem("y").getNodeValue());
                            pageData.pages[XMLPageId].photoGalleries[galleries].height = Integer.parseInt(multimediaProperties.getNamedItem("h").getNodeValue());
                            pageData.pages[XMLPageId].photoGalleries[galleries].width = Integer.parseInt(multimediaProperties.getNamedItem("w").getNodeValue());

                            pageData.pages[XMLPageId].photoGalleries[galleries].detailWidth = Integer.parseInt(multimediaProperties.getNamedItem("dW").getNodeValue());
                            pageData.pages[XMLPageId].photoGalleries[galleries].detailHeight = Integer.parseInt(multimediaProperties.getNamedItem("dH").getNodeValue());

                            pageData.pages[XMLPageId].photoGalleries[galleries].size = Integer.parseInt(multimediaProperties.getNamedItem("size").getNodeValue());
                            pageData.pages[XMLPageId].photoGalleries[galleries].xmlPath = multimediaProperties.getNamedItem("params_xmlpath").getNodeValue();
                            pageData.pages[XMLPageId].photoGalleries[galleries].data = loadPageData(pageData.pages[XMLPageId].photoGalleries[galleries].id, pageData.pages[XMLPageId].photoGalleries[galleries].xmlPath, offLine);

                            if (pageData.pages[XMLPageId].photoGalleries[galleries].data == null) {
                                pageData.pages[XMLPageId].modules[peid] = new ModuleRef(galleries, 99, -1);
                                String err = "Interactive.PhotoGallery.data is null." +
                                        " (p=" + XMLPageId + " n=" + galleries + " id=" + pageData.pages[XMLPageId].photoGalleries[galleries].id + ")";
                                String errDetails = debugInfo != null ? err + "\n\n" + debugInfo : err;
                                Log.e("eDitionPlayer.Player", err);
                                saveLastError(errDetails);
                                pageData.pages[XMLPageId].photoGalleries[galleries] = null;
                            } else if (pageData.pages[XMLPageId].photoGalleries[galleries].data.alternate) {
                                pageData.pages[XMLPageId].modules[peid] = new ModuleRef(galleries, 6, pageData.pages[XMLPageId].photoGalleries[galleries].id);
                            } else {
                                pageData.pages[XMLPageId].modules[peid] = new ModuleRef(galleries, 1, pageData.pages[XMLPageId].photoGalleries[galleries].id);
                            }

                        }
                        // define image-Object
                        else if (nNode3.getNodeName().equals("eDition_png") || nNode3.getNodeName().equals("eDition_jpg") || nNode3.getNodeName().equals("eDition_gif")) {
                            imgs++;
                            peid++;
                            iErrCode += galleries;
                            multimediaProperties = nNode3.getAttributes();
                            pageData.pages[XMLPageId].images[imgs] = new PageElement();
                            pageData.pages[XMLPageId].images[imgs].id = Integer.parseInt(multimediaProperties.getNamedItem("id").getNodeValue());
                            pageData.pages[XMLPageId].images[imgs].index = imgs;

                            pageData.pages[XMLPageId].images[imgs].x = Integer.parseInt(multimediaProperties.getNamedItem("x").getNodeValue());
                            pageData.pages[XMLPageId].images[imgs].y = Integer.parseInt(multimediaProperties.getNamedItem("y").getNodeValue());
                            pageData.pages[XMLPageId].images[imgs].height = Integer.parseInt(multimediaProperties.getNamedItem("h").getNodeValue());
                            pageData.pages[XMLPageId].images[imgs].width = Integer.parseInt(multimediaProperties.getNamedItem("w").getNodeValue());
                            if (pageData.pages[XMLPageId].images[imgs].width > lastLoadedPage || pageData.pages[XMLPageId].images[imgs].height > lastLoadedPage) {
                                Log.w("eDitionPlayer.Player", "Picture " + pageData.pages[XMLPageId].images[imgs].id + " oversize: w=" + pageData.pages[XMLPageId].images[imgs].width + " h=" + pageData.pages[XMLPageId].images[imgs].height);
                                if (pageData.pages[XMLPageId].images[imgs].width > lastLoadedPage) {
                                    pageData.pages[XMLPageId].images[imgs].width = lastLoadedPage;
                                }
                                if (pageData.pages[XMLPageId].images[imgs].height > lastLoadedPage) {
                                    pageData.pages[XMLPageId].images[imgs].height = lastLoadedPage;
                                }
                            }
                            pageData.pages[XMLPageId].images[imgs].goToStats = multimediaProperties.getNamedItem("goToStats").getNodeValue().equals("1");

                            pageData.pages[XMLPageId].images[imgs].url = baseUrl + multimediaProperties.getNamedItem("dat").getNodeValue() + (multimediaProperties.getNamedItem("dat").getNodeValue().indexOf("&vn=") == -1 ? "&vn=" + authToken : "") + "&vpn=" + downloadKey;

                            if (nNode3.getNodeName().equals("eDition_png")) {
                                pageData.pages[XMLPageId].images[imgs].format = "png";
                            } else if (nNode3.getNodeName().equals("eDition_jpg")) {
                                pageData.pages[XMLPageId].images[imgs].format = "jpg";
                            } else if (nNode3.getNodeName().equals("eDition_gif")) {
                                pageData.pages[XMLPageId].images[imgs].format = "gif";
                            }

                            if (multimediaProperties.getNamedItem("connect") != null) {
                                pageData.pages[XMLPageId].images[imgs].connect = multimediaProperties.getNamedItem("connect").getNodeValue().equals("true");
                            } else {
                                pageData.pages[XMLPageId].images[imgs].connect = false;
                            }

                            if (multimediaProperties.getNamedItem("closeonclick") != null) {
                                pageData.pages[XMLPageId].images[imgs].closeOnClick = multimediaProperties.getNamedItem("closeonclick").getNodeValue().equals("true");
                            } else {
                                pageData.pages[XMLPageId].images[imgs].closeOnClick = true;
                            }

                            if (multimediaProperties.getNamedItem("preload") != null) {
                                pageData.pages[XMLPageId].images[imgs].preload = multimediaProperties.getNamedItem("preload").getNodeValue().equals("true");
                            }

                            if (pageData.pages[XMLPageId].images[imgs].preload) {
                                pageData.pages[XMLPageId].hasPreload = true;
                            }

                            if (multimediaProperties.getNamedItem("anim_show") != null) {
                                pageData.pages[XMLPageId].images[imgs].animShow = multimediaProperties.getNamedItem("anim_show").getNodeValue();
                            } else {
                                pageData.pages[XMLPageId].images[imgs].animShow = "";
                            }

                            if (multimediaProperties.getNamedItem("anim_hide") != null) {
                                pageData.pages[XMLPageId].images[imgs].animHide = multimediaProperties.getNamedItem("anim_hide").getNodeValue();
                            } else {
                                pageData.pages[XMLPageId].images[imgs].animHide = "";
                            }

                            if (multimediaProperties.getNamedItem("order") != null) {
                                pageData.pages[XMLPageId].images[imgs].order = multimediaProperties.getNamedItem("order").getNodeValue();
                            }
                            if (pageData.pages[XMLPageId].images[imgs].order == null || pageData.pages[XMLPageId].images[imgs].order.equals("")) {
                                pageData.pages[XMLPageId].images[imgs].order = "default";
                            }

                            pageData.pages[XMLPageId].images[imgs].scrollMode = -1;
                            if (multimediaProperties.getNamedItem("dev_name") != null) {
                                if (multimediaProperties.getNamedItem("dev_name").getNodeValue().contains("$scrollimage$")) {
                                    pageData.pages[XMLPageId].images[imgs].scrollMode = 0;
                                }
                                if (multimediaProperties.getNamedItem("dev_name").getNodeValue().contains("$ontop$")) {
                                    pageData.pages[XMLPageId].images[imgs].layer = "top";
                                }
                            }

                            if ((pageData.pages[XMLPageId].images[imgs].scrollMode == -1) && (multimediaProperties.getNamedItem("scrollable") != null)) {
                                pageData.pages[XMLPageId].images[imgs].scrollMode = -1;
                                if (multimediaProperties.getNamedItem("scrollable").getNodeValue().equals("sc_horz")) {
                                    pageData.pages[XMLPageId].images[imgs].scrollMode = 1;
                                } else if (multimediaProperties.getNamedItem("scrollable").getNodeValue().equals("sc_vert")) {
                                    pageData.pages[XMLPageId].images[imgs].scrollMode = 2;
                                } else if (multimediaProperties.getNamedItem("scrollable").getNodeValue().equals("sc_both")) {
                                    pageData.pages[XMLPageId].images[imgs].scrollMode = 3;
                                }
                            }

                            pageData.pages[XMLPageId].images[imgs].scrollbar = 1;
                            if (pageData.pages[XMLPageId].images[imgs].scrollMode != -1) {
                                if ((multimediaProperties.getNamedItem("scrollbar") != null) && (multimediaProperties.getNamedItem("scrollbar").getNodeValue().equals("false"))) {
                                    pageData.pages[XMLPageId].images[imgs].scrollbar = -1;
                                }
                                if (multimediaProperties.getNamedItem("scrollpos") != null) {
                                    pageData.pages[XMLPageId].images[imgs].scrollPos = multimediaProperties.getNamedItem("scrollpos").getNodeValue();
                                } else {
                                    pageData.pages[XMLPageId].images[imgs].scrollPos = "tl";
                                }
                            }

                            if (pageData.pages[XMLPageId].images[imgs].layer == null) {
                                pageData.pages[XMLPageId].images[imgs].layer = "xml";
                            }

                            if (!pageData.pages[XMLPageId].images[imgs].animShow.equals("")) {
                                pageData.pages[XMLPageId].animatedCount++;
                            }

                            if (multimediaProperties.getNamedItem("dat").getNodeValue().indexOf("c=") != -1) {
                                String[] ar = multimediaProperties.getNamedItem("dat").getNodeValue().split("&");
                                for (int i = ar.length - 1; i >= 0; i--) {
                                    if (ar[i].startsWith("c=")) {
                                        ar[i] = ar[i].substring(2);
                                        if (ar[i].length() > 20) {
                                            pageData.addImageKey(ar[i], pageData.pages[XMLPageId].images[imgs].id);
                                        }
                                        break;
                                    }
                                }
                            }

                            pageData.pages[XMLPageId].addImageId(pageData.pages[XMLPageId].images[imgs].id);
                            pageData.pages[XMLPageId].modules[peid] = new ModuleRef(imgs, 2, pageData.pages[XMLPageId].images[imgs].id);
                        }
                        // define video-Object
                        else if (nNode3.getNodeName().equals("eDition_flv")) {
                            flvs++;
                            peid++;
                            iErrCode += galleries;
                            multimediaProperties = nNode3.getAttributes();

                            pageData.pages[XMLPageId].videos[flvs] = new VideoItem();
                            pageData.pages[XMLPageId].videos[flvs].id = Integer.parseInt(multimediaProperties.getNamedItem("id").getNodeValue());

                            pageData.pages[XMLPageId].videos[flvs].x = Integer.parseInt(multimediaProperties.getNamedItem("x").getNodeValue());
                            pageData.pages[XMLPageId].videos[flvs].y = Integer.parseInt(multimediaProperties.getNamedItem("y").getNodeValue());
                            pageData.pages[XMLPageId].videos[flvs].height = Integer.parseInt(multimediaProperties.getNamedItem("h").getNodeValue());
                            pageData.pages[XMLPageId].videos[flvs].width = Integer.parseInt(multimediaProperties.getNamedItem("w").getNodeValue());
                            pageData.pages[XMLPageId].videos[flvs].goToStats = multimediaProperties.getNamedItem("goToStats").getNodeValue().equals("1");

                            if (multimediaProperties.getNamedItem("mp4") != null) {
                                pageData.pages[XMLPageId].videos[flvs].url = mp4Path + multimediaProperties.getNamedItem("mp4").getNodeValue();
                            } else {
                                pageData.pages[XMLPageId].videos[flvs].url = mp4Path + "modules_files/video_mp4/" + authToken + "/" + pageData.pages[XMLPageId].videos[flvs].id + ".mp4";
                            }

                            if (multimediaProperties.getNamedItem("videoImage") != null) {
                                pageData.pages[XMLPageId].videos[flvs].imageUrl = mp4Path + multimediaProperties.getNamedItem("videoImage").getNodeValue();
                            }

                            if (multimediaProperties.getNamedItem("connect") != null) {
                                pageData.pages[XMLPageId].videos[flvs].connect = multimediaProperties.getNamedItem("connect").getNodeValue().equals("true");
                            } else {
                                pageData.pages[XMLPageId].videos[flvs].connect = false;
                            }

                            if (multimediaProperties.getNamedItem("autoPlayMode") != null) {
                                pageData.pages[XMLPageId].videos[flvs].autoPlay = multimediaProperties.getNamedItem("autoPlayMode").getNodeValue().equals("1");
                            } else {
                                pageData.pages[XMLPageId].videos[flvs].autoPlay = false;
                            }

                            pageData.pages[XMLPageId].modules[peid] = new ModuleRef(flvs, 3, pageData.pages[XMLPageId].videos[flvs].id);
                        }
                        // define Youtube-Object
                        else if (nNode3.getNodeName().equals("eDition_youtube")) {
                            ytvs++;
                            peid++;
                            iErrCode += galleries;
                            multimediaProperties = nNode3.getAttributes();

                            pageData.pages[XMLPageId].youtubeVideos[ytvs] = new YoutubeItem();
                            pageData.pages[XMLPageId].youtubeVideos[ytvs].id = Integer.parseInt(multimediaProperties.getNamedItem("id").getNodeValue());

                            pageData.pages[XMLPageId].youtubeVideos[ytvs].x = Integer.parseInt(multimediaProperties.getNamedItem("x").getNodeValue());
                            pageData.pages[XMLPageId].youtubeVideos[ytvs].y = Integer.parseInt(multimediaProperties.getNamedItem("y").getNodeValue());
                            pageData.pages[XMLPageId].youtubeVideos[ytvs].height = Integer.parseInt(multimediaProperties.getNamedItem("h").getNodeValue());
                            pageData.pages[XMLPageId].youtubeVideos[ytvs].width = Integer.parseInt(multimediaProperties.getNamedItem("w").getNodeValue());
                            pageData.pages[XMLPageId].youtubeVideos[ytvs].goToStats = multimediaProperties.getNamedItem("goToStats").getNodeValue().equals("1");

                            pageData.pages[XMLPageId].youtubeVideos[ytvs].youtubeId = multimediaProperties.getNamedItem("youtubeid").getNodeValue();

                            pageData.pages[XMLPageId].modules[peid] = new ModuleRef(ytvs, 4, pageData.pages[XMLPageId].youtubeVideos[ytvs].id);
                        }
                        // define audio-Object
                        else if (nNode3.getNodeName().equals("eDition_mp3")) {
                            mp3s++;
                            peid++;
                            iErrCode += galleries;
                            multimediaProperties = nNode3.getAttributes();

                            pageData.pages[XMLPageId].audios[mp3s] = new AudioItem();
                            pageData.pages[XMLPageId].audios[mp3s].id = Integer.parseInt(multimediaProperties.getNamedItem("id").getNodeValue());

                            pageData.pages[XMLPageId].audios[mp3s].x = Integer.parseInt(multimediaProperties.getNamedItem("x").getNodeValue());
                            pageData.pages[XMLPageId].audios[mp3s].y = Integer.parseInt(multimediaProperties.getNamedItem("y").getNodeValue());
                            pageData.pages[XMLPageId].audios[mp3s].height = Integer.parseInt(multimediaProperties.getNamedItem("h").getNodeValue());
                            pageData.pages[XMLPageId].audios[mp3s].width = Integer.parseInt(multimediaProperties.getNamedItem("w").getNodeValue());
                            pageData.pages[XMLPageId].audios[mp3s].goToStats = multimediaProperties.getNamedItem("goToStats").getNodeValue().equals("1");
                            pageData.pages[XMLPageId].audios[mp3s].url = cachePath + multimediaProperties.getNamedItem("mp3").getNodeValue() + "&vn=" + authToken + "&vpn=" + downloadKey;
                            pageData.pages[XMLPageId].audios[mp3s].invisible = (multimediaProperties.getNamedItem("invisible") != null) && (multimediaProperties.getNamedItem("invisible").getNodeValue().equals("true"));
                            pageData.pages[XMLPageId].audios[mp3s].autoplay = (multimediaProperties.getNamedItem("autoplay") != null) && (multimediaProperties.getNamedItem("autoplay").getNodeValue().equals("true"));
                            pageData.pages[XMLPageId].audios[mp3s].repeat = (multimediaProperties.getNamedItem("repeat") != null) && (multimediaProperties.getNamedItem("repeat").getNodeValue().equals("true"));

                            if (multimediaProperties.getNamedItem("connect") != null) {
                                pageData.pages[XMLPageId].audios[mp3s].connect = multimediaProperties.getNamedItem("connect").getNodeValue().equals("true");
                            } else {
                                pageData.pages[XMLPageId].audios[mp3s].connect = false;
                            }

                            pageData.pages[XMLPageId].modules[peid] = new ModuleRef(mp3s, 5, pageData.pages[XMLPageId].audios[mp3s].id);
                        }
                        // define text-Object
                        else if (nNode3.getNodeName().equals("eDition_textbox")) {
                            textboxes++;
                            peid++;
                            iErrCode += galleries;

                            multimediaProperties = nNode3.getAttributes();
                            pageData.pages[XMLPageId].textBoxes[textboxes] = new TextBoxItem();
                            pageData.pages[XMLPageId].textBoxes[textboxes].id = Integer.parseInt(multimediaProperties.getNamedItem("id").getNodeValue());
                            pageData.pages[XMLPageId].textBoxes[textboxes].x = Integer.parseInt(multimediaProperties.getNamedItem("x").getNodeValue());
                            pageData.pages[XMLPageId].textBoxes[textboxes].y = Integer.parseInt(multimediaProperties.getNamedItem("y").getNodeValue());
                            pageData.pages[XMLPageId].textBoxes[textboxes].height = Integer.parseInt(multimediaProperties.getNamedItem("h").getNodeValue());
                            pageData.pages[XMLPageId].textBoxes[textboxes].width = Integer.parseInt(multimediaProperties.getNamedItem("w").getNodeValue());
                            pageData.pages[XMLPageId].textBoxes[textboxes].goToStats = multimediaProperties.getNamedItem("goToStats").getNodeValue().equals("1");

                            pageData.pages[XMLPageId].textBoxes[textboxes].url = imageUrlPattern + multimediaProperties
                                    .getNamedItem("dat")
                                    .getNodeValue()
                                    .replace("[DEVICE]", "android")
                                    + "&vn=" + authToken + "&vpn=" + downloadKey + "&txtId=" +
                                    pageData.pages[XMLPageId].textBoxes[textboxes].id;

                            pageData.pages[XMLPageId].textBoxes[textboxes].settings = multimediaProperties.getNamedItem("settings").getNodeValue();
                            pageData.pages[XMLPageId].textBoxes[textboxes].preload = multimediaProperties.getNamedItem("preload").getNodeValue().equals("true");
                            new TextBoxLoader().execute(XMLPageId, pageData.pages[XMLPageId].textBoxes[textboxes].id, textboxes);
                            pageData.pages[XMLPageId].modules[peid] = new ModuleRef(textboxes, 7, pageData.pages[XMLPageId].textBoxes[textboxes].id);
                            hasTextBox = true;
                        }
                    } // ^ if (nNode3.getNodeType() == Node.ELEMENT_NODE)
                }
            } // ^ for (int s = 0; s < interactive.getLength(); s++)

            // if there are at least one module requiring typeface parser
            if (hasTextBox) {
                // parse fonts
                pageCallback.setSection("TextBox");
                iErrCode = 7000000;
                int fontsCount;
                Node textBoxRoot = doc.getElementsByTagName("textBox").item(0);
                if (textBoxRoot != null) {
                    NodeList nNode2 = textBoxRoot.getChildNodes();
                    if (nNode2 != null) {
                        for (int s = 0; s < nNode2.getLength(); s++) {
                            Node nNode3 = nNode2.item(s);
                            if (nNode3.getNodeType() == Node.ELEMENT_NODE) {
                                if (nNode3.getNodeName().equals("cssStyle")) {
                                    galleryPrefix = nNode3.getTextContent();
                                } else if (nNode3.getNodeName().equals("fonts")) {
                                    fontsCount = nNode3.getChildNodes().getLength();
                                    pageLinks = new ArrayList<FontFace>(fontsCount - 1);
                                    for (int s2 = 0; s2 < fontsCount; s2++) {
                                        if (nNode3.getNodeType() == Node.ELEMENT_NODE) {
                                            NamedNodeMap nFontList = nNode3.getChildNodes().item(s2).getAttributes();
                                            if (nFontList != null) {
                                                pageLinks.add(new FontFace(nFontList.getNamedItem("name").getNodeValue(), nFontList.getNamedItem("web_name").getNodeValue(), nFontList.getNamedItem("web_css").getNodeValue()));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                iErrCode = 7001000;
                pageCallback.setStep(1);
                galleryIndex = 16;
                if (galleryPrefix != null) {
                    for (int j = 0; j < pageLinks.size(); j++) {
                        galleryPrefix = galleryPrefix.replace("ED_".concat(((FontFace) pageLinks.get(j)).name), ((FontFace) pageLinks.get(j)).webName);
                    }
                    // read the body font size from the css
                    int bodyPos = galleryPrefix.indexOf("body");
                    if (bodyPos != -1) {
                        int sizePos = galleryPrefix.substring(bodyPos).indexOf("font-size:");
                        if (sizePos != -1) {
                            int pxPos = galleryPrefix.substring(bodyPos + sizePos + 10).indexOf("px");
                            if (pxPos != -1) {
                                galleryIndex = Common.parseIntOrDefault(galleryPrefix.substring(bodyPos + sizePos + 10, bodyPos + sizePos + 10 + pxPos).trim(), 16);
                            }
                        }
                    }
                }
                pageCallback.setStep(2);
                iErrCode = 7100000;
                InputStream texts = getResources().openRawResource(R.raw.textbox);
                BufferedReader buffer = new BufferedReader(new InputStreamReader(texts));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = buffer.readLine()) != null) {
                    sb.append(line);
                }
                buffer.close();
                texts.close();
                if (galleryPrefix == null)
                    galleryPrefix = "";
                if (sb.toString().startsWith("\ufeff"))
                    galleryName = sb.toString().substring(1);
                else
                    galleryName = sb.toString();
            }

            pageCallback.setSection("Events");
            iErrCode = 8000000;
            pageCallback.setStep(1);
            nNode = doc.getElementsByTagName("events");
            if (nNode.getLength() == 1) {
                NodeList nNode2 = nNode.item(0).getChildNodes();
                for (int s = 0; s < nNode2.getLength(); s++) {
                    Node nNode3 = nNode2.item(s);
                    pageCallback.setIndex(s);
                    if (nNode3.getNodeType() == Node.ELEMENT_NODE && nNode3.getNodeName().equals("event") && nNode3.getAttributes().getNamedItem("name").getTextContent().equals("onexitpubl")) {
                        actionMap.put(1, new ActionEntry(nNode3.getAttributes().getNamedItem("actions").getTextContent(), nNode3.getAttributes().getNamedItem("values").getTextContent()));
                    }
                }
            }
            eventsLoaded = true;

            // read the statistics values from the end of the cached file
            if (f == null)
                f = new File(strCachedFile);
            if (f.exists()) {
                try {
                    pageCallback.setSection("Statistics");
                    FileInputStream fileIS = new FileInputStream(strCachedFile);
                    byte[] bufferRead = new byte[100];
                    fileIS.skip(f.length() - 100);
                    int readLen = fileIS.read(bufferRead);
                    String record = new String(bufferRead, 0, readLen);
                    int si = record.indexOf("<!-- si=");
                    if (si != -1) {
                        record = record.substring(si, 100);
                        String st[] = record.split(" ");
                        for (int i = 1; i < st.length - 1; i++) {
                            pageCallback.setIndex(i);
                            if (st[i].startsWith("si=")) {
                                audioSettings.si = Integer.parseInt(st[i].split("=")[1]);
                                continue;
                            }
                            if (st[i].startsWith("sui=")) {
                                audioSettings.sui = Integer.parseInt(st[i].split("=")[1]);
                                continue;
                            }
                            if (allowDownload && !okDom && st[i].startsWith("ra=")) {
                                audioSettings.ra = st[i].split("=")[1];
                                continue;
                            }
                            if (st[i].startsWith("fr=")) {
                                audioSettings.fr = st[i].split("=")[1].equals("1");
                                if (audioSettings.fr)
                                    audioSettings.pageLimit = 1001;
                            }
                        }
                    }
                    fileIS.close();
                } catch (Exception e) {
                    Log.e("eDitionPlayer.Player", "getAndParseEditionXML fileXML parse: " + e.getMessage());
                }
            }
            if (pageData.isModified()) {
                CacheManager.clearAll();
            }

            return 0;

        } catch (Exception e) {
            Log.e("eDitionPlayer.Player", "getAndParseEditionXML.main: (" + iErrCode + ") " + e.getMessage());
            String errInfo = "getAndParseEditionXML.main: (" +
                    pageCallback.page + "." + pageCallback.section + "#" + pageCallback.index + "[" + pageCallback.step + "]@" + pageCallback.objectId +
                    ") <" + e.getMessage() + ">";
            Log.e("eDitionPlayer.Player", errInfo);
            saveLastError(errInfo);
            new File(strCachedFile).delete();
            DeviceMemory.writeReport(strCachedFile, "pblc." + catalogueId, errInfo);
            return 900000;
        }
    }

}
