/*
 * Host stand-in: the kinds of metadata the platform stores.
 */
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form, Entity
}
