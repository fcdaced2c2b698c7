/*
 * Request and result types for listing an account's order lines by optional search text, and a
 * request for deleting several lines at once by otlId.
 */
package n_order_dtos.orders.orderlisting;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

public interface OrderListingDTOs
{

  @AllArgsConstructor
  @Data
  final class OrderListingRequestDTO
  {
    /**
     * The tests pass null and the empty string here, and both list every order of the account.
     */
    private final String searchText;
  }

  @AllArgsConstructor
  @Data
  final class OrderListingDTO
  {
    private final long otlId;
    private final String orderNo;
    private final int totalQuantity;
  }

  @AllArgsConstructor
  @Data
  final class OrderListingResponseDTO
  {
    private final List<OrderListingDTO> orders;
  }

  @AllArgsConstructor
  @Data
  final class OrderDeleteByOTLRequestDTO
  {
    /**
     * Several ids go in one request; the tests expect success to be false if any one of them is
     * unknown.
     */
    private final List<Long> otlIds;
  }
}
