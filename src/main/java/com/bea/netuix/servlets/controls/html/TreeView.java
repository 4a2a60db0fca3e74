package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.servlets.controls.NetUIxControl;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class TreeView extends NetUIxControl {

	/**
	 * HTML to mimic a Tab Space
	 */
	private static String TAB_SPACE = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";

	/** Name of this Tree View */
	private String name;
	
	/**
	 * TreeMap used to store parent/child relationships.  node ids are used as keys.
	 * The associated values are Lists of node ids which represent the children 
	 * for the node id associated with that key.
	 */
	private TreeMap tree = new TreeMap();
	
	/**
	 * HashMap used to store node titles.  These titles will be output when the
	 * component is rendered.  node ids are used as keys, titles are used as values.
	 */
	private HashMap titles = new HashMap();
	
	/**
	 * HashMap used to store node URLs.  These URLs will be output when the
	 * component is rendered.  node ids are used as keys, URLs are used as values.
	 */
	private HashMap urls = new HashMap();
	
	/**
	 * Set the name of this Tree View
	 */
	public void setName(String nm) {
		name = nm;
	}
	
	/**
	 * Get the name of this Tree View
	 */
	public String getName() {
		return name;
	}

	/**
	 * Add an entry to the tree.  Entries should be added starting at the root node working down.  
	 * If entries are not added in the proper order nodes may not be rendered in the hierarchical manner nor may they be rendered at all.  
	 * 
	 * @param nodeTitle The text that is to be used as a title for this node
	 * @param nodeId The identity of this node.  This identity should be unique within the tree.
	 * @param parentId The identity of this nodes parent node.  The identity should be the same as the nodeId that this node belongs to.
	 */
	public void addNode(String nodeTitle, String nodeId, String parentId) {
		// update titles HashMap
		titles.put(nodeId, nodeTitle);

		// initialize childList for this new entry
		List childList = new ArrayList();
		// add this entry to the tree
		tree.put(nodeId, childList);
		
		// add this entry to parents list
		if ((parentId != null) && (parentId.length() != 0)) {
			// check to see if parent has already been added
			if (tree.containsKey(parentId)) {
				// this parent node has already been added, simply add this instance as a child
				List tempList = (List)tree.get(parentId);
				// ArrayList allows duplicates, so adding the same node twice under one parent
				// renders it twice.
				tempList.add(nodeId);
				tree.put(parentId, tempList);
			} else {
				// add this node as parent, entries should be added to the tree working down
				List tempList = new ArrayList();
				// Placeholder parent whose title is its own id. A later addNode for this id
				// replaces this list with an empty one, which drops nodeId; this is why parents
				// must be added before children.
				tempList.add(nodeId);
				tree.put(parentId, tempList);
				// add this parentId to titles HashMap.  parentId will be used to output title
				titles.put(parentId, parentId);
			}
		}
	}

	/**
	 * Add an entry to the tree.  Entries should be added starting at the root node working down.
	 * 
	 * @param nodeTitle The text that is to be used as a title for this node
	 * @param nodeId The identity of this node.  This identity should be unique within the tree.
	 * @param parentId The identity of this nodes parent node.  The identity should be the same as the nodeId that this node belongs to.
	 * @param url The url that this node should hyperlink to.
	 */
	public void addNode(String nodeTitle, String nodeId, String parentId, String url) {
		// update urls HashMap
		urls.put(nodeId, url);
		
		// add node title and node id
		addNode(nodeTitle, nodeId, parentId);
	}

	/**
	 * Removes an entry from the tree.
	 * 
	 * @param nodeId The identity of this node.  This identity should be unique within the tree.
	 * @param parentId The identity of this nodes parent node.  The identity should be the same as the nodeId that this node belongs to.
	 */
	public void removeNode(String nodeId, String parentId) {
		// remove nodeId from parents list
		if (tree.containsKey(parentId)) {
			// parentId must not be null here: TreeMap.containsKey(null) throws
			// NullPointerException under natural ordering.
			List tempList = (List)tree.get(parentId);
			tempList.remove(nodeId);
			tree.put(parentId, tempList);
		}
		// remove nodeId's list from tree
		if (tree.containsKey(nodeId)) {
			// Only this node's own entries are dropped. Its children keep their tree entries and,
			// with no parent listing them, render as top-level nodes.
			tree.remove(nodeId);
		}
		// remove nodeId from titles HashMap
		if (titles.containsKey(nodeId)) {
			titles.remove(nodeId);
		}
		// remove nodeId from urls HashMap
		if (urls.containsKey(nodeId)) {
			urls.remove(nodeId);
		}
	} 
	
	/**
	 * @see com.bea.netuix.servlets.controls.NetUIxControl#preRender()
	 */
	protected void preRender() {
	    //no-op
	}
	
	/**
	 * @see com.bea.netuix.servlets.controls.NetUIxControl#beginRender(Writer)
	 */
	public boolean beginRender(Writer out) throws IOException, UIControlException {
		// loop through all entries in tree
		while (tree.size() > 0) {
			// grab first Key in tree map
			String nodeId = (String)tree.firstKey();
			// check for presence of url to link to
			if (urls.containsKey(nodeId)) {
				// Top-level nodes come out in String order of their ids (TreeMap.firstKey), not in
				// the order they were added.
				out.write("<a href='" + escapeHtml(urls.get(nodeId)) + "'>" + escapeHtml(titles.get(nodeId)) + "</a><br/>\n");
			} else {
				out.write(escapeHtml(titles.get(nodeId)) + "<br/>\n");
			}
			// render children of this node
			writeChildren(out, nodeId, 1);
			// remove nodeId from tree
			tree.remove(nodeId);
		}
		// Every visited id has been removed from tree by now, so rendering again writes nothing
		// unless nodes are added again.
		return true;
	}

	/**
	 * @see com.bea.netuix.servlets.controls.NetUIxControl#endRender(Writer)
	 */
	public void endRender(Writer out) throws IOException, UIControlException {
		out.write("<br/>");
	}
	
	/**
	 * Used Recursively to handle children of each node
	 * 
	 * @param out The writer to be used
	 * @param parentId The current parent id
	 * @param depth the depth of indentation
	 */
	private void writeChildren(Writer out, String parentId, int depth) throws IOException {
		// The indent is depth copies of TAB_SPACE; for example, depth 2 gives ten &nbsp; entities.
		String tabSpace = "";
		// Create tabSpace
		for (int i = 0; i < depth; i++) {
			tabSpace = tabSpace + TAB_SPACE;
		}
		// Loop through children for this parentId
		List children = (List)tree.get(parentId);
		// a node already rendered has no entry left in tree, so there is nothing more to render
		if (children == null) {
			return;
		}
		Iterator childrenIterator = children.iterator();
		// tree.remove below changes the map, not this child list, so the iteration continues over
		// all children.
		while (childrenIterator.hasNext()) {
			String childId = (String)childrenIterator.next();
			// check for presence of url to link to
			if (urls.containsKey(childId)) {
				// Each child is removed from tree after its subtree, so it does not show up again
				// as a top-level node.
				out.write(tabSpace + "<a href='" + escapeHtml(urls.get(childId)) + "'>" + escapeHtml(titles.get(childId)) + "</a><br/>\n");
			} else {
				out.write(tabSpace + escapeHtml(titles.get(childId)) + "<br/>\n");
			}
			// render this node's children
			writeChildren(out, childId, depth+1);
			// remove childId from tree
			tree.remove(childId);
		}
	}

	/**
	 * Encodes a value for output as HTML text or attribute content
	 * 
	 * @param value The value to be encoded
	 */
	private static String escapeHtml(Object value) {
		// String.valueOf turns a missing title or URL (null) into the text "null".
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				// Single quotes must be escaped because href values are delimited by single
				// quotes; for example, it's becomes it&#39;s.
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
