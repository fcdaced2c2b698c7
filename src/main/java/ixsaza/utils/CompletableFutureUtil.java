/*
 * Turns a list of asynchronous results into one future holding a list, either by waiting on
 * futures that are already running or by chaining conversions one after another.
 */
package ixsaza.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;

public class CompletableFutureUtil {
    public static <T> CompletableFuture<List<T>> sequence(List<CompletableFuture<T>> results) {
        // allOf completes only after every future has finished, so each join sees a finished
        // future; an empty list yields an already completed empty list.
        return CompletableFuture
            .allOf(results.toArray(new CompletableFuture[results.size()]))
            .thenApply(v -> results
                .stream()
                .map(CompletableFuture::join)
                .collect(Collectors.toList())
            );
    }

    // Starts each conversion only after the previous one has finished, keeping results in input order.
    public static <T, I> CompletableFuture<List<T>> orderedFuture(List<I> inputList, Function<I, CompletableFuture<T>> converter) {
        return inputList
            .stream()
            .reduce(
                CompletableFuture.completedFuture(Collections.emptyList()),
                (f, o) -> f.thenCompose(list -> converter.apply(o).thenApply(i -> {
                    // The list is copied before adding because the seed is an immutable empty
                    // list.
                    List<T> newList = new ArrayList<>(list);
                    newList.add(i);
                    return newList;
                })),
                (f1, f2) -> f1.thenCompose(list1 -> f2.thenApply(list2 -> {
                    // The combiner keeps f1's results ahead of f2's, preserving input order.
                    List<T> newList = new ArrayList<>(list1);
                    newList.addAll(list2);
                    return newList;
                }))
            );
    }
}
