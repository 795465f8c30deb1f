/*
 * Checks PostgreSQL scans of one schema, Sales, created once for both tests: one scan with every
 * option on and one with all three off. The mixed-case, quoted names Sales and Order exercise the
 * scanner's identifier quoting. The functions include an overload pair and one with OUT
 * parameters.
 */
package com.zoho.database.scanner;

import com.zoho.database.model.CheckConstraint;
import com.zoho.database.model.Function;
import com.zoho.database.model.Schema;
import com.zoho.database.model.Table;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Scans on PostgreSQL, through PostgresqlHandler
 */
class PostgresqlScanTest {

    private static final DataSource DATA_SOURCE = TestDatabases.postgres("test");

    @BeforeAll
    static void createSchema() throws Exception {
        // DROP SCHEMA with CASCADE first removes the tables and functions of a previous run, so
        // the CREATE statements can't fail on existing objects.
        TestDatabases.execute(DATA_SOURCE,
                "DROP SCHEMA IF EXISTS \"Sales\" CASCADE",
                "CREATE SCHEMA \"Sales\"",
                "CREATE TABLE \"Sales\".\"Order\" (price int, quantity int,"
                        + " CONSTRAINT order_total CHECK (price * quantity < 1000))",
                "INSERT INTO \"Sales\".\"Order\" VALUES (1, 2), (3, 4)",
                "CREATE FUNCTION \"Sales\".area(r float8) RETURNS float8 AS 'SELECT 3 * r * r' LANGUAGE sql",
                "CREATE FUNCTION \"Sales\".area(w int, h int) RETURNS int AS 'SELECT w * h' LANGUAGE sql",
                "CREATE FUNCTION \"Sales\".halve(total int, OUT half int, OUT rest int)"
                        + " AS 'SELECT total / 2, total % 2' LANGUAGE sql");
    }

    @Test
    void scansTablesConstraintsAndOverloads() throws Exception {
        // With catalog test and schema Sales, schemaOrCatalog picks Sales, so the count query
        // reads "Sales"."Order"; unquoted, PostgreSQL would fold both names to lower case and find
        // no table.
        Schema schema = TestDatabases.scanner(DATA_SOURCE, "test", "Sales", "\"").build().scan();

        // One builder serves both expected entries: the check names price and quantity, and one
        // entry per column is expected, differing only in columnName.
        CheckConstraint.Builder orderTotal = CheckConstraint.builder().name("order_total")
                .tableName("\"Sales\".\"Order\"").definition("((price * quantity) < 1000)");
        assertEquals(List.of(Table.builder().name("Order").cardinality(2L)
                .checkConstraint(orderTotal.columnName("price").build())
                .checkConstraint(orderTotal.columnName("quantity").build()).build()), schema.tables());

        // pg_proc is read without ORDER BY, so the functions are compared as a set.
        assertEquals(3, schema.functions().size());
        // Both area overloads are expected as separate functions, each with its own parameters
        // counted from keySeq 0; halve is expected with return type record and no parameters.
        assertEquals(Set.of(
                Function.builder().name("area").definition("SELECT 3 * r * r").returnType("double precision")
                        .parameter(Function.FunctionParameter.builder().name("r").dataType("double precision").keySeq(0).build())
                        .build(),
                Function.builder().name("area").definition("SELECT w * h").returnType("integer")
                        .parameter(Function.FunctionParameter.builder().name("w").dataType("integer").keySeq(0).build())
                        .parameter(Function.FunctionParameter.builder().name("h").dataType("integer").keySeq(1).build())
                        .build(),
                Function.builder().name("halve").definition("SELECT total / 2, total % 2").returnType("record").build()
        ), Set.copyOf(schema.functions()));
    }

    @Test
    void scanWithOptionsOffReadsNamesOnly() throws Exception {
        Schema schema = TestDatabases.scanner(DATA_SOURCE, "test", "Sales", "\"")
                .isCardinalityEnabled(false).isCheckConstraintsEnabled(false).isFunctionsEnabled(false).build().scan();

        // With cardinality off the builder never sets it, so the expected table has a null row
        // count and an empty constraint list.
        assertEquals(List.of(Table.builder().name("Order").build()), schema.tables());
        assertEquals(List.of(), schema.functions());
    }
}
