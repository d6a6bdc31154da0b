/*
 * Gives handlers one key-value store that is backed by either an Axis2 ServiceContext or a servlet
 * HttpSession, depending on the constructor used. Writes and removals go to whichever backing
 * objects are set; reads check the ServiceContext first and fall back to the HttpSession. A null
 * key is ignored by every accessor.
 */
package com.common.ajax.server;

import java.io.Serializable;

import javax.servlet.http.HttpSession;

import org.apache.axis2.context.ServiceContext;
import org.springframework.util.Assert;

public class SessionMap implements Serializable {

    private static final long serialVersionUID = 1L;
    private ServiceContext sc = null;
    private HttpSession httpSession = null;

    public SessionMap(ServiceContext sc) {
        this.sc = sc;
    }

    public SessionMap(HttpSession session) {
        httpSession = session;
    }

    /**
     * When both backings are set the value is written to both, but reads only see the
     * ServiceContext copy.
     */
    public void setAttribute(String key, Object value) {
        if (key == null) {
            return;
        }
        if (sc != null) {
            sc.setProperty(key, value);
        }
        if (httpSession != null) {
            httpSession.setAttribute(key, value);
        }
    }

    /**
     * When neither backing is set, Assert.notNull throws IllegalArgumentException, so the final
     * return is not reached.
     */
    public Object getAttribute(String key) {
        if (key == null) {
            return null;
        }
        if (sc != null) {
            return sc.getProperty(key);
        }
        if (httpSession != null) {
            return httpSession.getAttribute(key);
        }
        Assert.notNull(null, "both sc and httpSession are null.");
        return null;
    }

    /**
     * A key stored with a null value counts as absent, and false is returned when neither backing
     * is set.
     */
    public boolean containsAtribute(String key) {
        if (key == null) {
            return false;
        }
        if (sc != null) {
            if (sc.getProperty(key) != null) {
                return true;
            } else {
                return false;
            }
        }
        if (httpSession != null) {
            if (httpSession.getAttribute(key) != null) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public void removeAttribute(String key) {
        if (key == null) {
            return;
        }
        if (sc != null) {
            sc.removeProperty(key);
        }
        if (httpSession != null) {
            httpSession.removeAttribute(key);
        }
    }

    public void setServiceContext(ServiceContext serviceContext) {
        this.sc = serviceContext;
    }

    public void setHttpSession(HttpSession httpSession) {
        this.httpSession = httpSession;
    }

    public HttpSession getHttpSession() {
        return httpSession;
    }
}
