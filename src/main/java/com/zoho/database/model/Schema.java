package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import java.util.List;

/**
 * What a scan found: the tables and the functions of a schema
 */
@AutoValue
public abstract class Schema {

    public abstract List<Table> tables();

    public abstract List<Function> functions();

    public static Builder builder() {
        return new AutoValue_Schema.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder tables(List<Table> tables);

        public abstract Builder functions(List<Function> functions);

        public abstract Schema build();
    }
}
