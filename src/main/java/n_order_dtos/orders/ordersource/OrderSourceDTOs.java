/*
 * Carries an account's order source as a string, which the tests expect to be null before any
 * upload.
 */
package n_order_dtos.orders.ordersource;

import lombok.AllArgsConstructor;
import lombok.Data;

public interface OrderSourceDTOs
{

  @AllArgsConstructor
  @Data
  final class OrderSourceDTO
  {
    private final String orderSource;
  }
}
