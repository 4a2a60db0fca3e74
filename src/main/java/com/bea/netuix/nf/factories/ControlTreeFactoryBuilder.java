/*
 * Parses a portal XML description with SAX and turns it into a tree of MetaUIControl nodes, which
 * is wrapped in a ControlTreeFactory together with any content type the document declares. Every
 * public entry point ends in the four-argument getNetuixControlFactory, which runs either the
 * container's XML services or a caller-supplied parser over the inner handler. The handler keeps a
 * stack of open controls: startElement maps each tag to a control class and pushes a new node,
 * endElement pops it and attaches it to the node beneath, and gathered text becomes Literal
 * children. The handler writes the content type into the builder's field, so the value persists
 * across parses on the same builder.
 */
package com.bea.netuix.nf.factories;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.ControlTreeRoot;
import com.bea.netuix.nf.UIControlData;
import com.bea.netuix.nf.controls.Literal;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.layout.Placeholder;
import com.bea.netuix.servlets.controls.page.Book;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.util.NetuixStatistics;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ControlTreeFactoryBuilder
{
  private static Debug debug = Debug.getInstance(ControlTreeFactoryBuilder.class);
  /**
   * Set by the handler from a page directive's contentType attribute and passed to each
   * ControlTreeFactory; it is only overwritten when a parse finds such an attribute.
   */
  private String _contentType;
  /**
   * These five classes mark the nodes that go through MetaUIControlCache when tree sharing is on;
   * getSharedControl compares them by identity.
   */
  private static final Class BOOK_CLASS = Book.class;
  private static final Class PAGE_CLASS = Page.class;
  private static final Class PORTLET_CLASS = Portlet.class;
  private static final Class PLACEHOLDER_CLASS = Placeholder.class;
  private static final Class DESKTOP_CLASS = Desktop.class;

  public ControlTreeFactory getNetuixControlFactory(InputStream inputStream)
    throws SAXParseException
  {
    return getNetuixControlFactory(inputStream, false);
  }

  public ControlTreeFactory getNetuixControlFactory(InputStream inputStream, SAXParser parser)
    throws SAXParseException
  {
    return getNetuixControlFactory(inputStream, false, parser);
  }

  public ControlTreeFactory getNetuixControlFactory(InputStream inputStream, boolean treeSharingEnabled)
    throws SAXParseException
  {
    return getNetuixControlFactory(inputStream, treeSharingEnabled, null);
  }

  /**
   * Exceptions thrown during parsing are logged here rather than propagated; the handler's own
   * error flag decides whether a SAXParseException is thrown afterwards. When parser is null the
   * container's XML services parse, otherwise the given parser runs with the same handler.
   */
  public ControlTreeFactory getNetuixControlFactory(InputStream inputStream, boolean treeSharingEnabled, SAXParser parser)
    throws SAXParseException
  {
    long startTime = 0;

    if (NetuixStatistics.DEBUG.ON) {
      startTime = System.nanoTime();
    }
    // setBasePath turns "/schema" into "schema/": no trailing slash, so one is added, giving
    // "/schema/", then the leading slash is removed.
    CustomDefaultHandler handler = new CustomDefaultHandler("/schema", treeSharingEnabled);

    try
    {
      InputSource src = new InputSource(inputStream);

      if (parser == null)
      {
        ContainerServicesFactory.getContainerServices().getXmlServices().doSaxParse(src, handler, false, true, false, true);
      }
      else
      {
        parser.parse(src, handler);
      }
    }
    catch (SAXParseException spe) {
      NetUIxLoggerFactory.getLogger().scfb_SAXParseError(spe);
    } catch (Exception e) {
      NetUIxLoggerFactory.getLogger().scfb_unableToGetFactory(e);
    }

    // error and fatalError record the exception before rethrowing it, so a failed parse surfaces
    // here as that recorded exception even though the catch blocks above only logged it.
    if (handler.isError()) {
      throw ((SAXParseException)handler.getException());
    }

    MetaUIControl metaControl = handler._metaUIControlRoot;

    // A document with no page directive carrying 'extends' and no mapped control element leaves no
    // root, so an empty ControlTreeRoot node is used and a factory is still returned.
    if (metaControl == null)
    {
      NetUIxLoggerFactory.getLogger().scfb_noRootElementFound();
      metaControl = MetaUIControl.createMetaUIControl(ControlTreeRoot.class);
    }
    ControlTreeFactory controlTreeFactory = new ControlTreeFactory(metaControl, this._contentType);

    if (NetuixStatistics.DEBUG.ON)
    {
      // Nanoseconds divided by 1e9 give seconds, e.g. 2,500,000 ns becomes 0.0025 s.
      double totalTime = (System.nanoTime() - startTime) / 1000000000.0D;

      NetuixStatistics.getInstance().metaControlTreeCreationTimes.add(totalTime);
    }

    return controlTreeFactory;
  }

  /**
   * SAX callbacks that build the meta control tree; getNetuixControlFactory creates a new instance
   * for each parse, because the handler holds the stack, the pending text and the root.
   */
  class CustomDefaultHandler extends DefaultHandler
  {
    private boolean _error = false;
    private Exception _e = null;

    /**
     * URIs for which startElement drops an unmapped element without logging a warning.
     */
    protected final String[] ignoreableNamespaces = { "http://www.bea.com/servers/netuix/xsd/jsp/support/1.0.0", "http://www.bea.com/servers/netuix/xsd/portal/support/1.0.0", "http://www.w3.org/2001/XMLSchema-instance", "http://www.w3.org/XML/1998/namespace", "http://www.w3.org/2000/xmlns/" };
    protected static final String _jspPrefix = "http://java.sun.com/JSP/Page";
    protected static final String _portalPrefix = "http://www.bea.com/servers/netuix/xsd/portal/support/1.0.0";
    protected HashMap _prefixes = new HashMap();
    /**
     * Open controls from the root down to the element being parsed; the top is the parent for new
     * children and for text.
     */
    protected Stack<MetaUIControl> _controlStack = new Stack();
    protected TagClassMap tagClassMap = TagClassMap.getInstance();
    /**
     * Escaped text gathered since the last element boundary; it is flushed into a Literal child at
     * the next start or end tag.
     */
    protected StringBuilder characterData = new StringBuilder();
    protected boolean treeSharingEnabled;
    /**
     * Root of the built tree: either the backing class from a page directive or a ControlTreeRoot
     * created for the first mapped element.
     */
    MetaUIControl _metaUIControlRoot;
    public static final String DEFAULT_BASE_PATH = "lib/schema/";
    private String basePath;

    protected CustomDefaultHandler(String baseLoc, boolean paramTreeSharingEnabled)
    {
      this.treeSharingEnabled = paramTreeSharingEnabled;

      if (baseLoc != null) {
        setBasePath(baseLoc);
      } else
        setBasePath("lib/schema/");
    }

    public boolean isError()
    {
      return this._error;
    }

    public Exception getException() {
      return this._e;
    }

    public void warning(SAXParseException exception) throws SAXException
    {
      NetUIxLoggerFactory.getLogger().scfb_SAXParseError(exception);
    }

    /**
     * Recoverable errors are treated as failures too: the flag makes getNetuixControlFactory throw
     * once parsing returns.
     */
    public void error(SAXParseException exception) throws SAXException
    {
      this._error = true;
      this._e = exception;
      NetUIxLoggerFactory.getLogger().scfb_SAXParseError(exception);
      throw exception;
    }

    public void fatalError(SAXParseException exception) throws SAXException
    {
      this._error = true;
      this._e = exception;
      NetUIxLoggerFactory.getLogger().scfb_SAXParseError(exception);
      throw exception;
    }

    protected boolean ignoreNamespace(String namespaceURI)
    {
      for (int i = 0; i < this.ignoreableNamespaces.length; i++) {
        if (namespaceURI.equals(this.ignoreableNamespaces[i])) {
          return true;
        }
      }
      return false;
    }

    public void startPrefixMapping(String prefix, String uri)
    {
      if (ignoreNamespace(uri)) {
        return;
      }
    }

    public void characters(char[] chars, int offset, int length)
    {
      String data = new String(chars, offset, length);

      // A chunk that is only whitespace is dropped unless text is already pending, so indentation
      // between elements makes no Literal, while spaces inside real text are kept, e.g. chunks "a"
      // and " b" both append.
      if ((data.trim().length() > 0) || (this.characterData.length() > 0))
      {
        for (int i = 0; i < data.length(); i++) {
          char c = data.charAt(i);

          // Text is stored with the five XML special characters escaped, e.g. a<b&c becomes
          // a&lt;b&amp;c.
          switch (c) {
          case '&':
            this.characterData.append("&amp;");
            break;
          case '<':
            this.characterData.append("&lt;");
            break;
          case '>':
            this.characterData.append("&gt;");
            break;
          case '\'':
            this.characterData.append("&apos;");
            break;
          case '"':
            this.characterData.append("&quot;");
            break;
          default:
            this.characterData.append(c);
          }
        }
      }
    }

    /**
     * Pending text is flushed before the pop, so the Literal becomes a child of the closing
     * element. JSP elements are never popped, so a root pushed by a page directive stays at the
     * bottom of the stack as the parent of top-level controls.
     */
    public void endElement(String namespaceURI, String localName, String qName)
    {
      if (this.characterData.length() > 0) {
        addLiteralControl();
      }

      //JSP element; ignore
      if (namespaceURI.equals("http://java.sun.com/JSP/Page"))
      {
        return;
      }

      Class controlClass = this.tagClassMap.getClass(namespaceURI, localName);

      if (controlClass == null)
      {
        return;
      }

      //its a regular XML entry, just pop it. 
      popControl();
    }

    /**
     * Any exception here is logged and swallowed, so one bad element does not stop the parse.
     */
    public void startElement(String namespaceURI, String localName, String rawName, Attributes atts) throws SAXException
    {
      try
      {
        if (this.characterData.length() > 0) {
          addLiteralControl();
        }

        // Elements in the JSP or portal-support namespace never become controls; only
        // directive.page is read.
        if ((namespaceURI.equals("http://java.sun.com/JSP/Page")) || (namespaceURI.equals("http://www.bea.com/servers/netuix/xsd/portal/support/1.0.0")))
        {
          // The 'extends' class becomes the tree root and is pushed first, so all later controls
          // nest under it; an unknown class is logged and the return skips reading the directive's
          // contentType.
          if (localName.equals("directive.page")) {
            String extnds = atts.getValue("extends");

            Class cls;
            if (extnds != null) {
              try {
                cls = Class.forName(extnds);
              } catch (ClassNotFoundException ex) {
                NetUIxLoggerFactory.getLogger().scfb_backingClassNotFound(extnds);

                return;
              }
              MetaUIControl metaUIControl = MetaUIControl.createMetaUIControl(cls);

              this._metaUIControlRoot = metaUIControl;
              pushControl(metaUIControl);
            }
            String contentType = atts.getValue("contentType");
            if (contentType != null) {
              ControlTreeFactoryBuilder.this._contentType = contentType;
            }
            return;
          }
          return;
        }

        // Tags with no mapped class are dropped, and a warning is logged only when their namespace
        // is not on the ignore list.
        Class controlClass = this.tagClassMap.getClass(namespaceURI, localName);

        if (controlClass == null) {
          if (ignoreNamespace(namespaceURI)) {
            return;
          }

          NetUIxLoggerFactory.getLogger().scfb_typeNotFoundTagIngnored(namespaceURI);

          return;
        }

        String id = atts.getValue("id");

        // This pushes the new node, so getCurrentControl below returns it and every attribute, id
        // included, is stored as a property under its local name.
        createMetaUIControl(controlClass, id);
        int cnt = atts.getLength();
        String[] names = new String[cnt];
        String[] values = new String[cnt];

        for (int i = 0; i < cnt; i++)
        {
          names[i] = atts.getLocalName(i);
          values[i] = atts.getValue(i);
        }
        handleAttribute(getCurrentControl(), names, values);
      }
      catch (Exception e)
      {
        NetUIxLoggerFactory.getLogger().metaFactoryBuilder_startElementException(e);
      }
    }

    /**
     * Returns null when nothing is open; addLiteralControl relies on this to reject text outside
     * any element.
     */
    private MetaUIControl getCurrentControl()
    {
      if (this._controlStack.empty()) {
        return null;
      }
      return (MetaUIControl)this._controlStack.peek();
    }

    protected void pushControl(MetaUIControl ctrl)
    {
      this._controlStack.push(ctrl);
    }

    /**
     * Finishes the top node: trims its lists, swaps in the shared instance if tree sharing
     * applies, then adds the result to the node now on top. A parent must remain below the popped
     * node, since the result is added to it.
     */
    protected Object popControl()
    {
      if (this._controlStack.empty()) {
        NetUIxLoggerFactory.getLogger().scfb_emptyStack();
      }
      Object control = this._controlStack.pop();
      if (control != null) {
        MetaUIControl metaUIControl = (MetaUIControl)control;

        metaUIControl.trimLists();
        metaUIControl = getSharedControl(metaUIControl);

        MetaUIControl current = getCurrentControl();
        current.addChild(metaUIControl);
      }
      return control;
    }

    private void createMetaUIControl(Class controlClass, String ctrlId)
    {
      if (ControlTreeFactoryBuilder.debug.ON) {
        ControlTreeFactoryBuilder.debug.out("Create Control type: " + controlClass + " id: " + ctrlId);
      }
      try
      {
        // When no page directive came first, the first mapped element creates a ControlTreeRoot
        // and pushes it, so later pops have a parent.
        if (this._metaUIControlRoot == null) {
          if (ControlTreeFactoryBuilder.debug.ON) {
            ControlTreeFactoryBuilder.debug.out("Using JspBase as root");
          }
          this._metaUIControlRoot = MetaUIControl.createMetaUIControl(ControlTreeRoot.class);

          pushControl(this._metaUIControlRoot);
        }

        MetaUIControl child = MetaUIControl.createMetaUIControl(controlClass);

        // UIControlData types get caching turned on for their meta node.
        if (UIControlData.class.isAssignableFrom(controlClass)) {
          child.setCacheEnabled(true);
        }
        pushControl(child);
      } catch (Exception e) {
        NetUIxLoggerFactory.getLogger().scfb_unableToInstantiateControl(controlClass.getName());
      }
    }

    private void handleAttribute(MetaUIControl metaUIControl, String[] names, String[] values)
    {
      metaUIControl.addProperties(names, values);
    }

    /**
     * Turns pending text into a Literal child of the current control, stored as its 'text'
     * property, then clears the buffer so the same text is emitted only once.
     */
    protected void addLiteralControl()
    {
      MetaUIControl parent = getCurrentControl();

      if (parent == null) {
        throw new RuntimeException(NetUIxExceptionTextFormatterFactory.getFormatter().noParentForCharacterData());
      }

      String value = this.characterData.toString();

      MetaUIControl metaUIControl = MetaUIControl.createMetaUIControl(Literal.class);

      metaUIControl.addProperty("text", value);

      // Literal is not one of the five shared classes, so this returns the same node.
      metaUIControl = getSharedControl(metaUIControl);

      parent.addChild(metaUIControl);

      this.characterData.setLength(0);
    }

    /**
     * With sharing on, Book, Page, Portlet, Placeholder and Desktop nodes are replaced by the
     * instance MetaUIControlCache returns for them; all other nodes, and every node when sharing
     * is off, pass through unchanged.
     */
    private MetaUIControl getSharedControl(MetaUIControl metaUIControl)
    {
      if (this.treeSharingEnabled) {
        if ((metaUIControl.getControlClass() == ControlTreeFactoryBuilder.BOOK_CLASS) || (metaUIControl.getControlClass() == ControlTreeFactoryBuilder.PAGE_CLASS) || (metaUIControl.getControlClass() == ControlTreeFactoryBuilder.PORTLET_CLASS) || (metaUIControl.getControlClass() == ControlTreeFactoryBuilder.PLACEHOLDER_CLASS) || (metaUIControl.getControlClass() == ControlTreeFactoryBuilder.DESKTOP_CLASS))
        {
          return MetaUIControlCache.getInstance().get(metaUIControl);
        }

        return metaUIControl;
      }

      return metaUIControl;
    }

    public String getBasePath()
    {
      return this.basePath;
    }

    /**
     * Normalises a location into a relative resource prefix: backslashes and dots become slashes,
     * a trailing slash is added and one leading slash removed, e.g. "\lib.schema" becomes
     * "/lib/schema/" and then "lib/schema/".
     */
    private void setBasePath(String theBasePath)
    {
      theBasePath = theBasePath.replace('\\', '/');
      theBasePath = theBasePath.replace('.', '/');
      if (!theBasePath.endsWith("/")) {
        theBasePath = theBasePath + "/";
      }

      if (theBasePath.startsWith("/"))
        theBasePath = theBasePath.substring(1);
      this.basePath = theBasePath;
    }

    /**
     * Resolves entity references to class-path resources: only the file name of the system id is
     * kept and looked up under the base path with the context class loader, falling back to this
     * class's loader. Returning null lets the parser resolve the entity its default way.
     */
    public InputSource resolveEntity(String publicId, String systemId)
      throws IOException, SAXException
    {
      if (ControlTreeFactoryBuilder.debug.ON) {
        ControlTreeFactoryBuilder.debug.out("publicId=" + (publicId != null ? '\'' + publicId + '\'' : "null") + ' ' + (systemId != null ? '\'' + systemId + '\'' : "null"));
      }

      // Without a system id there is no file name to look up.
      if (systemId == null) {
        return null;
      }String fileName = getFileName(systemId);

      if (ControlTreeFactoryBuilder.debug.ON) {
        ControlTreeFactoryBuilder.debug.out("looking for resource '" + getBasePath() + fileName + '\'');
      }

      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      if (cl == null) {
        cl = getClass().getClassLoader();
      }
      URL url = cl.getResource(getBasePath() + fileName);
      if (url == null) {
        if (ControlTreeFactoryBuilder.debug.ON) {
          ControlTreeFactoryBuilder.debug.out("could not find resource for '" + systemId + '\'');
        }

        return null;
      }

      InputSource src = new InputSource(url.openStream());
      src.setSystemId(url != null ? url.toString() : systemId);
      if (publicId != null) {
        src.setPublicId(publicId);
      }

      ControlTreeFactoryBuilder.debug.out("returning " + toString(src));

      return src;
    }

    /**
     * Keeps the text after the last forward slash and then after the last backslash, e.g.
     * "dir/sub\file.xsd" becomes "sub\file.xsd" and then "file.xsd"; a name with neither separator
     * comes back unchanged.
     */
    public String getFileName(String systemId)
    {
      int index = systemId.lastIndexOf(47);
      if (index >= 0) {
        systemId = systemId.substring(index + 1);
      }

      index = systemId.lastIndexOf("\\");
      if (index >= 0)
        systemId = systemId.substring(index + 1);
      return systemId;
    }

    /**
     * Debug text for an InputSource, reporting only whether its byte and character streams are
     * set.
     */
    private String toString(InputSource src)
    {
      if (src == null) {
        return "null";
      }
      StringBuilder buf = new StringBuilder("InputSource[");
      buf.append("publicId=");
      buf.append(src.getPublicId());
      buf.append(',');
      buf.append("systemId=");
      buf.append(src.getSystemId());
      buf.append(',');
      buf.append("byteStream=");
      buf.append(src.getByteStream() != null ? "yes" : "no");
      buf.append(',');
      buf.append("charStream=");
      buf.append(src.getCharacterStream() != null ? "yes" : "no");
      buf.append(',');
      buf.append("encoding=");
      buf.append(src.getEncoding());
      buf.append(']');
      return buf.toString();
    }
  }
}
