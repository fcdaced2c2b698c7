/*
 * Tests for CompletableFutureUtil's sequence and orderedFuture. sequence must finish only when
 * every input has finished and must keep the inputs' order. orderedFuture must start each
 * element's conversion only after the previous conversion has completed.
 */
package ixsaza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

public class CompletableFutureUtilTest
{
  @Test
  public void sequenceKeepsInputOrder() {
    List<CompletableFuture<Integer>> futures = List.of(new CompletableFuture<>(), CompletableFuture.completedFuture(2));
    CompletableFuture<List<Integer>> all = CompletableFutureUtil.sequence(futures);
    // Not done yet, because the first input is still pending even though the second input has
    // already completed.
    assertFalse(all.isDone());
    futures.get(0).complete(1);
    assertEquals(List.of(1, 2), all.join());
  }

  @Test
  public void orderedFutureStartsEachConversionAfterThePrevious() {
    List<CompletableFuture<String>> started = new ArrayList<>();
    CompletableFuture<List<String>> all = CompletableFutureUtil.orderedFuture(List.of(1, 2), i -> {
      CompletableFuture<String> conversion = new CompletableFuture<>();
      started.add(conversion);
      return conversion;
    });
    // Only the first conversion has started, since the second one waits for it.
    assertEquals(1, started.size());
    started.get(0).complete("one");
    // Completing the first conversion is what starts the second.
    assertEquals(2, started.size());
    started.get(1).complete("two");
    assertEquals(List.of("one", "two"), all.join());
  }
}
