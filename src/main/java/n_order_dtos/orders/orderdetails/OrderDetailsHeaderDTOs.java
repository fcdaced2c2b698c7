/*
 * Types for the header of one order line: a lookup by otlId, the returned header with order
 * number, delivery date and total quantity, a view copy of it, and an edit request.
 */
package n_order_dtos.orders.orderdetails;

import lombok.AllArgsConstructor;
import lombok.Data;

public interface OrderDetailsHeaderDTOs
{

  @AllArgsConstructor
  @Data
  final class OrderDetailHeaderRequestDTO
  {
    private final long otlId;
  }

  @AllArgsConstructor
  @Data
  final class OrderDetailHeaderInfoDTO
  {
    private final long otlId;
    private final String orderNo;
    private final String deliveryDate;
    private final int totalQuantity;

    /**
     * Copies all four fields unchanged; the view type has exactly the same fields.
     */
    public OrderDetailHeaderInfoViewDTO toOrderDetailHeaderInfoViewDTO() {
      return new OrderDetailHeaderInfoViewDTO(otlId, orderNo, deliveryDate, totalQuantity);
    }
  }

  @AllArgsConstructor
  @Data
  final class OrderDetailHeaderInfoViewDTO
  {
    private final long otlId;
    private final String orderNo;
    private final String deliveryDate;
    private final int totalQuantity;
  }

  /**
   * Carries no quantity, so an edit can change only the order number and delivery date, and the
   * total stays as it was.
   */
  @AllArgsConstructor
  @Data
  final class OrderOTLEditRequestDTO
  {
    private final long otlId;
    private final String orderNo;
    private final String deliveryDate;
  }
}
