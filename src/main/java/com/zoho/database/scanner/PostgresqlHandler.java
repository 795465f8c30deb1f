/*
 * Supplies the PostgreSQL parts of DBHandler, reading check constraints and functions straight
 * from the system catalogs. Check constraints for one table come from pg_constraint joined to
 * pg_attribute, giving one row per constrained column. prepareFunctions is overridden with its own
 * pg_proc query that builds one Function per row, so getSQLQueryForFunctions is not used and rows
 * are not merged by name.
 */
package com.zoho.database.scanner;

import com.zoho.database.model.CheckConstraint;
import com.zoho.database.model.Function;
import com.zoho.database.model.Table;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PostgreSQL specific methods
 */
public class PostgresqlHandler implements DBHandler {
    private static final Logger LOGGER = Logger.getLogger(PostgresqlHandler.class.getName());

    @Override
    public void prepareCheckConstraints(Connection c, String schema, Table.Builder tableBuilder) throws SQLException {
        LOGGER.log(Level.INFO, "Setting Check Constraints for table {0}.", tableBuilder.name());
        // The substring from position 8, with length minus 8, cuts the leading "CHECK (" and the
        // closing parenthesis: "CHECK ((x > 0))" is 15 characters, so 7 characters from position 8
        // give "(x > 0)". Joining on conkey yields a row per column, so a constraint over two
        // columns is added twice, once per column name.
        String sql = "select conrelid::regclass as TABLE_NAME, a.attname as COLUMN_NAME, c.conname as CONSTRAINT_NAME, " +
                "substring(pg_get_constraintdef(c.oid),8, length(pg_get_constraintdef(c.oid))-8) as CONSTRAINT_DEFINITION " +
                "FROM   pg_constraint c " +
                "JOIN   pg_attribute  a ON a.attrelid = c.conrelid  " +
                "AND a.attnum   = ANY(c.conkey) " +
                "where contype = 'c' and conrelid <> 0 and conrelid = ? ::regclass";

        try (PreparedStatement ps = c.prepareStatement(sql);) {
            // Double quotes keep the schema and table names as written, including case, when the
            // value is cast to regclass.
            ps.setString(1, "\"" + schema + "\".\"" + tableBuilder.name() + "\"");

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    CheckConstraint checkConstraint = CheckConstraint.builder()
                            .tableName(rs.getString(CheckConstraint.MetaDataLabel.TABLE_NAME.name()))
                            .columnName(rs.getString(CheckConstraint.MetaDataLabel.COLUMN_NAME.name()))
                            .name(rs.getString(CheckConstraint.MetaDataLabel.CONSTRAINT_NAME.name()))
                            .definition(rs.getString(CheckConstraint.MetaDataLabel.CONSTRAINT_DEFINITION.name()))
                            .build();
                    tableBuilder.checkConstraint(checkConstraint);
                }
            }
        }
    }

    @Override
    public List<Function> prepareFunctions(Connection c, String schema) throws SQLException {
        // The array of regtype casts turns the oid vector of argument types into type names, and
        // NOT EXISTS drops functions recorded in pg_depend as depending on an extension.
        String sql = "select proname as FUNCTION_NAME, array(select unnest(proargtypes)::regtype) as ARGUMENT_TYPE, proargnames " +
                "as ARGUMENT_NAME, prorettype::regtype as RETURN_TYPE, prosrc as FUNCTION_DEFINITION from pg_proc p where p.pronamespace = ? ::regnamespace " +
                "AND NOT EXISTS (SELECT 1 FROM pg_depend d JOIN pg_extension e ON d.refobjid = e.oid WHERE d.objid = p.oid )";

        List<Function> functions = new ArrayList<>();

        try (PreparedStatement ps = c.prepareStatement(sql);) {
            ps.setString(1, "\"" + schema + "\"");

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Function.Builder functionBuilder = Function.builder()
                            .name(rs.getString(Function.MetaDataLabel.FUNCTION_NAME.name()))
                            .definition(rs.getString(Function.MetaDataLabel.FUNCTION_DEFINITION.name()))
                            .returnType(rs.getString(Function.MetaDataLabel.RETURN_TYPE.name()));

                    Array array = rs.getArray(Function.MetaDataLabel.ARGUMENT_TYPE.name());
                    // A null type array gives no parameters, but the function is still added.
                    Object[] argTypes = array != null ? (Object[]) array.getArray() : null;

                    if (argTypes != null && argTypes.length != 0) {
                        array = rs.getArray(Function.MetaDataLabel.ARGUMENT_NAME.name());
                        // When proargnames is null, an array of nulls of the same length stands
                        // in, so each parameter gets a null name but keeps its type.
                        String[] argNames = array != null ? (String[]) array.getArray() : new String[argTypes.length];

                        // If the name count differs from the type count, no parameters are added
                        // at all; keySeq is the array index, starting at 0.
                        if (argNames != null && argNames.length == argTypes.length) {
                            for (int i = 0; i < argNames.length; i++) {
                                Function.FunctionParameter parameter = Function.FunctionParameter.builder()
                                        .name(argNames[i])
                                        .dataType(argTypes[i].toString())
                                        .keySeq(i).build();
                                functionBuilder.parameter(parameter);
                            }
                        }
                    }
                    // Overloaded functions sharing a name each become a separate entry.
                    functions.add(functionBuilder.build());
                }
            }
        }
        return functions;
    }
}
