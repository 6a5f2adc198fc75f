package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

/** Stand-in for DataFixerUpper's DataResult: a value, or the error that kept it from being made. */
public record DataResult<R>(Optional<R> result, String error) {

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(Optional.of(value), null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(Optional.empty(), message);
    }

    public <U> DataResult<U> flatMap(Function<? super R, DataResult<U>> function) {
        return this.result.isPresent() ? function.apply(this.result.get()) : error(this.error);
    }
}
