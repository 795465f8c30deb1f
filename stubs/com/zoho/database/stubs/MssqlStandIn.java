/*
 * Stand-in for Microsoft SQL Server, which can't run here: a PostgreSQL database given the parts of
 * SQL Server's catalog that MssqlHandler reads, reached through a DataSource whose connections
 * report the product name "Microsoft SQL Server". Compiles with the tests only.
 */
package com.zoho.database.stubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

public final class MssqlStandIn {

    /**
     * sys.check_constraints, OBJECT_NAME and SCHEMA_NAME over PostgreSQL's catalog. The
     * definition drops the leading word CHECK, as SQL Server's does. INFORMATION_SCHEMA's
     * PARAMETERS and ROUTINES give the columns that MssqlHandler reads, with SQL Server's
     * SPECIFIC_NAME: the function's name, without PostgreSQL's oid suffix.
     */
    private static final String CATALOG = "CREATE SCHEMA sys;"
            + "CREATE VIEW sys.check_constraints AS SELECT conname AS name, conrelid AS parent_object_id, "
            + "connamespace AS schema_id, substring(pg_get_constraintdef(oid) from 7) AS definition "
            + "FROM pg_constraint WHERE contype = 'c';"
            + "CREATE FUNCTION object_name(oid) RETURNS text AS 'SELECT relname::text FROM pg_class WHERE oid = $1' LANGUAGE sql;"
            + "CREATE FUNCTION schema_name(oid) RETURNS text AS 'SELECT nspname::text FROM pg_namespace WHERE oid = $1' LANGUAGE sql;"
            + "ALTER VIEW information_schema.parameters RENAME TO pg_parameters;"
            + "ALTER VIEW information_schema.routines RENAME TO pg_routines;"
            + "CREATE VIEW information_schema.parameters AS SELECT specific_schema, "
            + "regexp_replace(specific_name, '_[0-9]+$', '') AS specific_name, ordinal_position, parameter_mode, "
            + "parameter_name, data_type FROM information_schema.pg_parameters;"
            + "CREATE VIEW information_schema.routines AS SELECT specific_schema, "
            + "regexp_replace(specific_name, '_[0-9]+$', '') AS specific_name, routine_schema, routine_type, "
            + "data_type, routine_definition FROM information_schema.pg_routines";

    private MssqlStandIn() {
    }

    /**
     * Adds SQL Server's catalog parts to the new, empty PostgreSQL database of the connection
     */
    public static void prepare(Connection postgres) throws SQLException {
        try (Statement statement = postgres.createStatement()) {
            statement.execute(CATALOG);
        }
    }

    /**
     * Hands every call to the PostgreSQL DataSource; its connections' metadata name SQL Server
     */
    public static DataSource dataSource(DataSource postgres) {
        return proxy(DataSource.class, postgres);
    }

    private static <T> T proxy(Class<T> type, T target) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            Object result;
            try {
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            switch (method.getName()) {
                case "getConnection":
                    return proxy(Connection.class, (Connection) result);
                case "getMetaData":
                    return proxy(DatabaseMetaData.class, (DatabaseMetaData) result);
                case "getDatabaseProductName":
                    return "Microsoft SQL Server";
                default:
                    return result;
            }
        }));
    }
}
