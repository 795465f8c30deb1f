/*
 * Holds a function's name, definition, return type and ordered input parameters as immutable
 * AutoValue values, which the handlers fill through the builders. Function.builder() seeds the
 * parameter list with an empty ArrayList, so a caller can append parameters one at a time through
 * parameter(). The list order is the order of those calls. FunctionParameter records each
 * parameter's name, type and position.
 */
package com.zoho.database.model;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * A function with its input parameters
 */
@AutoValue
public abstract class Function {

    /**
     * Column labels that the handlers' queries give their results
     */
    public enum MetaDataLabel {
        FUNCTION_NAME, FUNCTION_DEFINITION, RETURN_TYPE, PARAMETER_MODE, ARGUMENT_NAME, ARGUMENT_TYPE
    }

    public abstract String name();

    public abstract String definition();

    public abstract String returnType();

    public abstract List<FunctionParameter> parameterList();

    public static Builder builder() {
        // Because the list setter isn't public, this is where the list is set: parameter() adds to
        // it straight away, and a function built without any parameter() call gets an empty list,
        // as answer does in the tests.
        return new AutoValue_Function.Builder().parameterList(new ArrayList<>());
    }

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder name(String name);

        public abstract Builder definition(String definition);

        public abstract Builder returnType(String returnType);

        abstract Builder parameterList(List<FunctionParameter> parameterList);

        public abstract List<FunctionParameter> parameterList();

        /**
         * Appends to the seeded list and returns this for chaining; two functions compare equal
         * only if their parameters were added in the same order.
         */
        public Builder parameter(FunctionParameter parameter) {
            parameterList().add(parameter);
            return this;
        }

        public abstract Function build();
    }

    /**
     * An input parameter; keySeq is its zero-based position
     */
    @AutoValue
    public abstract static class FunctionParameter {

        /**
         * Null for an unnamed argument
         */
        public abstract @Nullable String name();

        public abstract String dataType();

        public abstract int keySeq();

        public static Builder builder() {
            return new AutoValue_Function_FunctionParameter.Builder();
        }

        @AutoValue.Builder
        public abstract static class Builder {

            public abstract Builder name(@Nullable String name);

            public abstract Builder dataType(String dataType);

            public abstract Builder keySeq(int keySeq);

            public abstract FunctionParameter build();
        }
    }
}
