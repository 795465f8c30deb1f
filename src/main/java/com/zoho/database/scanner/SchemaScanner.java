/*
 * Reads one schema's tables and, as the settings choose, their row counts, check constraints and
 * functions into a Schema. scan() opens a connection, picks a DBHandler from the reported product
 * name and lists the tables through JDBC metadata. It then scans each table on a fixed thread
 * pool, where scanTable opens its own connection, counts rows with quoted identifiers and lets the
 * handler add check constraints to that table's builder. Functions are read last, on scan's first
 * connection, which stays open for the whole scan.
 */
package com.zoho.database.scanner;

import com.zoho.database.model.Function;
import com.zoho.database.model.Schema;
import com.zoho.database.model.Table;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.Nullable;
import javax.sql.DataSource;

/**
 * Scans the tables and functions of one database schema, as the settings say.
 */
public abstract class SchemaScanner {

    public abstract String catalog();

    public abstract @Nullable String schema();

    public abstract DataSource dataSource();

    public abstract String identifierQuoteString();

    /**
     * Null means every table; otherwise only names matched exactly by List.contains are scanned,
     * and listed names the database lacks are skipped.
     */
    public abstract @Nullable List<String> tableNames();

    /**
     * Must be at least 1, since Executors.newFixedThreadPool throws IllegalArgumentException
     * otherwise.
     */
    public abstract int workerPoolSize();

    public abstract boolean isCardinalityEnabled();

    public abstract boolean isCheckConstraintsEnabled();

    public abstract boolean isFunctionsEnabled();

    public abstract Builder toBuilder();

    public static Builder builder() {
        return new AutoValue_SchemaScanner.Builder();
    }

    /**
     * Scans the tables, each on its own connection in a pool of workerPoolSize threads, then the
     * functions.
     *
     * @return the tables in the order the database lists them, and the functions
     * @throws SQLException if SQLException is caused, or the database product has no handler
     */
    public Schema scan() throws SQLException {
        try (Connection connection = dataSource().getConnection()) {
            DatabaseMetaData metaData = connection.getMetaData();
            // An unsupported product fails here, before any table is listed or any worker is
            // started.
            DBHandler dbHandler = dbHandler(metaData.getDatabaseProductName());

            List<String> names = new ArrayList<>();
            // Only the type TABLE is requested, so views are left out. JDBC orders these rows by
            // TABLE_TYPE, TABLE_CAT, TABLE_SCHEM and TABLE_NAME, which is why MysqlScanTest gets
            // customers before orders.
            try (ResultSet rs = metaData.getTables(catalog(), schema(), null, new String[]{"TABLE"})) {
                while (rs.next()) {
                    String name = rs.getString("TABLE_NAME");
                    if (tableNames() == null || tableNames().contains(name)) {
                        names.add(name);
                    }
                }
            }

            List<Table> tables = new ArrayList<>();
            ExecutorService pool = Executors.newFixedThreadPool(workerPoolSize());
            try {
                List<Future<Table>> futures = new ArrayList<>();
                for (String name : names) {
                    futures.add(pool.submit(() -> scanTable(dbHandler, name)));
                }
                // Futures are read in submission order, so tables keep the listing order whatever
                // order the workers finish in; the first failed future in that order ends the
                // loop.
                for (Future<Table> future : futures) {
                    tables.add(future.get());
                }
            } catch (ExecutionException e) {
                // A worker's SQLException reaches the caller unwrapped; any other cause is wrapped
                // in a new SQLException.
                throw e.getCause() instanceof SQLException ? (SQLException) e.getCause() : new SQLException(e.getCause());
            } catch (InterruptedException e) {
                // Throwing InterruptedException cleared the flag, so it is set again before the
                // interrupt is reported as an SQLException.
                Thread.currentThread().interrupt();
                throw new SQLException(e);
            } finally {
                // Runs on success and on failure; after a failure it interrupts workers still
                // running and drops tables not yet started.
                pool.shutdownNow();
            }

            List<Function> functions = isFunctionsEnabled()
                    ? dbHandler.prepareFunctions(connection, schemaOrCatalog())
                    : new ArrayList<>();
            return Schema.builder().tables(tables).functions(functions).build();
        }
    }

    private static DBHandler dbHandler(String databaseProductName) throws SQLException {
        switch (databaseProductName) {
            case "MySQL":
            case "MariaDB":
                return new MysqlHandler();
            case "PostgreSQL":
                return new PostgresqlHandler();
            case "Microsoft SQL Server":
                return new MssqlHandler();
            default:
                throw new SQLException("Unsupported database product: " + databaseProductName);
        }
    }

    private String schemaOrCatalog() {
        // With a null schema, as in MysqlScanTest, the catalog (scanner_mysql there) qualifies the
        // count query and the function lookup instead.
        return schema() != null ? schema() : catalog();
    }

    private Table scanTable(DBHandler dbHandler, String name) throws SQLException {
        try (Connection connection = dataSource().getConnection()) {
            Table.Builder tableBuilder = Table.builder().name(name);

            if (isCardinalityEnabled()) {
                // Example: schema Sales, table Order and quote " give SELECT COUNT(*) FROM
                // "Sales"."Order".
                String sql = "SELECT COUNT(*) FROM " + quote(schemaOrCatalog()) + "." + quote(name);
                try (PreparedStatement ps = connection.prepareStatement(sql);
                     ResultSet rs = ps.executeQuery()) {
                    // COUNT(*) without GROUP BY returns exactly one row, so the result of next()
                    // needs no check.
                    rs.next();
                    tableBuilder.cardinality(rs.getLong(1));
                }
            }
            if (isCheckConstraintsEnabled()) {
                // The handler adds its constraints straight to this table's builder; it is given
                // schema(), which may be null.
                dbHandler.prepareCheckConstraints(connection, schema(), tableBuilder);
            }
            return tableBuilder.build();
        }
    }

    private String quote(String identifier) {
        String q = identifierQuoteString();
        // Doubles each quote inside the name before wrapping it: with q = " the name a"b becomes
        // "a""b".
        return q + identifier.replace(q, q + q) + q;
    }

    public abstract static class Builder {

        public abstract Builder catalog(String catalog);

        public abstract Builder schema(@Nullable String schema);

        public abstract Builder dataSource(DataSource dataSource);

        public abstract Builder identifierQuoteString(String identifierQuoteString);

        public abstract Builder tableNames(@Nullable List<String> tableNames);

        public abstract Builder workerPoolSize(int workerPoolSize);

        public abstract Builder isCardinalityEnabled(boolean isCardinalityEnabled);

        public abstract Builder isCheckConstraintsEnabled(boolean isCheckConstraintsEnabled);

        public abstract Builder isFunctionsEnabled(boolean isFunctionsEnabled);

        public abstract SchemaScanner build();
    }
}
