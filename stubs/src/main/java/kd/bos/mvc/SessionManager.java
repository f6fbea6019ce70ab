/*
 * Host stand-in: the platform's session of loaded page views; the stand-in has one session.
 */
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new ConcurrentHashMap<>();
    private boolean requestThread;

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public void setRequestThread(boolean requestThread) {
        this.requestThread = requestThread;
    }

    public IFormView getView(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }

    public IFormView getViewNoPlugin(String pageId) {
        return getView(pageId);
    }

    public void put(IFormView view) {
        views.put(view.getPageId(), view);
    }

    public void remove(String pageId) {
        views.remove(pageId);
    }
}
