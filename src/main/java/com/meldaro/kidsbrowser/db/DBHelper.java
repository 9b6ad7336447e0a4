/*
 * Wraps an ORMLite SQLite open helper with generic create, read and delete methods that take the
 * entity class, look up its Dao through getDao and run either one operation or a loop over a
 * collection. One static instance is shared through getHelper, and releaseHelper drops it; both
 * pair with OpenHelperManager's own reference count. Batch methods open a thread connection, turn
 * off auto-commit, run the loop, commit, and then turn auto-commit back on. endThreadConnection
 * then rolls back any transaction still open and releases the connection. Most methods catch
 * SQLException and log it, so a failure reaches callers as null, false or no effect.
 */
package com.meldaro.kidsbrowser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.meldaro.kidsbrowser.entities.SitePreviewItem;
import com.meldaro.kidsbrowser.utils.L;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "kids_browser.db";
    /**
     * Raising this number makes the open helper call onUpgrade for databases created with a lower
     * version.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Shared instance handed out by getHelper. It is null before the first call and again after
     * releaseHelper.
     */
    private static DBHelper helper;


    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Asks OpenHelperManager only when nothing is cached, so the manager's usage count rises once
     * per cache fill rather than once per call. A single releaseHelper therefore balances a single
     * fill.
     */
    public static DBHelper getHelper(Context context) {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(context, DBHelper.class);
        }
        return helper;
    }

    /**
     * Releases one manager reference and clears the cache, so the next getHelper goes back to
     * OpenHelperManager.
     */
    public static void releaseHelper() {
        OpenHelperManager.releaseHelper();
        helper = null;
    }

    /**
     * Runs when the database file is first created and makes the SitePreviewItem table, the only
     * table created here. The SQLException is rethrown unchecked because this callback cannot
     * declare it.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            L.e("DBHelper: onCreate");
            TableUtils.createTableIfNotExists(connectionSource, SitePreviewItem.class);
        } catch (SQLException e) {
            L.e("DBHelper: Can't create database");
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    @Override
    public void close() {
        super.close();
    }


    /**
     * Deletes every row of the entity's table but keeps the table itself. A failure is only
     * printed.
     */
    public <T> void clearTable(Class<T> entityClass) {
        try {
            TableUtils.clearTable(getConnectionSource(), entityClass);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other helpers, this one passes SQLException to the caller. ORMLite inserts when
     * the id is null or not yet present, and updates the row with that id otherwise.
     */
    @SuppressWarnings("unchecked")
    public <T> void createOrUpdate(T entity, Class<T> entityClass) throws SQLException {
        Dao<T, Object> entityDao = getDao(entityClass);
        entityDao.createOrUpdate(entity);
    }

    /**
     * Deletes the row matching the entity's id. Failures are logged and swallowed.
     */
    public <T> void deleteFromTable(T entity, Class<T> entityClass) {
        try {
            Dao<T, Object> entityDao = getDao(entityClass);
            entityDao.delete(entity);
        } catch (SQLException e) {
            L.e(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * All deletes run in one transaction on a thread connection. A failure rolls them all back.
     */
    public <T> void deleteFromTable(List<T> list, Class<T> entityClass) {
        Dao<T, Object> entityDao = null;
        DatabaseConnection connection = null;
        try {
            entityDao = getDao(entityClass);
            // The thread connection makes every delete in the loop run on this one connection, so
            // turning off auto-commit groups them into one transaction. An empty list commits
            // nothing.
            connection = entityDao.startThreadConnection();
            entityDao.setAutoCommit(connection, false);
            for (T entity : list) {
                entityDao.delete(entity);
            }
            entityDao.commit(connection);
            // Auto-commit is turned back on only after a successful commit. endThreadConnection
            // reads this flag to tell a finished batch from one that threw partway.
            entityDao.setAutoCommit(connection, true);
        } catch (SQLException e) {
            L.e(e.toString());
            e.printStackTrace();
        } finally {
            // Runs on success and on failure alike, so the thread connection is always released.
            endThreadConnection(entityDao, connection);
        }
    }

    /**
     * Uses the Dao's object cache by default.
     */
    public <T> T getItemById(Object id, Class<T> table) {
        return getItemById(id, table, true);
    }

    @SuppressWarnings("unchecked")
    public <T> T getItemById(Object id, Class<T> entityClass, boolean cached) {
        T entity = null;
        try {
            Dao<T, Object> entityDao = getDao(entityClass);
            // The flag is set on the Dao that getDao returns for this class, so it also applies to
            // later queries through that Dao, not only this one. The method returns null when no
            // row has the id or when the query fails.
            entityDao.setObjectCache(cached);
            entity = entityDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Returns every row whose column fieldName equals value, where fieldName is a column name such
     * as SitePreviewItem.URL. Returns null if the query fails.
     */
    public <T> List<T> getItemsByField(String fieldName, Object value, Class<T> entityClass) {
        List<T> list = null;
        try {
            Dao<T, Object> entityDao = getDao(entityClass);
            list = entityDao.queryForEq(fieldName, value);
            L.e("getItemsByField list " + list);
        } catch (SQLException e) {
            L.e(e.toString());
            e.printStackTrace();
        }
        return list;
    }

    /**
     * With autoCommit true, each write commits on its own, so a failure midway keeps the rows
     * already written. With false, all writes share one transaction committed at the end, or
     * rolled back on a failure.
     */
    public <T> void createOrUpdate(Collection<T> collection, Class<T> entityClass, boolean autoCommit) {
        Dao<T, Object> entityDao = null;
        DatabaseConnection saveEntityConnection = null;
        try {
            entityDao = getDao(entityClass);
            // Only the transactional path takes a thread connection. With autoCommit true the
            // connection stays null and endThreadConnection returns at once.
            if (!autoCommit) {
                saveEntityConnection = entityDao.startThreadConnection();
                entityDao.setAutoCommit(saveEntityConnection, false);
            }

            for (T entity : collection) {
                L.e("createOrUpdate entity " + entity);
                entityDao.createOrUpdate(entity);
            }

            if (!autoCommit) {
                entityDao.commit(saveEntityConnection);
                entityDao.setAutoCommit(saveEntityConnection, true);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            endThreadConnection(entityDao, saveEntityConnection);
        }
    }

    /**
     * Defaults to a single transaction for the whole collection.
     */
    public <T> void createOrUpdate(Collection<T> collection, Class<T> entityClass) {
        createOrUpdate(collection, entityClass, false);
    }

    /**
     * Returns false both when the id is absent and when the query fails.
     */
    public <T> boolean isExists(Object id, Class<T> entityClass) {
        boolean isExists = false;
        try {
            Dao<T, Object> entityDao = getDao(entityClass);
            isExists = entityDao.idExists(id);
        } catch (SQLException e) {
            L.e(e.toString());
            e.printStackTrace();
        }
        return isExists;
    }

    /**
     * In one transaction, inserts each entity whose id is not yet in the table and leaves existing
     * rows unchanged. A failure partway leaves the transaction open for endThreadConnection to
     * roll back.
     */
    public <T> void createIfNotExists(Collection<T> collection, Class<T> entityClass) {
        Dao<T, Object> entityDao = null;
        DatabaseConnection saveEntityConnection = null;
        try {
            entityDao = getDao(entityClass);
            saveEntityConnection = entityDao.startThreadConnection();
            entityDao.setAutoCommit(saveEntityConnection, false);
            for (T entity : collection) {
                entityDao.createIfNotExists(entity);
            }
            entityDao.commit(saveEntityConnection);
            entityDao.setAutoCommit(saveEntityConnection, true);
        } catch (SQLException e) {
            L.e(e.toString());
            e.printStackTrace();
        } finally {
            endThreadConnection(entityDao, saveEntityConnection);
        }
    }

    /**
     * Plain inserts in one transaction; a failure stops the loop and rolls back the inserts.
     */
    public <T> void create(Collection<T> collection, Class<T> entityClass) {
        Dao<T, Object> entityDao = null;
        DatabaseConnection saveEntityConnection = null;
        try {
            entityDao = getDao(entityClass);
            saveEntityConnection = entityDao.startThreadConnection();
            entityDao.setAutoCommit(saveEntityConnection, false);
            for (T entity : collection) {
                entityDao.create(entity);
            }

            entityDao.commit(saveEntityConnection);
            entityDao.setAutoCommit(saveEntityConnection, true);

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            endThreadConnection(entityDao, saveEntityConnection);
        }
    }


    /**
     * In one transaction, each list element is deleted by its id, and then rows whose fieldName
     * column equals value are deleted. The field-based delete sits inside the loop, so with an
     * empty list no row is deleted by field either.
     */
    public <T> void deleteByField(List<T> list, String fieldName, Object value, Class<T> entityClass) {
        Dao<T, Object> entityDao = null;
        DatabaseConnection connection = null;
        try {
            entityDao = getDao(entityClass);
            connection = entityDao.startThreadConnection();
            entityDao.setAutoCommit(connection, false);

            DeleteBuilder<T, Object> deleteBuilder = entityDao.deleteBuilder();
            for (T entity : list) {
                entityDao.delete(entity);
                deleteBuilder.where().eq(fieldName, value);
                deleteBuilder.delete();
            }
            entityDao.commit(connection);
            entityDao.setAutoCommit(connection, true);
        } catch (SQLException e) {
            L.e(e.toString());
            e.printStackTrace();
        } finally {
            endThreadConnection(entityDao, connection);
        }
    }

    /**
     * Ends a batch begun with startThreadConnection: a transaction that a failure left open is
     * rolled back, and the thread connection is released. No connection, nothing to end.
     */
    private <T> void endThreadConnection(Dao<T, Object> entityDao, DatabaseConnection connection) {
        if (connection == null) {
            return;
        }
        try {
            // If auto-commit is still off, the batch threw before its closing setAutoCommit(true),
            // so the open transaction is undone here.
            if (!connection.isAutoCommit()) {
                entityDao.rollBack(connection);
            }
            entityDao.endThreadConnection(connection);
        } catch (SQLException e) {
            L.e(e.toString());
            e.printStackTrace();
        }
    }
}
