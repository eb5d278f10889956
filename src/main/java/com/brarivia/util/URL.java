/*
 * Holds a URL as protocol, host, port, path and a secure flag, filled either by a
 * character-by-character parse of a string or by the constructors and setters. toString rebuilds
 * the text, adding a port only when it differs from the default implied by the protocol or secure
 * flag, and always giving a path. makeAbsoluteUrl resolves a link against a base string, and
 * getLink and the context constructor chain it with toString and the parser. openStream always
 * throws.
 */
package com.brarivia.util;

import java.io.IOException;
import java.io.InputStream;

public class URL {

	private static String HTTPS = "https";
	private static String HTTP = "http";

	public static String COLON_SLASH_SLASH = "://";

	String proto = null;
	String host = null;
	int port = 0;
	String path = null;
	boolean secure;
	
	private URL() {
		
	}
	
	public URL(String url) {
		if (url != null) {
			parseUrl(url);
		}
	}

	/**
	 * Lowercases the protocol but leaves port at 0 and secure false, so toString prints no port.
	 */
	public URL(String protocol, String host, String file) {

		this.proto = (protocol == null) ? null : protocol.toLowerCase();
		this.host = host;
		this.path = file;

	}

	public URL(URL defaultContext, String spec) {
		this(makeAbsoluteUrl(defaultContext.toString(), spec));
	}

	public URL clone() {
		URL n = new URL();
		n.proto = proto;
		n.host = host;
		n.port = port;
		n.path = path;
		n.secure = secure;
		return n;
	}

	/**
	 * Uses toString as the base, which always has a slash after the host, so the domain-root
	 * branch of makeAbsoluteUrl finds one.
	 */
	public URL getLink(String linkPath) {
		return new URL(makeAbsoluteUrl(this.toString(), linkPath));
	}

	public static String makeAbsoluteUrl(String originalUrl, String possiblyRelativeUrl) {

		int qIdx = originalUrl.indexOf('?');
		if (qIdx > 0) {
			originalUrl = originalUrl.substring(0, qIdx);
		}

		if (possiblyRelativeUrl.indexOf(COLON_SLASH_SLASH) > 0) {
			return possiblyRelativeUrl;
		} else {
			if (possiblyRelativeUrl.indexOf('/') == 0) {
				// The relative url is relative to the base of the domain
				String base = originalUrl.substring(0, originalUrl.indexOf('/', originalUrl.indexOf(COLON_SLASH_SLASH) + 3));
				return SU.concat(base, possiblyRelativeUrl);
			} else {
				// The relative url is relative to the current page
				return SU.concat(originalUrl.substring(0, originalUrl.lastIndexOf('/') + 1), possiblyRelativeUrl);
			}
		}

	}

	public String toString() {
		StringBuffer out = new StringBuffer();

		// Add protocol (or default to http)
		out.append((proto == null) ? HTTP : proto);
		out.append(COLON_SLASH_SLASH);

		// Add host (if there)
		if (host != null) {
			out.append(host);
		}

		// Add port (if non-default for this protocol)
		if (port != 0 && port != 80 && port != 443) {
			out.append(':');
			out.append(port);
		} else if (port == 80 && (secure || HTTPS.equals(proto))) {
			out.append(':');
			out.append(port);
		} else if (port == 443 && (!secure || HTTP.equals(proto))) {
			out.append(':');
			out.append(port);
		}

		// Add path (or default to /)
		if (path != null && path.length() != 0) {
			if (path.charAt(0) == '/') {
				out.append(path);
			} else {
				out.append('/');
				out.append(path);
			}
		} else {
			out.append('/');
		}

		return out.toString();

	}

	/**
	 * Walks the string through states: 0 reads the scheme up to ':', 1 and 2 skip the two slashes,
	 * 3 reads the host, 4 reads the port, and 5 takes the rest as the path, query included. A '.'
	 * before any ':' means there is no scheme, so http is assumed and the host starts at index 0;
	 * a '/' seen first is rejected.
	 */
	private void parseUrl(String spec) {

		int length = spec.length();
		int c;
		int start = 0;
		int state = 0;
		String sPort = null;

		for (int i = 0; i < length; i++) {
			c = spec.charAt(i);

			if (state == 0) {
				if (c == ':') {
					proto = spec.substring(start, i).toLowerCase();
					state = 1;
				} else if (c == '/') {
					throw new IllegalArgumentException(SU.concat("Not a valid url: ", spec));
				} else if (c == '.') {
					proto = HTTP;
					state = 3;
				}
			} else if (state == 1) {
				if (c == '/') {
					state = 2;
				}
			} else if (state == 2) {
				if (c == '/') {
					state = 3;
					start = i + 1;
				}
			} else if (state == 3) {
				if (c == ':') {
					host = spec.substring(start, i);
					state = 4;
					start = i + 1;
				} else if (c == '/') {
					host = spec.substring(start, i);
					state = 5;
					start = i;
				}
			} else if (state == 4) {
				if (c == '/') {
					sPort = spec.substring(start, i);
					start = i;
					state = 5;
				}
			}
		}

		if (state < 3) {
			throw new IllegalArgumentException(SU.concat("Invalid url: ", spec));
		} else if (state == 3) {
			host = spec.substring(start);
			path = "/";
		} else if (state == 4) {
			sPort = spec.substring(start);
		} else if (state == 5) {
			path = spec.substring(start);
		}

		if (sPort != null) {
			port = Integer.parseInt(sPort);
		}

		// Only http and https set secure and fill a missing port with 80 or 443; other protocols
		// keep port 0 and secure false.
		if (HTTP.equals(proto)) {
			secure = false;
			if (port == 0) {
				port = 80;
			}
		} else if (HTTPS.equals(proto)) {
			secure = true;
			if (port == 0) {
				port = 443;
			}
		}

	}

	public InputStream openStream() throws IOException {
		throw new IOException("URL.openStream() not implemented");
	}

	/**
	 * @return the proto
	 */
	public String getProto() {
		return proto;
	}

	/**
	 * @param proto the proto to set
	 */
	public void setProto(String proto) {
		// Unlike the constructors, stores the protocol without lowercasing it, and the http and
		// https checks in toString are case-sensitive.
		this.proto = proto;
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @param host the host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		// Changes which of ports 80 and 443 toString hides.
		this.secure = secure;
	}

}
