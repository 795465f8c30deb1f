/*
 * Supplies the MS SQL Server parts of DBHandler: check constraints are read from
 * sys.check_constraints for one table and added to its builder, and a function query is built for
 * the inherited prepareFunctions, which runs it, groups rows by function name and turns IN rows
 * into parameters.
 */
package com.zoho.database.scanner;

import com.zoho.database.model.CheckConstraint;
import com.zoho.database.model.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * MS SQL specific methods
 */
public class MssqlHandler implements DBHandler {
    private static final Logger LOGGER = Logger.getLogger(MssqlHandler.class.getName());

    @Override
    public void prepareCheckConstraints(Connection c, String schema, Table.Builder tableBuilder) throws SQLException {
        LOGGER.log(Level.INFO, "Setting Check Constraints for table {0}.", tableBuilder.name());
        // Both table name and schema are bound as parameters and matched through OBJECT_NAME and
        // SCHEMA_NAME, so only constraints of that table in that schema come back.
        String sql = "select OBJECT_NAME(parent_object_id) as TABLE_NAME, name as CONSTRAINT_NAME, definition as CONSTRAINT_DEFINITION " +
                "FROM sys.check_constraints cc where OBJECT_NAME(parent_object_id) = ?  and SCHEMA_NAME(schema_id) = ?";

        try (PreparedStatement ps = c.prepareStatement(sql);) {
            ps.setString(1, tableBuilder.name());
            ps.setString(2, schema);

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Each row adds one constraint to the builder; a table with none leaves the
                    // builder unchanged.
                    CheckConstraint checkConstraint = CheckConstraint.builder()
                            .name(rs.getString(CheckConstraint.MetaDataLabel.CONSTRAINT_NAME.name()))
                            .tableName(rs.getString(CheckConstraint.MetaDataLabel.TABLE_NAME.name()))
                            .definition(rs.getString(CheckConstraint.MetaDataLabel.CONSTRAINT_DEFINITION.name()))
                            .build();
                    tableBuilder.checkConstraint(checkConstraint);
                }
            }
        }
    }

    @Override
    public String getSQLQueryForFunctions(Connection c, String schema) {
        if (c != null) {
            // Single quotes are doubled so the name cannot end the SQL string literal
            String escapedSchema = schema == null ? null : schema.replace("'", "''");
            // The schema is placed inline because the inherited prepareFunctions prepares and runs
            // this string without binding any parameter. The RIGHT JOIN keeps functions that have
            // no parameter rows, and ordering by name then ORDINAL_POSITION makes the parameter
            // positions, taken from the growing list size, follow declaration order.
            return "SELECT r.SPECIFIC_NAME as FUNCTION_NAME, ORDINAL_POSITION, PARAMETER_MODE, PARAMETER_NAME as ARGUMENT_NAME, p.DATA_TYPE as ARGUMENT_TYPE, r.DATA_TYPE as RETURN_TYPE, ROUTINE_DEFINITION as FUNCTION_DEFINITION " +
                    "FROM INFORMATION_SCHEMA.PARAMETERS AS p RIGHT JOIN INFORMATION_SCHEMA.ROUTINES AS r ON p.SPECIFIC_SCHEMA = r.SPECIFIC_SCHEMA AND p.SPECIFIC_NAME = r.SPECIFIC_NAME WHERE r.ROUTINE_TYPE = 'FUNCTION' AND r.ROUTINE_SCHEMA = '" + escapedSchema + "' " +
                    "order by FUNCTION_NAME, ORDINAL_POSITION";
        }
        // Without a connection the query is null.
        return null;
    }
}
