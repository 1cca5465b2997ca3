// Stand-in for Active Objects: hands each call on to a net.java.ao EntityManager over an
// in-memory HSQLDB database whose tables are made from the given entities.
package com.atlassian.activeobjects.external;

import com.atlassian.sal.api.transaction.TransactionCallback;

import java.sql.SQLException;
import java.util.UUID;

import net.java.ao.EntityManager;
import net.java.ao.RawEntity;
import net.java.ao.Transaction;
import net.java.ao.db.HSQLDatabaseProvider;

/**
 * The library's ActiveObjects is an interface the platform supplies; this is a class that creates
 * the given entities' tables when built, each instance with its own database.
 */
public class ActiveObjects {
    // Kept, so that the level set on the logger stays; net.java.ao logs every statement.
    private static final java.util.logging.Logger AO_LOG = java.util.logging.Logger.getLogger("net.java.ao");

    static {
        AO_LOG.setLevel(java.util.logging.Level.WARNING);
    }

    private final EntityManager entityManager;

    @SafeVarargs
    public ActiveObjects(Class<? extends RawEntity<?>>... entities) {
        entityManager = new EntityManager(new HSQLDatabaseProvider("jdbc:hsqldb:mem:" + UUID.randomUUID(), "SA", ""));
        try {
            entityManager.migrate(entities);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends RawEntity<K>, K> T create(Class<T> type) {
        try {
            return entityManager.create(type);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
        try {
            return entityManager.find(type);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void delete(RawEntity<?>... entities) {
        try {
            entityManager.delete(entities);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T> T executeInTransaction(TransactionCallback<T> callback) {
        try {
            return new Transaction<T>(entityManager) {
                @Override
                protected T run() {
                    return callback.doInTransaction();
                }
            }.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
