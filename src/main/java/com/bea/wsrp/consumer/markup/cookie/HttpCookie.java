/*
 * Turns Set-Cookie header values into cookie objects checked against the URL that sent them, and
 * decides whether a cookie may go to a URL and renders its Cookie or Set-Cookie header text.
 * Parsing uses the version 1 rules when a ';'-separated token starts with "version" and holds '=',
 * otherwise version 0. Both start from domain and path defaults taken from the URL, apply each
 * token through setV0Attribute or setV1Attribute, and require isValid plus a domain and path
 * match. The inner Domain and Path classes keep normalized values and whether an attribute set
 * them, and only attribute-set values reach header text. Header strings are cached on first build,
 * so attributes must be final before they are read.
 */
package com.bea.wsrp.consumer.markup.cookie;

import com.bea.p13n.util.debug.Debug;
import com.bea.wsrp.consumer.i18n.ConsumerLogger;
import com.bea.wsrp.consumer.l10n.ConsumerExceptionTextFormatter;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.SimpleTimeZone;

public class HttpCookie implements Serializable, Comparable
{

   /**
    * Only the exact strings "0" and "1" are supported; null, blank, or variants such as "1.0" or "
    * 1" give false.
    */
   public static boolean isVersionSupported(String version)
   {
      if (isNullOrEmpty(version))
         return false;

      return SUPPORTED_VERSIONS.contains(version);
   }

   public String getVersion()
   {
      return version;
   }

   public boolean isVersionExplicitlySet()
   {
      return versionExplicitlySet;
   }

   public String getComment()
   {
      return comment;
   }

   /**
    * Returns the form kept by Domain: an attribute value gains a leading dot unless it is an IPv4
    * literal, while a URL-derived value is the bare host, with ".local" added to a single-label
    * host.
    */
   public String getDomain()
   {
      if (domain != null)
         return domain.getDomain();

      return null;
   }

   /**
    * Returns null while no Path has been set, and also for a Path built from an empty string,
    * since that leaves its field null.
    */
   public String getPath()
   {
      if (path != null)
         return path.getPath();

      return null;
   }

   public boolean isSecure()
   {
      return secure;
   }

   /**
    * Version 0 cookies have no Max-Age, so reading it throws; for version 1 a value never set
    * stays at the field default of -2.
    */
   public int getMaxAge()
   {
      if (VERSION_0.equals(getVersion()))
         throw new UnsupportedOperationException(
               ConsumerExceptionTextFormatter.getInstance().unsupportedCookieAttribute(
                     "MaxAge", VERSION_0));

      return maxAge;
   }

   public Date getExpires()
   {
      if (VERSION_1.equals(getVersion()))
         throw new UnsupportedOperationException(
               ConsumerExceptionTextFormatter.getInstance().unsupportedCookieAttribute(
                     "Expires", VERSION_1));

      // The comparison is by identity: only the shared DEFAULT_DATE instance means no Expires was
      // given, so a parsed date equal to the epoch is still returned.
      if (expires == DEFAULT_DATE)
         return null;

      return expires;
   }

   public String getName()
   {
      return name;
   }

   public String getValue()
   {
      return value;
   }

   /**
    * Attribute names are compared ignoring case, and the first token that is not a recognized
    * attribute becomes the cookie name; once a name exists, other unrecognized tokens, including
    * Max-Age, Comment and Version, are dropped. A null value means the token had no '='.
    */
   protected void setV0Attribute(String attributeName, String value)
         throws InvalidCookieException
   {
      if (isNullOrEmpty(attributeName))
         return;

      // A bare "secure" sets the flag; any other bare token, e.g. "flag", becomes the name with an
      // empty value if no name exists yet, and is ignored otherwise.
      if (isNullOrEmpty(value))
      {
         if (SECURE.equalsIgnoreCase(attributeName))
         {
            setSecure(true);
         }
         else if (isNullOrEmpty(getName()))
         {
            setName(attributeName);
            setValue("");
         }
      }
      else if (DOMAIN_STRING.equalsIgnoreCase(attributeName))
      {
         setDomain(unwrapQuote(value));
      }
      else if (PATH.equalsIgnoreCase(attributeName))
      {
         setPath(unwrapQuote(value));
      }
      else if (EXPIRES.equalsIgnoreCase(attributeName))
      {
         // An Expires value that none of parseCookieDate's formats accept fails the whole cookie,
         // not just this attribute.
         Date parsedDate = parseCookieDate(unwrapQuote(value));
         if (parsedDate == null)
         {
            String msg = ConsumerExceptionTextFormatter.getInstance()
                  .unableToParseCookie(attributeName, value);
            throw new InvalidCookieException(msg);
         }
         else
         {
            setExpires(parsedDate);
         }
      }
      else if (isNullOrEmpty(getName()))
      {
         // A token such as "SID=abc" supplies name and value only while the name is still unset,
         // so a later "other=x" is ignored.
         setName(attributeName);
         setValue(value);
      }
   }

   /**
    * Works like setV0Attribute but also takes Comment, Max-Age and Version, drops Expires with
    * other unknown tokens once a name exists, and refuses a name starting with '$', the prefix
    * Cookie headers use for attribute names such as $Path.
    */
   protected void setV1Attribute(URL url, String attributeName, String value)
         throws InvalidCookieException
   {
      if (isNullOrEmpty(attributeName))
         return;

      if (isNullOrEmpty(value))
      {
         if (SECURE.equalsIgnoreCase(attributeName))
         {
            setSecure(true);
         }
         else if (isNullOrEmpty(getName()))
         {
            // A first bare token such as "$Path" rejects the cookie instead of becoming its name.
            if (attributeName.startsWith("$"))
               throw new InvalidCookieException(ConsumerExceptionTextFormatter
                     .getInstance().invalidCookieAttribute(attributeName));

            setName(attributeName);
            setValue("");
         }
      }
      else if (COMMENT.equalsIgnoreCase(attributeName))
      {
         setComment(value);
      }
      else if (DOMAIN_STRING.equalsIgnoreCase(attributeName))
      {
         setDomain(unwrapQuote(value));
      }
      else if (PATH.equalsIgnoreCase(attributeName))
      {
         setPath(unwrapQuote(value));
      }
      else if (MAX_AGE.equalsIgnoreCase(attributeName))
      {
         try
         {
            // Max-Age must be a plain decimal int and is not unquote-stripped, so "3600" sets
            // expires one hour ahead through setMaxAge, while "1h" or a quoted "3600" throws
            // InvalidCookieException.
            setMaxAge(Integer.parseInt(value));
         }
         catch (NumberFormatException e)
         {
            throw new InvalidCookieException(ConsumerExceptionTextFormatter
                  .getInstance().unableToParseCookie(attributeName, value));
         }
      }
      else if (VERSION.equalsIgnoreCase(attributeName))
      {
         // Only "0" or "1" survive setVersion; any other value throws IllegalArgumentException
         // rather than InvalidCookieException. The flag set next is what parseV1 later requires.
         setVersion(unwrapQuote(value));
         setVersionExplicitlySet(true);
      }
      else if (isNullOrEmpty(getName()))
      {
         if (attributeName.startsWith("$"))
            throw new InvalidCookieException(ConsumerExceptionTextFormatter
                  .getInstance().invalidCookieAttribute(attributeName));

         setName(attributeName);
         setValue(value);
      }
   }

   /**
    * Holds a cookie's domain in normalized form plus whether it came from a Domain attribute;
    * tailMatch applies the version 0 rule and domainMatch the version 1 rule against a request
    * URL.
    */
   private class Domain implements Serializable
   {

      public Domain(String domain)
      {
         setDomain(domain);
      }

      public Domain(URL requestURL)
      {
         setDomain(requestURL);
      }

      public String getDomain()
      {
         return domain;
      }

      public void setDomain(String domainPart)
      {
         if (isNullOrEmpty(domainPart))
            throw new IllegalArgumentException(
                  ConsumerExceptionTextFormatter.getInstance().nullDomain());

         domain = domainPart.trim();
         if (!isIPv4Address(domain))
         {
            // prefix with '.' if not
            if (domain.charAt(0) != DOT_CHAR)
               domain = "" + DOT_CHAR + domain;
         }
         explicitlySet = true;

         // if necessary, append .local automatically
         if (domain.indexOf(DOT) == -1)
            domain += DOT_LOCAL;
      }

      public void setDomain(URL requestURL)
      {
         // Keeps the host without a leading dot and marks it as not explicit, so header text
         // leaves it out; a URL with an empty host throws. Host "intranet" becomes
         // "intranet.local".
         domain = (requestURL == null) ? null : requestURL.getHost();
         if (isNullOrEmpty(domain))
            throw new IllegalArgumentException(
                  ConsumerExceptionTextFormatter.getInstance().unableToExtractDomain(
                        requestURL.toString()));

         explicitlySet = false;

         // if necessary, append .local automatically
         if (domain.indexOf('.') == -1)
            domain += DOT_LOCAL;

      }

      public boolean isExplicitlySet()
      {
         return explicitlySet;
      }

      /**
       * Version 0 domain rule: the host must end with the domain, ignoring case, and an explicitly
       * set domain must contain at least 2 dots under a TLD in SPECIAL_TOP_LEVEL_DOMAINS or 3 dots
       * otherwise. The leading dot counts, so ".example.com" has 2 and passes, while
       * ".example.co.uk" needs and has 3.
       */
      public boolean tailMatch(URL url)
      {
         if (url == null)
            return false;

         String host = url.getHost();
         if (isNullOrEmpty(host))
            return false;

         // A single-label host gets ".local" and is compared by suffix alone, skipping the dot
         // count below, so host "intranet" matches a domain of "intranet.local" or ".local".
         if (host.indexOf('.') == -1)
         {
            // if necessary, append .local automatically
            host += DOT_LOCAL;
            return host.toLowerCase().endsWith(domain.toLowerCase());
         }

         // A domain taken from the request host skips the dot count; it matches that host and
         // its subdomains.
         if (!explicitlySet)
            return host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase());

         // Worked numbers: ".example.org" has 2 dots and TLD "org", so it goes on to the suffix
         // test; ".example" has 1 dot and a TLD outside the set, so it fails whatever the host is.
         int dotCounter = countChars(domain, DOT_CHAR);
         String topLevelDomain = domain.substring(domain.lastIndexOf('.') + 1);
         if (SPECIAL_TOP_LEVEL_DOMAINS.contains(topLevelDomain.toLowerCase()))
         {
            if (dotCounter >= 2)
               return host.toLowerCase().endsWith(domain.toLowerCase());
         }
         else
         {
            if (dotCounter >= 3)
               return host.toLowerCase().endsWith(domain.toLowerCase());
         }

         return false;
      }

      /**
       * Version 1 domain check: host equality ignoring case wins at once; otherwise an IPv4 domain
       * must fit the host, the domain must start with a dot, and the part after that dot must hold
       * a dot or be "local".
       */
      private boolean basicDomainMatch(URL url)
      {
         // domain matching for version 1 cookies
         if (url == null)
            return false;

         String host = url.getHost();
         if (isNullOrEmpty(host))
            return false;

         if (host.indexOf('.') == -1)
         {
            // if necessary, append .local automatically
            host += DOT_LOCAL;
         }

         if (host.equalsIgnoreCase(domain))
            return true;

         if (!isValidIPv4Domain(domain, host))
            return false;

         // A domain without a leading dot, such as one taken from the request host or an IPv4
         // literal, can match only through the equality test above.
         if (domain.charAt(0) != DOT_CHAR)
         {
            return false;
         }
         String domainPart = domain.substring(1);
         if ((domainPart.indexOf('.') == -1)
               && !domainPart.equalsIgnoreCase("local"))
         {
            return false;
         }

         return host.toLowerCase().endsWith(domainPart.toLowerCase());

      }

      /**
       * basicDomainMatch must pass first, then isValidHost checks the part of the host before the
       * domain. With throwException true, a dotted prefix throws InvalidCookieException instead of
       * returning false.
       */
      public boolean domainMatch(URL url, boolean throwException)
            throws InvalidCookieException
      {
         if (url == null)
            return false;

         if (!basicDomainMatch(url))
            return false;

         // Lowercasing here pairs with the lowercased domain in isValidHost, so the prefix search
         // ignores case.
         String urlHost = url.getHost().trim().toLowerCase();
         if (isNullOrEmpty(urlHost))
            return false;

         // if necessary, append .local automatically
         if (urlHost.indexOf('.') == -1)
            urlHost += DOT_LOCAL;

         if (!isValidHost(urlHost, domain, throwException))
            return false;

         return true;
      }

      /**
       * Returns true whenever the domain is not an IPv4 literal, so only IPv4 domains are filtered
       * here.
       */
      private boolean isValidIPv4Domain(String domain, String urlHost)
      {
         if (isIPv4Address(domain))
         {
            if (!isIPv4Address(urlHost))
            {
               try
               {
                  // A host name is resolved through DNS and its textual address compared with the
                  // domain; an unresolvable host is logged and fails the match.
                  InetAddress inetAddress = InetAddress.getByName(urlHost);
                  return domain.equals(inetAddress.getHostAddress());
               }
               catch (UnknownHostException e)
               {
                  if (DEBUG.ON)
                  {
                     DEBUG
                           .out("Domain Matching failed because of UnknownHostException, following is the exception trace");
                     DEBUG.out(e);
                  }

                  ConsumerLogger.cookieHostUnknown(urlHost, e);

                  return false;
               }
            }
            else
            {
               if (!urlHost.equals(domain))
                  return false;
            }
         }
         return true;
      }

      private boolean isValidHost(String urlHost, String domain,
            boolean throwException) throws InvalidCookieException
      {
         String host = null;
         if (urlHost.length() >= domain.length())
         {
            host = urlHost.substring(0, urlHost.lastIndexOf(domain.toLowerCase()));
            if (countChars(host, '.') > 0)
            {
               if (throwException)
                  throw new InvalidCookieException(
                        ConsumerExceptionTextFormatter.getInstance()
                              .invalidHost());
               else
                  return false;
            }
         }
         else
         {
            return false;
         }

         return true;
      }

      private boolean isIPv4Address(String hostString)
      {
         if (hostString == null || hostString.length() < 1
               || hostString.indexOf(DOT) == -1)
            return false;

         hostString = hostString.trim();
         String[] tokens = hostString.split("\\.");
         if (tokens.length == 4)
         {
            for (int i = 0; i < tokens.length; i++)
            {
               String token = tokens[i];
               int num = 0;
               try
               {
                  num = Integer.parseInt(token);
               }
               catch (NumberFormatException e)
               {
                  return false;
               }

               if (num < 0 || num > 255)
                  return false;
            }
         }
         else
            return false;

         return true;
      }

      /* (non-Javadoc)
       * @see java.lang.Object#equals(java.lang.Object)
       */

      public boolean equals(Object o)
      {
         // Equality and hash use only the domain text, case-sensitive, so ".example.com" and
         // "example.com" differ and the explicit flag plays no part.
         if (this == o)
            return true;
         if (!(o instanceof Domain))
            return false;

         final Domain domain1 = (Domain) o;

         if (domain != null ? !domain.equals(domain1.domain) : domain1.domain != null)
            return false;

         return true;
      }

      /* (non-Javadoc)
       * @see java.lang.Object#hashCode()
       */
      public int hashCode()
      {
         return (domain != null ? domain.hashCode() : 0);
      }

      /* (non-Javadoc)
       * @see java.lang.Object#toString()
       */
      public String toString()
      {
         return domain;
      }

      /**
       * A Domain that finished construction holds a non-blank value; both setters throw rather
       * than store a blank one.
       */
      private String domain;
      /**
       * True when the value came from a Domain attribute; it decides whether header text prints
       * the domain and whether tailMatch applies its dot count.
       */
      private boolean explicitlySet;
      private static final String DOT = ".";

   }

   /**
    * Holds the cookie path and whether it came from a Path attribute; pathMatch is a plain string
    * prefix test.
    */
   private class Path implements Serializable
   {

      public Path(String path)
      {
         setPath(path);
      }

      public Path(URL requestURL)
      {
         setPath(requestURL);
      }

      public String getPath()
      {
         return path;
      }

      /**
       * Null or empty input leaves the field untouched, so a Path built from "" keeps a null path
       * and makes isValid fail. "docs" becomes "/docs".
       */
      public void setPath(String path)
      {
         if (path != null && path.length() > 0)
         {
            path = path.trim();
            if (path.charAt(0) != FSLASH_CHAR)
               path = FSLASH + path;

            this.path = path;
            explicitlySet = true;
         }
      }

      /**
       * Defaults to the directory of the request path: "/app/page.jsp" becomes "/app/", "/app/"
       * stays, and no path becomes "/".
       */
      public void setPath(URL requestURL)
      {
         path = (requestURL == null || isNullOrEmpty(requestURL.getPath())) ? FSLASH
               : requestURL.getPath();

         if (path.charAt(path.length() - 1) != FSLASH_CHAR)
         {
            path = path.substring(0, path.lastIndexOf('/') + 1);
         }

         explicitlySet = false;
      }

      public boolean isExplicitlySet()
      {
         return explicitlySet;
      }

      /**
       * A cookie path "/app/" matches "/app/" and "/app/x" but not "/app"; being a plain prefix
       * test, "/app" also matches "/application". An empty request path counts as "/".
       */
      public boolean pathMatch(URL url)
      {
         // the request path has to start with the cookie path

         if (url == null)
            return false;

         String urlPath = url.getPath();
         if (isNullOrEmpty(urlPath))
            urlPath = FSLASH;

         return urlPath.equals(path) || urlPath.startsWith(path);
      }

      /* (non-Javadoc)
       * @see java.lang.Object#equals(java.lang.Object)
       */

      public boolean equals(Object o)
      {
         // Equality and hash use only the path text; the explicit flag plays no part.
         if (this == o)
            return true;
         if (!(o instanceof Path))
            return false;

         final Path path1 = (Path) o;

         if (path != null ? !path.equals(path1.path) : path1.path != null)
            return false;

         return true;
      }

      /* (non-Javadoc)
       * @see java.lang.Object#hashCode()
       */
      public int hashCode()
      {
         return (path != null ? path.hashCode() : 0);
      }

      /* (non-Javadoc)
       * @see java.lang.Object#toString()
       */
      public String toString()
      {
         return path;
      }

      private String path;
      private boolean explicitlySet;
      private static final char FSLASH_CHAR = '/';
      private static final String FSLASH = "/";

   }

   /**
    * Leaves domain and path null and version "0"; parseV0 and parseV1 fill in domain and path
    * before anything else, since isValid reads both.
    */
   protected HttpCookie()
   {
      //do nothing
   }

   /**
    * Explicit domain and path win over the URL defaults; the URL also marks the cookie secure when
    * its protocol is https or shttp. Version stays at the default "0".
    */
   protected HttpCookie(String name, String value, String domain, String path,
         URL requestURL)
   {
      setName(name);
      setValue(value);

      if (domain != null)
         setDomain(domain);
      else
         setDomain(requestURL);

      if (path != null)
         setPath(path);
      else
         setPath(requestURL);

      if (requestURL != null)
      {
         String protocol = requestURL.getProtocol();
         if (HTTPS.equalsIgnoreCase(protocol) || SHTTP.equalsIgnoreCase(protocol))
            secure = true;
      }

   }

   /**
    * The check runs before storing, so a rejected value leaves the previous version in place.
    */
   protected void setVersion(String version)
   {
      if (isNullOrEmpty(version) || !isVersionSupported(version))
         throw new IllegalArgumentException(ConsumerExceptionTextFormatter.getInstance()
               .unsupportedCookieVersion(version));

      this.version = version;
   }

   protected void setVersionExplicitlySet(boolean versionExplicitlySet)
   {
      this.versionExplicitlySet = versionExplicitlySet;
   }

   /**
    * Only null is refused; an empty name is stored, and isValid rejects it later.
    */
   protected void setName(String name)
   {
      if (name == null || name.length() < 0)
         throw new IllegalArgumentException(ConsumerExceptionTextFormatter
               .getInstance().illegalCookieName());

      this.name = name;
   }

   /**
    * Null becomes "", so header text never prints "null" for the value.
    */
   protected void setValue(String value)
   {
      this.value = (value == null) ? "" : value;
   }

   protected void setComment(String comment)
   {
      this.comment = comment;
   }

   protected void setDomain(String domain)
   {
      this.domain = new Domain(domain);
   }

   protected void setDomain(URL requestURL)
   {
      this.domain = new Domain(requestURL);
   }

   protected void setPath(String path)
   {
      this.path = new Path(path);
   }

   protected void setPath(URL requestURL)
   {
      this.path = new Path(requestURL);
   }

   protected void setSecure(boolean secure)
   {
      this.secure = secure;
   }

   /**
    * Works only on a version 1 cookie. -1 is stored without touching expires; any other value also
    * moves expires to now plus maxAge seconds, e.g. 3600 gives one hour ahead. The 1000L factor
    * makes the product a long, so large values do not overflow int.
    */
   protected void setMaxAge(int maxAge)
   {
      if (VERSION_0.equals(getVersion()))
         throw new UnsupportedOperationException(
               ConsumerExceptionTextFormatter.getInstance().unsupportedCookieAttribute(
                     "MaxAge", VERSION_0));

      if (maxAge == -1)
      {
         this.maxAge = maxAge;
         return;
      }

      this.maxAge = maxAge;

      //set Expires explicitly
      long expiresAfter = (new Date()).getTime() + (maxAge * 1000L);
      expires = new Date(expiresAfter);
   }

   /**
    * Null input is ignored and the prior date kept.
    */
   protected void setExpires(Date expires)
   {
      if (VERSION_1.equals(getVersion()))
         throw new UnsupportedOperationException(
               ConsumerExceptionTextFormatter.getInstance().unsupportedCookieAttribute(
                     "Expires", VERSION_1));

      if (expires != null)
         this.expires = expires;
   }

   /**
    * Order matters: 0 expires at once, then -1 or no Expires means no expiry, and only then is the
    * date compared. Version 0 cookies keep maxAge at -2, so their expiry rests on Expires alone; a
    * negative Max-Age other than -1 puts expires in the past.
    */
   public boolean isExpired()
   {
      if (maxAge == 0)
         return true; // delete the cookie immediately

      if (maxAge == -1 || expires == null || expires == DEFAULT_DATE)
         return false; //never expire or session timeout

      Date currentDate = new Date();
      return expires.before(currentDate);
   }

   /**
    * A null URL gives false, while a cookie missing its name, domain or path throws
    * IllegalStateException. Secure cookies go only over https or shttp; then the version's domain
    * and path rules run in non-throwing mode, followed by the expiry check.
    */
   public boolean isAllowedToSend(URL url)
   {
      if (url == null)
         return false;

      if (!isValid())
         throw new IllegalStateException(ConsumerExceptionTextFormatter
               .getInstance().invalidCookie(this.toString()));

      if (isSecure())
      {
         // secure cookies are only sent over secure protocols
         String protocol = url.getProtocol();
         if (!HTTPS.equalsIgnoreCase(protocol)
               && !SHTTP.equalsIgnoreCase(protocol))
         {
            return false;
         }
      }

      return (isValid(url) && !isExpired());
   }

   /**
    * Version 1 example: "$Version=1;SID=abc;$Path=/app;$Domain=.example.com"; version 0 gives
    * "SID=abc;Path=/app". Path and domain appear only when set by attribute, and no space follows
    * the semicolons.
    */
   public String getCookieHeaderForm()
   {
      //The Form of the Cookie header as per RFC2965

      if (cookieHeaderForm == null)
      {
         StringBuilder builder = new StringBuilder();
         boolean version1 = VERSION_1.equals(getVersion());

         if (version1)
         {
            builder.append("$Version=").append(getVersion()).append(SEMICOLON);
         }

         builder.append(getName()).append("=").append(getValue());

         if (path != null && path.isExplicitlySet())
         {
            builder.append(((version1) ? ";$Path=" : ";Path=")).append(getPath());
         }

         if (domain != null && domain.isExplicitlySet())
         {
            builder.append(((version1) ? ";$Domain=" : ";Domain=")).append(getDomain());
         }

         cookieHeaderForm = builder.toString();
      }

      return cookieHeaderForm;
   }

   /**
    * Example: "SID=abc;Path=/app;Domain=.example.com;Secure;Version=1". Expires, Max-Age and
    * Comment are never written.
    */
   public String getSetCookieHeaderForm()
   {
      //The Form of the SetCookie header as per RFC2965

      if (setCookieHeaderForm == null)
      {
         StringBuilder builder = new StringBuilder();
         boolean version1 = VERSION_1.equals(getVersion());

         builder.append(getName()).append("=").append(getValue());

         if (path != null && path.isExplicitlySet())
         {
            builder.append(";Path=").append(getPath());
         }

         if (domain != null && domain.isExplicitlySet())
         {
            builder.append(";Domain=").append(getDomain());
         }

         if (isSecure())
         {
            builder.append(";Secure");
         }

         if (version1)
         {
            builder.append(";Version=").append(getVersion());
         }

         setCookieHeaderForm = builder.toString();
      }

      return setCookieHeaderForm;
   }

   /**
    * Blank strings count as missing; the domain and path objects must already exist, which the
    * parse methods and the second constructor arrange.
    */
   public boolean isValid()
   {
      if (isNullOrEmpty((name)) || isNullOrEmpty(domain.getDomain())
            || isNullOrEmpty(path.getPath()))
         return false;

      return true;
   }

   /**
    * Sorting with this puts a cookie with the longer path first: "/app/x" against "/app" returns
    * -1. Equal cookies, identical paths and unrelated paths all give 0; a non-cookie argument
    * throws ClassCastException and an invalid cookie on either side throws
    * IllegalArgumentException.
    */
   public int compareTo(Object otherCookie)
   {
      if (!(otherCookie instanceof HttpCookie))
         throw new ClassCastException(otherCookie.toString());

      if (equals(otherCookie))
         return 0;

      // Cookies with the more specific path come first:
      //1. return -1, if this cookie has precedence over the other cookie
      //2. return +1, if this cookie has less precedence than the other cookie
      //3. return 0, if both equal

      HttpCookie oHttpCookie = (HttpCookie) otherCookie;
      if (!oHttpCookie.isValid())
         throw new IllegalArgumentException(ConsumerExceptionTextFormatter
               .getInstance().invalidCookie(otherCookie.toString()));

      if (!isValid())
         throw new IllegalArgumentException(ConsumerExceptionTextFormatter
               .getInstance().invalidCookie(this.toString()));

      // thisGreaterThan is true when the other path extends this one, which returns 1 and places
      // this cookie later.
      boolean thisGreaterThan = oHttpCookie.getPath().startsWith(getPath());
      boolean thisLessThan = getPath().startsWith(oHttpCookie.getPath());

      if (thisGreaterThan && !thisLessThan)
         return 1;
      else if (!thisGreaterThan && thisLessThan)
         return -1;

      return 0;
   }

   /* (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    */
   public boolean equals(Object o)
   {
      // Identity is name, domain and path; value, version, expiry and the secure flag do not
      // count, so cookies differing only in value are equal.
      if (this == o)
         return true;
      if (!(o instanceof HttpCookie))
         return false;

      final HttpCookie httpCookie = (HttpCookie) o;

      if (domain != null ? !domain.equals(httpCookie.domain) : httpCookie.domain != null)
         return false;
      if (name != null ? !name.equals(httpCookie.name) : httpCookie.name != null)
         return false;
      if (path != null ? !path.equals(httpCookie.path) : httpCookie.path != null)
         return false;

      return true;
   }

   /* (non-Javadoc)
    * @see java.lang.Object#hashCode()
    */
   public int hashCode()
   {
      // Uses the same three fields as equals, so equal cookies hash alike.
      int result;
      result = (name != null ? name.hashCode() : 0);
      result = 29 * result + (domain != null ? domain.hashCode() : 0);
      result = 29 * result + (path != null ? path.hashCode() : 0);

      return result;
   }

   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   public String toString()
   {
      // Version 1 shows Max-Age and Comment, version 0 shows Expires, printed as "null" while the
      // default date is in place.
      StringBuilder builder = new StringBuilder();
      builder.append("[");

      builder.append("Version=\"").append(version).append("\" ; Name=\"");
      builder.append(name).append("\" ; Value=\"").append(value).append("\" ; Domain=\"");
      builder.append(domain).append("\" ; Path=\"").append(path);

      if (VERSION_1.equals(version))
      {
         builder.append("\" ; Max-Age=\"").append(maxAge).append("\" ; Comment=\"");
         builder.append(comment);
      }
      else
      {
         builder.append("\" ; Expires=\"").append(
               (expires != DEFAULT_DATE) ? expires.toString() : "null");
      }

      builder.append("\" ; Secure=\"").append(secure).append("\"]");

      return builder.toString();
   }

   /**
    * These three helpers return false while the domain or path has not been set.
    */
   private boolean tailMatch(URL url)
   {
      if (domain != null)
         return domain.tailMatch(url);
      return false;
   }

   private boolean domainMatch(URL url, boolean throwException)
         throws InvalidCookieException
   {
      if (domain != null)
         return domain.domainMatch(url, throwException);
      return false;
   }

   private boolean pathMatch(URL url)
   {
      if (path != null)
         return path.pathMatch(url);
      return false;
   }

   /**
    * Picks the rule by version and runs it with throwException false, where failed checks return
    * false, so the catches are not expected to run; with assertions off they fall through to
    * false. Any version other than "0" or "1" gives false.
    */
   public boolean isValid(URL url)
   {
      if (VERSION_0.equals(version))
      {
         try
         {
            return isValidV0Cookie(this, url, false);
         }
         catch (InvalidCookieException e)
         {
            assert false;
         }
      }
      else if (VERSION_1.equals(version))
      {
         try
         {
            return isValidV1Cookie(this, url, false);
         }
         catch (InvalidCookieException e)
         {
            assert false;
         }
      }
      return false;
   }

   /**
    * Whitespace-only strings such as "  " count as empty.
    */
   private static boolean isNullOrEmpty(String s)
   {
      if ((s == null) || (s.trim().length() < 1))
         return true;

      return false;
   }

   /**
    * Strips one pair of surrounding double quotes, so a quoted "/app" gives /app; a value quoted
    * on one side only comes back unchanged.
    */
   private static String unwrapQuote(String s)
   {
      if (isNullOrEmpty(s) || !s.startsWith("\"") || !s.endsWith("\""))
         return s;

      return s.substring(1, s.length() - 1);
   }

   /**
    * Picks a format by counting space-separated tokens: 6 use "EEE, dd MMM yyyy HH:mm:ss zzz", 5
    * the zone-less "EEE MMM dd HH:mm:ss yyyy", and 4 one of the dashed forms; any other count
    * returns null.
    */
   private static Date parseCookieDate(String dateValue)
   {

      String DAY = "EEEE";

      if (dateValue == null)
         return null;

      String format = null;

      String[] tokens = dateValue.trim().split(" ");
      switch (tokens.length)
      {
         case 4 :
            // The dashed forms differ by the length of the date part: "dd-MMM-yy" is 9 characters,
            // "d-MMM-yyyy" 10 and "dd-MMM-yyyy" 11. A 10-character part with a two-digit day
            // leaves format null, so the method returns null.
            String dateToken = tokens[1].trim();
            switch (dateToken.length())
            {
               case 9 :
                  format = DAY + ',' + " " + "dd" + '-' + "MMM" + '-' + "yy" + " "
                        + "HH:mm:ss zzz";
                  break;
               case 10 :
                  // find out if the date has a single digit
                  String dayNum = dateToken.substring(0, dateToken.indexOf('-'));
                  if (dayNum != null && dayNum.length() == 1)
                     format = DAY + ',' + " " + "d" + '-' + "MMM" + '-' + "yyyy" + " "
                           + "HH:mm:ss zzz";
                  break;
               case 11 :
                  format = DAY + ',' + " " + "dd" + '-' + "MMM" + '-' + "yyyy" + " "
                        + "HH:mm:ss zzz";
                  break;
            }
            break;
         case 5 :
            format = "EEE MMM dd HH:mm:ss yyyy";
            break;
         case 6 :
            format = "EEE, dd MMM yyyy HH:mm:ss zzz";
            break;
         default :
            return null;
      }

      Date date = null;

      if (format != null)
      {
         // Day and month names are parsed as English. GMT applies unless the string
         // names a zone, and a failed parse returns null instead of throwing.
         SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
         simpleDateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
         date = simpleDateFormat.parse(dateValue, new ParsePosition(0));
      }

      return date;
   }

   /**
    * A blank source gives 0; ".example.com" with '.' gives 2.
    */
   private static int countChars(String source, char charToCount)
   {
      if (isNullOrEmpty(source))
         return 0;

      int counter = 0;
      for (int i = 0; i < source.length(); i++)
      {
         if (source.charAt(i) == charToCount)
            counter++;
      }
      return counter;
   }

   /**
    * <pre>
    * 
    * Parses the setCookie value and returns the corresponding cookie object.
    * 
    * A value carrying a Version attribute is parsed as a Cookie Version 1 (RFC2965) cookie,
    * otherwise as a Cookie Version 0 (Netscape) cookie.
    * Domain and Path default to the host and path of the given URL and are overridden
    * by the attributes found in the setCookie value.
    * 
    * It then validates the cookie against the given URL.
    * For Cookie Version 0
    * 1. it uses tail matching to match the domain name.
    * 2. checks if the path of the given URL starts with the cookie path.
    * For Cookie Version 1
    * 1. follows the RFC2965 Spec in matching the domain name
    * 2. checks if the path of the given URL starts with the cookie path.
    * 
    * @param url is used to set some default values before parsing the setCookie
    * and also helps in validating the cookie, e.g. validating Domain and Path Match for the given URL
    * @param setCookieValue the value of the Set-Cookie header
    * 
    * @return valid cookie matching the given URL
    * </pre>
    */
   public static HttpCookie parse(URL url, String setCookieValue)
         throws InvalidCookieException
   {
      // A blank header value is a caller error and throws IllegalArgumentException, not
      // InvalidCookieException.
      if (isNullOrEmpty(setCookieValue))
         throw new IllegalArgumentException(ConsumerExceptionTextFormatter
               .getInstance().invalidSetCookieHeader(url));

      HttpCookie httpCookie = null;

      if (!isRFC2109Cookie(setCookieValue))
         httpCookie = parseV0(url, setCookieValue);
      else
         httpCookie = parseV1(url, setCookieValue);

      return httpCookie;
   }

   /**
    * Returns a new bag; a value failing with InvalidCookieException is logged and skipped rather
    * than failing the call.
    */
   public static HttpCookieBag parse(URL url, String... setCookieValues)
   {
      HttpCookieBag httpCookieBag = new HttpCookieBag();
      parse(httpCookieBag, url, setCookieValues);
      return httpCookieBag;
   }

   /**
    * A null or empty array, or a null bag, throws at once. Only InvalidCookieException is caught
    * per value; other runtime exceptions, such as IllegalArgumentException from a blank value or
    * an unsupported Version, leave the loop and the remaining values go unparsed.
    */
   public static void parse(HttpCookieBag httpCookieBag, URL url,
         String... setCookieValues)
   {
      if (setCookieValues == null || setCookieValues.length <= 0 || httpCookieBag == null)
         throw new IllegalArgumentException(ConsumerExceptionTextFormatter
               .getInstance().illegalArguments());

      httpCookieBag.setUpdated(false);
      for (int i = 0; i < setCookieValues.length; i++)
      {
         String setCookieValue = setCookieValues[i];
         if (DEBUG.ON)
            DEBUG.out("Parsing setCookie value [" + setCookieValue + "]");

         try
         {
            HttpCookie httpCookie = parse(url, setCookieValue);
            httpCookieBag.add(httpCookie);
         }
         catch (InvalidCookieException e)
         {
            if (DEBUG.ON)
            {
               DEBUG
                     .out("Following exception thrown while parsing setCookie value ["
                           + setCookieValue + "]");
               DEBUG.out(e);
            }

            ConsumerLogger.invalidCookie(setCookieValue, url.toString(), e.getMessage());
         }
      }
   }

   /**
    * Starts from a version 0 cookie whose domain and path come from the URL, applies each
    * ';'-separated token in order, then requires a name, domain and path and a tail and path match
    * against the URL.
    */
   private static HttpCookie parseV0(URL url, String setCookie)
         throws InvalidCookieException
   {
      /*
       *  Set-Cookie: NAME=VALUE; expires=DATE; path=PATH; domain=DOMAIN_NAME; secure
       *  - Domain and Path default to the values taken from the URL
       */

      if (setCookie == null || setCookie.length() < 1)
         return null;

      // Quotes must balance across the whole value, not counting any that follow a backslash.
      if (!validateMatchingQuotes(setCookie))
         throw new InvalidCookieException(ConsumerExceptionTextFormatter.getInstance()
               .invalidCookie(setCookie));

      //Create a new Cookie with default values
      HttpCookie httpCookie = new HttpCookie();
      httpCookie.setVersion(VERSION_0);
      httpCookie.setDomain(url);
      httpCookie.setPath(url);

      String[] tokens = setCookie.split(SEMICOLON);
      for (int i = 0; i < tokens.length; i++)
      {
         String token = tokens[i];

         if (isNullOrEmpty(token))
         {
            // Blank tokens, as from ";;" or a trailing ';', are skipped.
            token = "";
         }
         else if (!validateMatchingQuotes(token))
         {
            // A token with unbalanced quotes, such as half of a quoted value split at its ';', is
            // not applied to the cookie.
            token += ";";
         }
         else
         {
            token = token.trim();
            String attributeName = token;
            String attributeValue = null;

            // Splitting at the first '=' keeps later ones in the value, so "token=a=b" gives name
            // "token" and value "a=b"; without '=' the whole token is the name and the value stays
            // null.
            int index = token.indexOf('=');
            if (index > -1)
            {
               attributeName = token.substring(0, index);
               attributeValue = token.substring(index + 1);
            }

            httpCookie.setV0Attribute(attributeName, attributeValue);
            attributeValue = null;
         }
      }

      if (!httpCookie.isValid())
         throw new InvalidCookieException(ConsumerExceptionTextFormatter.getInstance()
               .invalidCookie(setCookie));

      // With throwException true, a failed tail or path match throws InvalidCookieException naming
      // which check failed.
      if (!isValidV0Cookie(httpCookie, url, true))
         return null;

      return httpCookie;
   }

   /**
    * Same flow as parseV0 but starting at version 1, with two added rules: a bare token before the
    * name-value pair rejects the cookie, and a Version attribute must appear.
    */
   private static HttpCookie parseV1(URL url, String setCookie)
         throws InvalidCookieException
   {
      /*
       * RFC2965
       *  Set-Cookie2: NAME=VALUE; Version="1"; Path="PATH"; Domain="DOMAIN_NAME"; Secure;
       *    Max-Age=SECONDS; Comment="COMMENT"; CommentURL="http://URL";
       *    Discard; Port="port[,port...]"
       *  - Domain and Path default to the values taken from the URL
       *  - The Port attribute is not supported here
       */

      if (setCookie == null || setCookie.length() < 1)
         return null;

      if (!validateMatchingQuotes(setCookie))
         throw new InvalidCookieException(ConsumerExceptionTextFormatter.getInstance()
               .invalidCookie(setCookie));

      //Create a new Cookie with default values
      HttpCookie httpCookie = new HttpCookie();
      httpCookie.setVersion(VERSION_1);
      httpCookie.setDomain(url);
      httpCookie.setPath(url);

      String[] tokens = setCookie.split(SEMICOLON);
      for (int i = 0; i < tokens.length; i++)
      {
         String token = tokens[i];

         if (isNullOrEmpty(token))
         {
            token = "";
         }
         else if (!validateMatchingQuotes(token))
         {
            token += ";";
         }
         else
         {
            token = token.trim();
            String attributeName = token;
            String attributeValue = null;

            int index = token.indexOf('=');
            if (index > -1)
            {
               attributeName = token.substring(0, index);
               attributeValue = token.substring(index + 1);
            }
            else
            {
               // a token without '=' is only allowed after the Name-Value pair
               if (isNullOrEmpty(httpCookie.getName()))
                  throw new InvalidCookieException(ConsumerExceptionTextFormatter
                        .getInstance().invalidCookie(setCookie));
            }

            httpCookie.setV1Attribute(url, attributeName, attributeValue);
            attributeValue = null;
         }
      }

      if (!httpCookie.isValid())
         throw new InvalidCookieException(ConsumerExceptionTextFormatter.getInstance()
               .invalidCookie(setCookie));

      // RFC2965 cookies require the version to be set explicitly, whereas
      // Cookie Version 0 does not
      if (!httpCookie.isVersionExplicitlySet())
         throw new InvalidCookieException(ConsumerExceptionTextFormatter.getInstance()
               .invalidCookie(setCookie));

      // A domain failure can surface as the invalid-host message from isValidHost or as the
      // general domain-match message.
      if (!isValidV1Cookie(httpCookie, url, true))
         return null;

      return httpCookie;
   }

   /**
    * A null cookie or URL, or a cookie not at version 0, is a caller error and throws
    * IllegalArgumentException whatever throwException says.
    */
   private static boolean isValidV0Cookie(HttpCookie httpCookie, URL url,
         boolean throwException) throws InvalidCookieException
   {
      //This method checks for tail and path match and returns true if both succeed,
      //otherwise it throws InvalidCookieException or returns false, depending on throwException

      if ((httpCookie == null) || (url == null)
            || !VERSION_0.equals(httpCookie.getVersion()))
         throw new IllegalArgumentException(ConsumerExceptionTextFormatter
               .getInstance().invalidV0Cookie(httpCookie.toString()));

      assert httpCookie.isValid() : "The given cookie is invalid";

      boolean tMatch = httpCookie.tailMatch(url);
      if (!tMatch)
      {
         if (throwException)
            throw new InvalidCookieException(ConsumerExceptionTextFormatter
                  .getInstance().tailMatchFailedFor(httpCookie.toString(),
                        url.toString()));
         else
            return false;
      }

      boolean pMatch = httpCookie.pathMatch(url);
      if (!pMatch)
      {
         if (throwException)
            throw new InvalidCookieException(ConsumerExceptionTextFormatter
                  .getInstance().pathMatchFailedFor(httpCookie.toString(),
                        url.toString()));
         else
            return false;
      }
      return true;
   }

   /**
    * The domain must match before the path is tried, so a cookie failing both reports the domain
    * failure.
    */
   private static boolean isValidV1Cookie(HttpCookie httpCookie, URL url,
         boolean throwException) throws InvalidCookieException
   {
      //This method checks for domain and path match and returns true if both succeed

      if ((httpCookie == null) || (url == null)
            || !VERSION_1.equals(httpCookie.getVersion()))
         throw new IllegalArgumentException(ConsumerExceptionTextFormatter
               .getInstance().invalidV1Cookie(httpCookie.toString()));

      assert httpCookie.isValid() : "The given cookie is invalid";

      if (httpCookie.domainMatch(url, throwException))
      {
         if (httpCookie.pathMatch(url))
            return true;
         else if (throwException)
            throw new InvalidCookieException(ConsumerExceptionTextFormatter
                  .getInstance().pathMatchFailedFor(httpCookie.toString(),
                        url.toString()));
      }
      else if (throwException)
         throw new InvalidCookieException(ConsumerExceptionTextFormatter.getInstance()
               .domainMatchFailedFor(httpCookie.toString(), url.toString()));

      return false;
   }

   /**
    * Looks for a token that, trimmed and lowercased, starts with "version" and holds '='. The test
    * is a prefix, so "versionTag=2" also sends the value to parseV1, which then rejects it for
    * lacking a real Version. Blank input throws.
    */
   private static boolean isRFC2109Cookie(String cookie)
         throws InvalidCookieException
   {
      if (cookie == null || cookie.length() < 1)
         throw new InvalidCookieException(ConsumerExceptionTextFormatter.getInstance()
               .invalidCookie(cookie));

      String[] tokens = cookie.split(SEMICOLON);
      for (int i = 0; i < tokens.length; i++)
      {
         String token = tokens[i];
         if (token.trim().toLowerCase().startsWith(VERSION)
               && token.indexOf('=') != -1)
            return true;
      }

      return false;
   }

   /**
    * Each unescaped double quote flips count between 0 and 1, so the result is true for an even
    * number of them: a value with two such quotes passes, one with a single quote fails. Blank
    * input passes.
    */
   private static boolean validateMatchingQuotes(String value)
   {
      if (isNullOrEmpty(value))
         return true;

      int len = value.length();
      int count = 0;
      for (int i = 0; i < len; i++)
      {
         if (value.charAt(i) == '\"')
         {
            if (i - 1 >= 0)
            {
               if (value.charAt(i - 1) == '\\') // Ignore a quote prefixed by escape operator
                  continue;
            }

            if (count > 0)
               count--;
            else
               count++;
         }
      }

      return (count == 0);
   }

   private static final Debug DEBUG = Debug.getInstance(HttpCookie.class);

   /**
    * Shared instance marking an unset Expires; checks compare by identity, so it must not be
    * swapped for an equal Date.
    */
   private static final Date DEFAULT_DATE = new Date(0); // Date used for default expires field.

   private static final String VERSION_0 = "0";
   private static final String VERSION_1 = "1";

   /**
    * Read by isVersionSupported, which setVersion relies on.
    */
   private static final Set<String> SUPPORTED_VERSIONS = new LinkedHashSet<String>(4);
   static
   {
      SUPPORTED_VERSIONS.add(VERSION_0);
      SUPPORTED_VERSIONS.add(VERSION_1);
   }

   /**
    * Protocols that mark a cookie secure on creation and over which a secure cookie may be sent;
    * compared ignoring case.
    */
   private static final String HTTPS = "https";
   private static final String SHTTP = "shttp";

   /**
    * Attribute names in lowercase, compared with equalsIgnoreCase; VERSION is also matched against
    * lowercased tokens in isRFC2109Cookie.
    */
   private static final String DOMAIN_STRING = "domain";
   private static final String PATH = "path";
   private static final String EXPIRES = "expires";
   private static final String SECURE = "secure";
   private static final String COMMENT = "comment";
   private static final String MAX_AGE = "max-age";
   private static final String VERSION = "version";

   /**
    * Suffix given to single-label hosts, so "intranet" compares as "intranet.local".
    */
   private static final String DOT_LOCAL = ".local";
   private static final char DOT_CHAR = '.';

   private static final String SEMICOLON = ";";
   /**
    * TLDs under which tailMatch accepts an explicit domain with 2 dots instead of 3; stored
    * lowercase to suit the lowercased lookup.
    */
   private static final HashSet<String> SPECIAL_TOP_LEVEL_DOMAINS = new HashSet<String>(10);

   static
   {
      SPECIAL_TOP_LEVEL_DOMAINS.add("com");
      SPECIAL_TOP_LEVEL_DOMAINS.add("edu");
      SPECIAL_TOP_LEVEL_DOMAINS.add("net");
      SPECIAL_TOP_LEVEL_DOMAINS.add("org");
      SPECIAL_TOP_LEVEL_DOMAINS.add("gov");
      SPECIAL_TOP_LEVEL_DOMAINS.add("mil");
      SPECIAL_TOP_LEVEL_DOMAINS.add("int");
   }

   /**
    * Version 0 until a parser or setVersion changes it.
    */
   private String version = VERSION_0;
   private boolean versionExplicitlySet = false;
   private String name;
   private String value;
   private String comment;
   private Domain domain;
   private Path path;
   private boolean secure;
   /**
    * Starts at the DEFAULT_DATE sentinel and is replaced by setExpires or setMaxAge.
    */
   private Date expires = DEFAULT_DATE;
   /**
    * -2 marks Max-Age as never set, apart from -1 for no expiry and 0 for delete now; isExpired
    * then falls back to the Expires date.
    */
   private int maxAge = -2;

   /**
    * Built lazily by the header-form getters; being transient, a deserialized cookie rebuilds them
    * on first use.
    */
   private transient String cookieHeaderForm;
   private transient String setCookieHeaderForm;

}
