/*
 * Holds an immutable set of scanner settings (catalog, optional schema, data source, identifier
 * quote string, optional table-name list, worker pool size and three feature flags) behind the
 * SchemaScanner accessors. Instances come only from the nested Builder, whose build method checks
 * that every required property was set and then calls the private constructor. toBuilder goes the
 * other way, seeding a Builder with an existing instance's values so a changed copy can be built.
 * equals and hashCode cover all nine properties, so two scanners with the same settings compare
 * equal and hash alike.
 */
package com.zoho.database.scanner;

import java.util.List;

import javax.annotation.Nullable;
import javax.sql.DataSource;

final class AutoValue_SchemaScanner extends SchemaScanner {

    private final String catalog;
    /**
     * Null means no schema was given; equals, hashCode and toString all accept null here.
     */
    private final @Nullable String schema;
    private final DataSource dataSource;
    private final String identifierQuoteString;
    /**
     * Null when no table list was given; equals and hashCode test for null before touching the
     * list.
     */
    private final @Nullable List<String> tableNames;
    private final int workerPoolSize;
    private final boolean isCardinalityEnabled;
    private final boolean isCheckConstraintsEnabled;
    private final boolean isFunctionsEnabled;

    /**
     * Private, so Builder.build is the only caller; the null checks for catalog, dataSource and
     * identifierQuoteString happen in the builder, not here.
     */
    private AutoValue_SchemaScanner(
            String catalog,
            @Nullable String schema,
            DataSource dataSource,
            String identifierQuoteString,
            @Nullable List<String> tableNames,
            int workerPoolSize,
            boolean isCardinalityEnabled,
            boolean isCheckConstraintsEnabled,
            boolean isFunctionsEnabled) {
        this.catalog = catalog;
        this.schema = schema;
        this.dataSource = dataSource;
        this.identifierQuoteString = identifierQuoteString;
        this.tableNames = tableNames;
        this.workerPoolSize = workerPoolSize;
        this.isCardinalityEnabled = isCardinalityEnabled;
        this.isCheckConstraintsEnabled = isCheckConstraintsEnabled;
        this.isFunctionsEnabled = isFunctionsEnabled;
    }

    @Override
    public String catalog() {
        return catalog;
    }

    @Override
    public @Nullable String schema() {
        return schema;
    }

    @Override
    public DataSource dataSource() {
        return dataSource;
    }

    @Override
    public String identifierQuoteString() {
        return identifierQuoteString;
    }

    @Override
    public @Nullable List<String> tableNames() {
        return tableNames;
    }

    @Override
    public int workerPoolSize() {
        return workerPoolSize;
    }

    @Override
    public boolean isCardinalityEnabled() {
        return isCardinalityEnabled;
    }

    @Override
    public boolean isCheckConstraintsEnabled() {
        return isCheckConstraintsEnabled;
    }

    @Override
    public boolean isFunctionsEnabled() {
        return isFunctionsEnabled;
    }

    @Override
    public String toString() {
        return "SchemaScanner"
                + "{"
                + "catalog=" + catalog + ", "
                + "schema=" + schema + ", "
                + "dataSource=" + dataSource + ", "
                + "identifierQuoteString=" + identifierQuoteString + ", "
                + "tableNames=" + tableNames + ", "
                + "workerPoolSize=" + workerPoolSize + ", "
                + "isCardinalityEnabled=" + isCardinalityEnabled + ", "
                + "isCheckConstraintsEnabled=" + isCheckConstraintsEnabled + ", "
                + "isFunctionsEnabled=" + isFunctionsEnabled
                + "}";
    }

    /**
     * Accepts any SchemaScanner, not only this class, and reads the other side through its
     * accessors; the two nullable properties get an explicit null test, the rest use equals or ==.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SchemaScanner) {
            SchemaScanner that = (SchemaScanner) o;
            return this.catalog.equals(that.catalog())
                    && (this.schema == null ? that.schema() == null : this.schema.equals(that.schema()))
                    && this.dataSource.equals(that.dataSource())
                    && this.identifierQuoteString.equals(that.identifierQuoteString())
                    && (this.tableNames == null ? that.tableNames() == null : this.tableNames.equals(that.tableNames()))
                    && this.workerPoolSize == that.workerPoolSize()
                    && this.isCardinalityEnabled == that.isCardinalityEnabled()
                    && this.isCheckConstraintsEnabled == that.isCheckConstraintsEnabled()
                    && this.isFunctionsEnabled == that.isFunctionsEnabled();
        }
        return false;
    }

    /**
     * Starts at 1 and, for each property in declaration order, multiplies by 1000003 and XORs in
     * that property's hash, so reordering the steps changes the result. Nulls contribute 0, and
     * booleans contribute 1231 for true and 1237 for false, matching Boolean.hashCode. After the
     * first step h$ is 1000003 before the catalog hash is mixed in; int overflow on later
     * multiplications simply wraps.
     */
    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= catalog.hashCode();
        h$ *= 1000003;
        h$ ^= (schema == null) ? 0 : schema.hashCode();
        h$ *= 1000003;
        h$ ^= dataSource.hashCode();
        h$ *= 1000003;
        h$ ^= identifierQuoteString.hashCode();
        h$ *= 1000003;
        h$ ^= (tableNames == null) ? 0 : tableNames.hashCode();
        h$ *= 1000003;
        h$ ^= workerPoolSize;
        h$ *= 1000003;
        h$ ^= isCardinalityEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= isCheckConstraintsEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= isFunctionsEnabled ? 1231 : 1237;
        return h$;
    }

    /**
     * The new builder holds the same field values, including the same tableNames list reference,
     * so build can be called on it right away.
     */
    @Override
    public SchemaScanner.Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * Collects properties one setter at a time; each setter returns this so calls can be chained.
     */
    static final class Builder extends SchemaScanner.Builder {

        private String catalog;
        private @Nullable String schema;
        private DataSource dataSource;
        private String identifierQuoteString;
        private @Nullable List<String> tableNames;
        /**
         * Boxed types let null stand for "not yet set", which build checks; a primitive would
         * default to 0 or false and hide a missing value.
         */
        private Integer workerPoolSize;
        private Boolean isCardinalityEnabled;
        private Boolean isCheckConstraintsEnabled;
        private Boolean isFunctionsEnabled;
        /**
         * Leaves every property null, so all seven required properties must be set before build
         * succeeds.
         */
        Builder() {
        }
        private Builder(SchemaScanner source) {
            this.catalog = source.catalog();
            this.schema = source.schema();
            this.dataSource = source.dataSource();
            this.identifierQuoteString = source.identifierQuoteString();
            this.tableNames = source.tableNames();
            this.workerPoolSize = source.workerPoolSize();
            this.isCardinalityEnabled = source.isCardinalityEnabled();
            this.isCheckConstraintsEnabled = source.isCheckConstraintsEnabled();
            this.isFunctionsEnabled = source.isFunctionsEnabled();
        }
        @Override
        public SchemaScanner.Builder catalog(String catalog) {
            // Required properties reject null at the setter, so the failure points at the call
            // that passed it rather than at build.
            if (catalog == null) {
                throw new NullPointerException("Null catalog");
            }
            this.catalog = catalog;
            return this;
        }
        @Override
        public SchemaScanner.Builder schema(@Nullable String schema) {
            // schema and tableNames are optional and take null without complaint.
            this.schema = schema;
            return this;
        }
        @Override
        public SchemaScanner.Builder dataSource(DataSource dataSource) {
            if (dataSource == null) {
                throw new NullPointerException("Null dataSource");
            }
            this.dataSource = dataSource;
            return this;
        }
        @Override
        public SchemaScanner.Builder identifierQuoteString(String identifierQuoteString) {
            if (identifierQuoteString == null) {
                throw new NullPointerException("Null identifierQuoteString");
            }
            this.identifierQuoteString = identifierQuoteString;
            return this;
        }
        @Override
        public SchemaScanner.Builder tableNames(@Nullable List<String> tableNames) {
            this.tableNames = tableNames;
            return this;
        }
        @Override
        public SchemaScanner.Builder workerPoolSize(int workerPoolSize) {
            this.workerPoolSize = workerPoolSize;
            return this;
        }
        @Override
        public SchemaScanner.Builder isCardinalityEnabled(boolean isCardinalityEnabled) {
            this.isCardinalityEnabled = isCardinalityEnabled;
            return this;
        }
        @Override
        public SchemaScanner.Builder isCheckConstraintsEnabled(boolean isCheckConstraintsEnabled) {
            this.isCheckConstraintsEnabled = isCheckConstraintsEnabled;
            return this;
        }
        @Override
        public SchemaScanner.Builder isFunctionsEnabled(boolean isFunctionsEnabled) {
            this.isFunctionsEnabled = isFunctionsEnabled;
            return this;
        }
        @Override
        public SchemaScanner build() {
            // Gathers the names of all unset required properties before failing, so one exception
            // lists them all; with catalog and workerPoolSize unset, for example, the message
            // reads "Missing required properties: catalog workerPoolSize".
            String missing = "";
            if (this.catalog == null) {
                missing += " catalog";
            }
            if (this.dataSource == null) {
                missing += " dataSource";
            }
            if (this.identifierQuoteString == null) {
                missing += " identifierQuoteString";
            }
            if (this.workerPoolSize == null) {
                missing += " workerPoolSize";
            }
            if (this.isCardinalityEnabled == null) {
                missing += " isCardinalityEnabled";
            }
            if (this.isCheckConstraintsEnabled == null) {
                missing += " isCheckConstraintsEnabled";
            }
            if (this.isFunctionsEnabled == null) {
                missing += " isFunctionsEnabled";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // The checks above guarantee the boxed values are non-null, so unboxing them for the
            // constructor cannot throw.
            return new AutoValue_SchemaScanner(
                    this.catalog,
                    this.schema,
                    this.dataSource,
                    this.identifierQuoteString,
                    this.tableNames,
                    this.workerPoolSize,
                    this.isCardinalityEnabled,
                    this.isCheckConstraintsEnabled,
                    this.isFunctionsEnabled);
        }
    }

}
