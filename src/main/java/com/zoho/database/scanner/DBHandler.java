package com.zoho.database.scanner;

import com.zoho.database.model.Function;
import com.zoho.database.model.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An interface to abstract unique
 * dbms specific functionality
 */
public interface DBHandler {

    /**
     * Prepares and sets Check Constraints to the table builder
     *
     * @param c            Connection
     * @param schemaString Schema String
     * @param tableBuilder Table Builder
     * @throws SQLException if SQLException is caused
     */

    void prepareCheckConstraints(Connection c, String schemaString, Table.Builder tableBuilder) throws SQLException;

    /**
     * Generates the query to prepare functions and prepares it
     *
     * @param c           Connection
     * @param databaseVar DB or schema name
     * @return List of functions
     * @throws SQLException if SQLException is caused
     */
    default List<Function> prepareFunctions(Connection c, String databaseVar)
            throws SQLException {
        // Keys are compared case-insensitively, so rows whose names differ only in letter case
        // feed one builder. Functions come back sorted by name, ignoring case.
        Map<String, Function.Builder> functionBuilders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        String sql = getSQLQueryForFunctions(c, databaseVar);

        try (PreparedStatement ps = c.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            // Each row describes one parameter of a function. The first row seen for a name
            // supplies the definition and return type.
            while (rs.next()) {
                String functionName = rs.getString(Function.MetaDataLabel.FUNCTION_NAME.name());
                Function.Builder functionBuilder;

                if (functionBuilders.containsKey(functionName)) {
                    functionBuilder = functionBuilders.get(functionName);
                } else {
                    functionBuilder = Function.builder()
                            .name(rs.getString(Function.MetaDataLabel.FUNCTION_NAME.name()))
                            .definition(rs.getString(Function.MetaDataLabel.FUNCTION_DEFINITION.name()).trim())
                            .returnType(rs.getString(Function.MetaDataLabel.RETURN_TYPE.name()));

                    functionBuilders.put(functionName, functionBuilder);
                }

                String parameterMode = rs.getString(Function.MetaDataLabel.PARAMETER_MODE.name());
                // A row whose mode is null or not IN adds no parameter but still registers the
                // function, so a function without parameters is kept with an empty list.
                boolean isParameterModeIN = parameterMode != null && parameterMode.equalsIgnoreCase("IN");

                if (isParameterModeIN) {
                    // keySeq is the number of IN parameters already added, so it is zero-based in
                    // row order: the first IN row gets 0, the next gets 1.
                    Function.FunctionParameter parameter = Function.FunctionParameter.builder()
                            .name(rs.getString(Function.MetaDataLabel.ARGUMENT_NAME.name()))
                            .dataType(rs.getString(Function.MetaDataLabel.ARGUMENT_TYPE.name()))
                            .keySeq(functionBuilder.parameterList().size()).build();
                    functionBuilder.parameter(parameter);
                }
            }
        }
        List<Function> functions = new ArrayList<>();

        for (Function.Builder functionBuilder : functionBuilders.values()) {
            functions.add(functionBuilder.build());
        }
        return functions;
    }

    /**
     * Returns the query to get functions
     *
     * @param c           Connection
     * @param databaseVar DB or schema name
     * @return SQL Query to get functions
     * @throws SQLException if SQLException is caused
     */
    default String getSQLQueryForFunctions(Connection c, String databaseVar) throws SQLException {
        // Handlers that keep the default prepareFunctions must override this, or the call fails
        // with UnsupportedOperationException.
        throw new UnsupportedOperationException("This method has to be implemented database specific.");
    }
}
