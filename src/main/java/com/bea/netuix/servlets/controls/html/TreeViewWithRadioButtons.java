package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.servlets.controls.NetUIxControl;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Like TreeView, but each node is preceded by a radio button. All buttons are child controls with
 * the group name "group_" + name.
 */
public class TreeViewWithRadioButtons extends NetUIxControl {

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
	 * @see com.bea.netuix.servlets.controls.NetUIxControl#init()
	 */
	public void init() {
		
		// create temp tree map for recursion
		TreeMap tempTree = new TreeMap(tree);
		// loop through all entries in tree
		while (tempTree.size() > 0) {
			// grab first Key in tree map
			String nodeId = (String)tempTree.firstKey();
			// create radio button
			Inputradio radioButton = new Inputradio();
			// all radio buttons share the same group name
			radioButton.setName("group_"+name);
			// set value
			radioButton.setValue(nodeId);
			// set id
			radioButton.setId(nodeId);
			// add this radio button to children
			addChild(radioButton);

			// now loop through children and add radio buttons
			addChildrenRadioButtons(tempTree, nodeId);
			
			// remove nodeId from tree
			tempTree.remove(nodeId);
		}
	}

	/**
	 * Used Recursively to add a radio button for each child (and their children, etc) of a node
	 * 
	 * @param radioButtonTree The tree of nodes still to be handled
	 * @param parentId The current parent id
	 */
	private void addChildrenRadioButtons(TreeMap radioButtonTree, String parentId) {
		// Loop through children for this parentId
		Iterator childrenIterator = ((List)radioButtonTree.get(parentId)).iterator();
		// radioButtonTree is the shallow copy made in init. Removing ids from it leaves tree
		// intact for beginRender, while the child lists are shared but never changed here.
		while (childrenIterator.hasNext()) {
			// Each button takes the node id as both its id and its value; beginRender and
			// writeChildren find buttons by that id.
			String childId = (String)childrenIterator.next();
			// skip a child already handled as a top-level node
			if (!radioButtonTree.containsKey(childId)) {
				continue;
			}
			// create radio button
			Inputradio radioButton = new Inputradio();
			// all radio buttons share the same group name
			radioButton.setName("group_" + name);
			// set value
			radioButton.setValue(childId);
			// set id
			radioButton.setId(childId);
			// add this radio button to children
			addChild(radioButton);
			// add radio buttons for this node's children
			addChildrenRadioButtons(radioButtonTree, childId);
			// remove childId from tree
			radioButtonTree.remove(childId);
		}
	}
	
	/**
	 * @see com.bea.netuix.servlets.controls.NetUIxControl#beginRender(Writer)
	 */
	public boolean beginRender(Writer out) throws IOException, UIControlException {

		
		// loop through all entries in tree
		while (tree.size() > 0) {
			// grab first Key in tree map
			String nodeId = (String)tree.firstKey();
			// render first radio button
			try {
				// With no child controls, for example when init has not run, top-level nodes
				// render without a button.
				if (getChildCount() > 0 && getChild(nodeId) != null) {
					getChild(nodeId).render();
					// The button is removed once rendered, so getSelectedNode no longer sees it
					// afterwards.
					removeChild(nodeId);
				}
			} catch (UIControlException uice) {
				// A button that fails to render is logged, and the node's title is still written.
				NetUIxLoggerFactory.getLogger().logTaskException("beginRender", this.getClass().getName(), uice);
			}
						
			// check for presence of url to link to
			if (urls.containsKey(nodeId)) {
				// The title follows the button on the same line; the URL and title are escaped as
				// in TreeView.
				out.write("<a href='" + escapeHtml(urls.get(nodeId)) + "'>" + escapeHtml(titles.get(nodeId)) + "</a><br/>\n");
			} else {
				out.write(escapeHtml(titles.get(nodeId)) + "<br/>\n");
			}
			// render children of this node
			writeChildren(out, nodeId, 1);
			// remove nodeId from tree
			tree.remove(nodeId);
		}
				
		// return true to continue processing of this control
		return true;
	}

	/**
	 * @see com.bea.netuix.servlets.controls.NetUIxControl#endRender(Writer)
	 */
	public void endRender(Writer out) throws IOException, UIControlException {
		out.write("<br/>");
	}
	
	/**
	 * Used Recursively to handle children (and their children, etc) of each node
	 * 
	 * @param out The writer to be used
	 * @param parentId The current parent id
	 * @param depth the depth of indentation
	 */
	private void writeChildren(Writer out, String parentId, int depth) throws IOException {
		// The indent is depth copies of TAB_SPACE; depth 1 gives five &nbsp; entities. It is
		// written before the button.
		String tabSpace = "";
		// Create tabSpace
		for (int i = 0; i < depth; i++) {
			tabSpace = tabSpace + TAB_SPACE;
		}
		// Loop through children for this parentId
		Iterator childrenIterator = ((List)tree.get(parentId)).iterator();
		// Once the last top-level subtree is written, removeChildren clears every child control
		// that remains.
		while (childrenIterator.hasNext()) {
			String childId = (String)childrenIterator.next();
			// skip a child already rendered as a top-level node
			if (!tree.containsKey(childId)) {
				continue;
			}
			// write out tab space
			out.write(tabSpace);
			// render radio button with this childId
			// get radio button
			try {
				// If no button exists for this child (the node was added after init), one is built
				// here with the same group name, id and value.
				Inputradio radioButton = (Inputradio)getChild(childId);
				if (radioButton == null) {
					radioButton = new Inputradio();
					// all radio buttons share the same group name
					radioButton.setName("group_" + name);
					// set value
					radioButton.setValue(childId);
					// set id
					radioButton.setId(childId);
					// add this radio button to children
					addChild(radioButton);
				}
				// render radio button
				radioButton.render();
				// remove child
				removeChild(childId);
			} catch (UIControlException uice) {
				// A button failure is logged, and the title and subtree are still written.
				NetUIxLoggerFactory.getLogger().logTaskException("writeChildren", this.getClass().getName(), uice);
			}
			
			// check for presence of url to link to
			if (urls.containsKey(childId)) {
				out.write("<a href='" + escapeHtml(urls.get(childId)) + "'>" + escapeHtml(titles.get(childId)) + "</a><br/>\n");
			} else {
				out.write(escapeHtml(titles.get(childId)) + "<br/>\n");
			}
			// render this node's children
			writeChildren(out, childId, depth+1);
			// remove childId from tree
			tree.remove(childId);
		}
		// remove all children
		if (depth == 1 && tree.size() == 1) {
			removeChildren();
		}
	}

	/**
	 * Encodes a value for output as HTML text or attribute content
	 * 
	 * @param value The value to be encoded
	 */
	private static String escapeHtml(Object value) {
		// A null title or URL is rendered as the text "null".
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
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
				// Duplicates are kept, so a node added twice under one parent is listed twice.
				tempList.add(nodeId);
				tree.put(parentId, tempList);
			} else {
				// add this node as parent, entries should be added to the tree working down
				List tempList = new ArrayList();
				// Placeholder parent titled with its own id. A later addNode for this id resets
				// its child list to empty, which drops nodeId.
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
	 * Removes an entry from the tree.  If entries with children are removed then all children are also removed.
	 * 
	 * @param nodeId The identity of this node.  This identity should be unique within the tree.
	 * @param parentId The identity of this nodes parent node.  The identity should be the same as the nodeId that this node belongs to.
	 */
	public void removeNode(String nodeId, String parentId) {
		// remove children
		if (tree.containsKey(nodeId)) {
			// The loop iterates a copy, because each recursive call removes childId from this
			// node's list and would otherwise change the list under the iterator.
			List tempList = new ArrayList((List)tree.get(nodeId));

			// loop through all children for this node
			Iterator childIt = tempList.iterator();
			while (childIt.hasNext()) {
				// Recursion goes as deep as the subtree, removing descendants before the node
				// itself.
				String childId = (String)childIt.next();
				// remove this child node
				removeNode(childId, nodeId);
			}
		}
		
		// remove nodeId from parents list
		if (tree.containsKey(parentId)) {
			// parentId must not be null: TreeMap.containsKey(null) throws NullPointerException
			// under natural ordering; an empty string matches nothing.
			List tempList = (List)tree.get(parentId);
			tempList.remove(nodeId);
			tree.put(parentId, tempList);
		}
		// remove nodeId's list from tree
		if (tree.containsKey(nodeId)) {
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
	 * @return The id associated with the current selected radioButton - null if none are checked
	 */
	public String getSelectedNode() {
		// If several buttons report checked, the last one in child order wins. Rendering removes
		// the button controls, so call this before beginRender.
		String returnValue = null;
		
		// loop through all children (which are radio buttons)
		Iterator radioButtons = this.getChildren();
		while (radioButtons.hasNext()) {
			Inputradio currentRadioButton = (Inputradio)radioButtons.next();
			// check current radio button to see if it was checked
			if (currentRadioButton.isChecked()) {
				// this radio button is checked, set returnValue
				returnValue = currentRadioButton.getValue();
			}
		}
		return returnValue;		
	}
}
