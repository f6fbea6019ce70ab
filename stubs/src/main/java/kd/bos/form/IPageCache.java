/*
 * Host stand-in: a page's cache of named texts.
 */
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void saveChanges();
}
