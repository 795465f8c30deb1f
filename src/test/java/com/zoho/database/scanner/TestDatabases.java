/*
 * Gives DataSources for the local PostgreSQL and MariaDB servers under a named database and runs
 * setup SQL on them. It also gives a SchemaScanner.Builder with every option on, which tests can
 * change before build().
 */
package com.zoho.database.scanner;

import org.mariadb.jdbc.MariaDbDataSource;
import org.postgresql.ds.PGSimpleDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * The test servers on this machine, and a scanner over them with every option on
 */
final class TestDatabases {

    private TestDatabases() {
    }

    static DataSource postgres(String database) {
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setUrl("jdbc:postgresql://127.0.0.1:5432/" + database + "?user=postgres");
        return dataSource;
    }

    static DataSource mariadb(String database) throws SQLException {
        return new MariaDbDataSource("jdbc:mariadb://127.0.0.1:3306/" + database + "?user=root");
    }

    /**
     * Runs the statements in order on one connection and stops at the first that throws, leaving
     * the later ones unrun.
     */
    static void execute(DataSource dataSource, String... statements) throws SQLException {
        try (Connection c = dataSource.getConnection(); Statement s = c.createStatement()) {
            for (String sql : statements) {
                s.execute(sql);
            }
        }
    }

    /**
     * A pool of two workers lets two tables be scanned at once, as in MysqlScanTest; schema may be
     * null.
     */
    static SchemaScanner.Builder scanner(DataSource dataSource, String catalog, String schema, String quote) {
        return SchemaScanner.builder()
                .dataSource(dataSource)
                .catalog(catalog)
                .schema(schema)
                .identifierQuoteString(quote)
                .workerPoolSize(2)
                .isCardinalityEnabled(true)
                .isCheckConstraintsEnabled(true)
                .isFunctionsEnabled(true);
    }
}
