/*
 * Request and response for splitting one order line, given by otlId, into numberOfSplits parts;
 * the response lists each part's quantity.
 */
package n_order_dtos.orders.orderallocation;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

public interface OrderAllocationDTOs
{

  @AllArgsConstructor
  @Data
  final class CreateSplitViewRequestDTO
  {
    private final long otlId;
    private final int numberOfSplits;
  }

  @AllArgsConstructor
  @Data
  final class CreateSplitViewResponseDTO
  {
    private final long otlId;
    private final List<Integer> splitQuantities;
  }
}
