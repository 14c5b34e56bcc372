/*
 * Subclasses supply store and delete for one kind of record. The public CacheWriter callbacks
 * fetch the persistor from the config store on every call and turn any checked failure into a
 * CacheException. Batch writes and deletes loop over the single-entry callbacks, so a failure
 * stops the batch at that element with the earlier ones already persisted.
 */
package com.zallador.is.oauth.cachev2.db;

import com.zallador.is.oauth.ConfigStore;
import com.zallador.is.oauth.cache.OAuthPersistor;

import java.util.Collection;

import net.sf.ehcache.CacheEntry;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.writer.CacheWriter;
import net.sf.ehcache.writer.writebehind.operations.SingleOperationType;

/**
 * Writes what is put in or removed from an OAuth cache through to the config store's persistor;
 * a failure of the persistor fails the cache operation.
 */
abstract class PersistorWriter implements CacheWriter {

    abstract void store(OAuthPersistor p, Object value) throws Exception;

    abstract void delete(OAuthPersistor p, Object key, Object value) throws Exception;

    /**
     * Throws CacheException when the config store has no persistor, so a cache change is never
     * accepted without being written.
     */
    private static OAuthPersistor persistor() {
        OAuthPersistor p = ConfigStore.getInstance().getPersistor();
        if (p == null)
            throw new CacheException("The OAuth store has no persistor");
        return p;
    }

    /**
     * Cloning is refused, so a cache cannot copy this writer.
     */
    public CacheWriter clone(Ehcache cache) throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public void init() {
    }

    public void dispose() {
    }

    public void write(Element element) {
        try {
            store(persistor(), element.getObjectValue());
        } catch (CacheException e) {
            throw e;
        } catch (Exception e) {
            throw new CacheException(e);
        }
    }

    public void writeAll(Collection<Element> elements) {
        for (Element e : elements)
            write(e);
    }

    /**
     * The entry may carry no element, in which case the subclass gets a null value and only the
     * key.
     */
    public void delete(CacheEntry entry) {
        try {
            Element e = entry.getElement();
            delete(persistor(), entry.getKey(), e == null ? null : e.getObjectValue());
        } catch (CacheException e) {
            throw e;
        } catch (Exception e) {
            throw new CacheException(e);
        }
    }

    public void deleteAll(Collection<CacheEntry> entries) {
        for (CacheEntry e : entries)
            delete(e);
    }

    public void throwAway(Element element, SingleOperationType op, RuntimeException e) {
        // write-through only: nothing is queued, so nothing is thrown away
    }
}
