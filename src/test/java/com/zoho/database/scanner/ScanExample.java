package com.zoho.database.scanner;

import org.postgresql.ds.PGSimpleDataSource;

/**
 * The README's example: scans a PostgreSQL schema and prints what it found.
 * Arguments: a JDBC URL, a catalog and a schema.
 */
public class ScanExample {

    public static void main(String[] args) throws Exception {
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setUrl(args[0]);

        SchemaScanner scanner = SchemaScanner.builder()
                .dataSource(dataSource)
                .catalog(args[1])
                .schema(args[2])
                .identifierQuoteString("\"")
                .workerPoolSize(4)
                .isCardinalityEnabled(true)
                .isCheckConstraintsEnabled(true)
                .isFunctionsEnabled(true)
                .build();
        System.out.println(scanner.scan());
    }
}
