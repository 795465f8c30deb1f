/*
 * Checks a scan that goes through MssqlHandler. A fresh PostgreSQL database gets the catalog views
 * from MssqlStandIn, and that class's DataSource reports Microsoft SQL Server, so SchemaScanner
 * picks MssqlHandler. Tables and functions sit in two schemas, dbo and other, with clashing names,
 * and the assertions expect only dbo's table, constraints and functions back.
 */
package com.zoho.database.scanner;

import com.zoho.database.model.CheckConstraint;
import com.zoho.database.model.Function;
import com.zoho.database.model.Schema;
import com.zoho.database.model.Table;
import com.zoho.database.stubs.MssqlStandIn;

import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A scan through MssqlHandler, on the SQL Server stand-in in stubs/
 */
class MssqlScanTest {

    @Test
    void scansDboTablesAndFunctions() throws Exception {
        // WITH (FORCE) ends other sessions on the old database so the drop can't fail on a
        // leftover connection, and each run starts empty.
        TestDatabases.execute(TestDatabases.postgres("test"),
                "DROP DATABASE IF EXISTS scanner_mssql WITH (FORCE)", "CREATE DATABASE scanner_mssql");
        DataSource postgres = TestDatabases.postgres("scanner_mssql");
        try (Connection c = postgres.getConnection()) {
            // prepare needs a new database, since its CREATE SCHEMA sys would fail where that
            // schema already exists.
            MssqlStandIn.prepare(c);
        }
        TestDatabases.execute(postgres,
                "CREATE SCHEMA dbo",
                "CREATE TABLE dbo.orders (price int CONSTRAINT price_positive CHECK (price > 0),"
                        + " CONSTRAINT price_capped CHECK (price < 1000))",
                "INSERT INTO dbo.orders VALUES (1), (2)",
                "CREATE SCHEMA other",
                "CREATE TABLE other.orders (price int CONSTRAINT other_check CHECK (price <> 5))",
                "CREATE FUNCTION dbo.add_tax(price int, rate int) RETURNS int AS 'SELECT price + rate' LANGUAGE sql",
                "CREATE FUNCTION dbo.answer() RETURNS int AS 'SELECT 42' LANGUAGE sql",
                "CREATE FUNCTION other.add_tax(total int) RETURNS int AS 'SELECT total' LANGUAGE sql");

        // Schema dbo limits getTables to dbo.orders, and the quote " makes the count query SELECT
        // COUNT(*) FROM "dbo"."orders".
        Schema schema = TestDatabases.scanner(MssqlStandIn.dataSource(postgres), "scanner_mssql", "dbo", "\"")
                .build().scan();

        // sys.check_constraints is read without ORDER BY, so the constraints are compared as a set.
        Table orders = schema.tables().get(0);
        assertEquals(1, schema.tables().size());
        assertEquals(2L, orders.cardinality());
        CheckConstraint.Builder check = CheckConstraint.builder().tableName("orders");
        // Both expected constraints come from one builder: tableName stays orders while name and
        // definition change. The definitions keep the doubled parentheses with the leading CHECK
        // cut off, and columnName stays null, price_positive included.
        assertEquals(Set.of(check.name("price_capped").definition("((price < 1000))").build(),
                check.name("price_positive").definition("((price > 0))").build()), Set.copyOf(orders.checkConstraints()));

        // other.add_tax shares dbo.add_tax's SPECIFIC_NAME and adds no parameter to it.
        List<Function> functions = schema.functions();
        assertEquals(2, functions.size());
        assertEquals("add_tax", functions.get(0).name());
        assertEquals(List.of(
                Function.FunctionParameter.builder().name("price").dataType("integer").keySeq(0).build(),
                Function.FunctionParameter.builder().name("rate").dataType("integer").keySeq(1).build()
        ), functions.get(0).parameterList());
        assertEquals(Function.builder().name("answer").definition("SELECT 42").returnType("integer")
                .build(), functions.get(1));
    }
}
