/*
 * Checks SchemaScanner's builder and toBuilder without connecting to a database.
 */
package com.zoho.database.scanner;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SchemaScannerTest {

    @Test
    void buildNamesEveryMissingRequiredProperty() {
        // schema and tableNames are missing from the message because they are @Nullable; the rest
        // are listed in declaration order.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> SchemaScanner.builder().build());
        assertEquals("Missing required properties: catalog dataSource identifierQuoteString workerPoolSize"
                + " isCardinalityEnabled isCheckConstraintsEnabled isFunctionsEnabled", e.getMessage());
    }

    @Test
    void toBuilderRebuildsAnEqualScanner() {
        SchemaScanner scanner = TestDatabases.scanner(TestDatabases.postgres("test"), "test", null, "\"").build();
        // Equality covers every property, the same DataSource instance included, so a round trip
        // through toBuilder loses nothing.
        assertEquals(scanner, scanner.toBuilder().build());
        assertEquals(scanner.hashCode(), scanner.toBuilder().build().hashCode());
    }
}
