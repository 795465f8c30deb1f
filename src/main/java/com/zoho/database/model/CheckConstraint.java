package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

/**
 * A check constraint of a table
 */
@AutoValue
public abstract class CheckConstraint {

    /**
     * Column labels that the handlers' queries give their results
     */
    public enum MetaDataLabel {
        TABLE_NAME, COLUMN_NAME, CONSTRAINT_NAME, CONSTRAINT_DEFINITION
    }

    public abstract String name();

    public abstract String tableName();

    /**
     * Set only where the database names the column, as PostgreSQL does
     */
    public abstract @Nullable String columnName();

    public abstract String definition();

    public static Builder builder() {
        return new AutoValue_CheckConstraint.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder name(String name);

        public abstract Builder tableName(String tableName);

        public abstract Builder columnName(@Nullable String columnName);

        public abstract Builder definition(String definition);

        public abstract CheckConstraint build();
    }
}
