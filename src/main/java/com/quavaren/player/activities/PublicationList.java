/*
 * parse builds one Publication per publication element from its attributes. The constructor then
 * records the position of each publication that is not free in products, so product index 0 to n-1
 * maps to a position in publications. storedVersion and the purchase fields are not read from the
 * XML and start at their defaults.
 */
package com.quavaren.player.activities;

import com.quavaren.player.util.Common;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// The publications of the list XML (<publications><publication id=.. …/></publications>), in list order.
final class PublicationList {
	static final class Publication {
		int editionId;
		String project;
		String edition;
		String title;
		int pageCount;
		String editionXml;
		int version;
		boolean free;
		String productId;
		// start page of the offline copy (OfflinePageDownloader), or null
		String offlineUrl;
		// the version read last ("Versions" preferences), -1 if none
		int storedVersion = -1;
		int purchaseState;
		String purchaseToken;
		String orderId;

		/**
		 * A publication opens when it is free or its purchaseState is 100.
		 */
		boolean isOpenable() { return free || purchaseState == 100; }
	}

	/**
	 * Shared list with no publications and no products.
	 */
	static final PublicationList EMPTY = new PublicationList(new Publication[0]);

	final Publication[] publications;
	// publications[] index of each publication for sale, in list order
	private final int[] products;

	/**
	 * Two passes, one to size the array and one to fill it: free flags true, false, true, false
	 * give products 1 and 3.
	 */
	PublicationList(final Publication[] p) {
		publications = p;
		int n = 0;
		for (final Publication q : p) if (!q.free) n++;
		products = new int[n];
		n = 0;
		for (int i = 0; i < p.length; i++) if (!p[i].free) products[n++] = i;
	}

	// Relative addresses (offline) resolve against base, the list's folder.
	static PublicationList parse(final String xml, final String base) throws Exception {
		// Matches publication elements at any depth, in document order.
		final NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getElementsByTagName("publication");
		final Publication[] list = new Publication[nodes.getLength()];
		for (int i = 0; i < list.length; i++) {
			final Element publicationNode = (Element) nodes.item(i);
			final Publication p = list[i] = new Publication();
			// A missing id reads as an empty string, which makes parseInt throw, and the exception
			// leaves parse.
			p.editionId = Integer.parseInt(publicationNode.getAttribute("id"));
			p.project = publicationNode.getAttribute("project");
			p.edition = publicationNode.getAttribute("edition");
			p.title = publicationNode.getAttribute("title");
			// Defaults of 1 page and version 0 are passed to parseIntOrDefault.
			p.pageCount = Common.parseIntOrDefault(publicationNode.getAttribute("pages"), 1);
			p.editionXml = publicationNode.getAttribute("xml");
			p.version = Common.parseIntOrDefault(publicationNode.getAttribute("version"), 0);
			// Only the exact text "true" marks a publication as free.
			p.free = publicationNode.getAttribute("free").equals("true");
			p.productId = publicationNode.getAttribute("product");
			// An absent attribute gives null; otherwise base is prefixed, so base "lists/" with
			// "a.html" gives "lists/a.html".
			p.offlineUrl = publicationNode.getAttribute("offline").isEmpty() ? null : base + publicationNode.getAttribute("offline");
		}
		return new PublicationList(list);
	}

	int indexOfEdition(final int editionId) {
		// The first match wins; -1 means the id is not in the list.
		for (int i = 0; i < publications.length; i++) if (publications[i].editionId == editionId) return i;
		return -1;
	}

	// Index among the products for sale, -1 if none has this id.
	int productIndex(final String productId) {
		// getAttribute gives "" when the attribute is absent, so a stored productId is never null
		// here.
		for (int i = 0; i < products.length; i++) if (publications[products[i]].productId.equals(productId)) return i;
		return -1;
	}

	/**
	 * Has no bounds check: the index must come from productIndex.
	 */
	int publicationOfProduct(final int productIndex) { return products[productIndex]; }
}
