/*
 * Holds a table's name, optional row count and check constraints as an immutable AutoValue value,
 * built through one Builder per table by SchemaScanner.scanTable and the handlers'
 * prepareCheckConstraints.
 */
package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * A table with its row count and check constraints
 */
@AutoValue
public abstract class Table {

    public abstract String name();

    /**
     * The row count, set only when cardinality is enabled
     */
    public abstract @Nullable Long cardinality();

    public abstract List<CheckConstraint> checkConstraints();

    public static Builder builder() {
        // checkConstraint() appends to the empty ArrayList seeded here, so a table scanned with
        // checks off still has an empty list rather than none.
        return new AutoValue_Table.Builder().checkConstraints(new ArrayList<>());
    }

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder name(String name);

        public abstract String name();

        public abstract Builder cardinality(@Nullable Long cardinality);

        abstract Builder checkConstraints(List<CheckConstraint> checkConstraints);

        abstract List<CheckConstraint> checkConstraints();

        public Builder checkConstraint(CheckConstraint checkConstraint) {
            checkConstraints().add(checkConstraint);
            return this;
        }

        public abstract Table build();
    }
}
