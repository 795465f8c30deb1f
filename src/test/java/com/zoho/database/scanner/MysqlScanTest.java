/*
 * Checks a MariaDB scan with a table filter. Of the three tables, only orders and customers are
 * named in tableNames, so audit must not appear, and both functions are expected with their
 * parameters.
 */
package com.zoho.database.scanner;

import com.zoho.database.model.CheckConstraint;
import com.zoho.database.model.Function;
import com.zoho.database.model.Schema;
import com.zoho.database.model.Table;

import org.junit.jupiter.api.Test;

import java.util.List;

import javax.sql.DataSource;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A scan on MariaDB, through MysqlHandler
 */
class MysqlScanTest {

    @Test
    void scansFilteredTablesAndFunctions() throws Exception {
        // Drops and recreates scanner_mysql from the test database so every run starts with no
        // tables or functions.
        TestDatabases.execute(TestDatabases.mariadb("test"),
                "DROP DATABASE IF EXISTS scanner_mysql", "CREATE DATABASE scanner_mysql");
        DataSource dataSource = TestDatabases.mariadb("scanner_mysql");
        TestDatabases.execute(dataSource,
                "CREATE TABLE orders (price int, CONSTRAINT price_positive CHECK (price > 0))",
                "INSERT INTO orders VALUES (1), (2), (3)",
                "CREATE TABLE customers (id int)",
                "INSERT INTO customers VALUES (1)",
                "CREATE TABLE audit (id int)",
                "CREATE FUNCTION add_tax(price int, rate int) RETURNS int RETURN price + price * rate / 100",
                "CREATE FUNCTION answer() RETURNS int RETURN 42");

        // Schema is null, so the catalog scanner_mysql qualifies the count query, quoted with
        // backticks as `scanner_mysql`.`orders`.
        Schema schema = TestDatabases.scanner(dataSource, "scanner_mysql", null, "`")
                .tableNames(List.of("orders", "customers")).build().scan();

        // customers precedes orders because getTables orders rows by name, not by creation or
        // filter order; the expected definition is the form MariaDB reports, with the column name
        // in backticks.
        assertEquals(List.of(
                Table.builder().name("customers").cardinality(1L).build(),
                Table.builder().name("orders").cardinality(3L).checkConstraint(CheckConstraint.builder()
                        .name("price_positive").tableName("orders").definition("`price` > 0").build()).build()
        ), schema.tables());
        // answer, built without parameter(), expects an empty parameter list.
        assertEquals(List.of(
                Function.builder().name("add_tax").definition("RETURN price + price * rate / 100").returnType("int")
                        .parameter(Function.FunctionParameter.builder().name("price").dataType("int").keySeq(0).build())
                        .parameter(Function.FunctionParameter.builder().name("rate").dataType("int").keySeq(1).build())
                        .build(),
                Function.builder().name("answer").definition("RETURN 42").returnType("int").build()
        ), schema.functions());
    }
}
