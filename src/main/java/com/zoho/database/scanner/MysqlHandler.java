/*
 * Supplies the MySQL parts of DBHandler: check constraints are read from INFORMATION_SCHEMA for
 * one table on servers of major version 8 or later, and a function query is built for the
 * inherited prepareFunctions. Both lookups take the schema from the connection's current catalog.
 */
package com.zoho.database.scanner;

import com.zoho.database.model.CheckConstraint;
import com.zoho.database.model.Table;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * MySQL specific methods
 */
public class MysqlHandler implements DBHandler {
    @Override
    public void prepareCheckConstraints(Connection c, String schema, Table.Builder tableBuilder) throws SQLException {
        DatabaseMetaData dbm = c.getMetaData();

        // Servers below major version 8 return at once, leaving the table without check
        // constraints.
        if (dbm.getDatabaseMajorVersion() < 8) {
            return;
        }

        // CHECK_CONSTRAINTS has no table column, so the join to TABLE_CONSTRAINTS on constraint
        // schema and name, limited to type 'CHECK', ties each check clause to its table.
        String sql = "SELECT tc.table_name as TABLE_NAME, cc.constraint_name as CONSTRAINT_NAME, cc.check_clause as CONSTRAINT_DEFINITION " +
                "FROM INFORMATION_SCHEMA.CHECK_CONSTRAINTS cc " +
                "join INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc on tc.constraint_schema=cc.constraint_schema and cc.constraint_name =tc.constraint_name " +
                "where tc.constraint_type='CHECK' and cc.constraint_schema = ? and tc.table_name = ?";

        try (PreparedStatement ps = c.prepareStatement(sql);) {
            // The first placeholder takes the connection's current catalog, so constraints come
            // from whatever database the connection is using.
            ps.setString(1, c.getCatalog());
            ps.setString(2, tableBuilder.name());

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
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
    public String getSQLQueryForFunctions(Connection c, String schema) throws SQLException {
        if (c != null) {
            String catalog = c.getCatalog();
            // Backslashes and single quotes are escaped so the name cannot end the SQL string literal
            String escapedCatalog = catalog == null ? null : catalog.replace("\\", "\\\\").replace("'", "''");
            // The catalog is inlined because the inherited prepareFunctions runs the string
            // without binding parameters. There is no ORDER BY, so parameter positions follow the
            // order in which the server returns rows.
            return "SELECT IP.specific_name as FUNCTION_NAME, IP.PARAMETER_MODE as PARAMETER_MODE, IP.PARAMETER_NAME as ARGUMENT_NAME, IP.DATA_TYPE as ARGUMENT_TYPE, " +
                    "IR.DATA_TYPE AS RETURN_TYPE, ROUTINE_DEFINITION AS FUNCTION_DEFINITION FROM INFORMATION_SCHEMA.PARAMETERS IP JOIN INFORMATION_SCHEMA.ROUTINES IR ON " +
                    "IR.ROUTINE_SCHEMA = IP.SPECIFIC_SCHEMA AND IP.SPECIFIC_NAME = IR.SPECIFIC_NAME WHERE IP.SPECIFIC_SCHEMA = '" + escapedCatalog + "' AND IR.ROUTINE_TYPE = 'FUNCTION'";
        }
        // Without a connection the query is null.
        return null;
    }
}
