/*
 * Request and response for fetching the order number and delivery date of several order lines at
 * once by otlId. The response holds one TnaOrderInfoDTO per line found, and the tests expect
 * unknown ids to be left out rather than to fail the call.
 */
package n_order_dtos.orders.tna;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

public interface TnaOrderDTOs
{

  @AllArgsConstructor
  @Data
  final class TnaOrderInfoByOTLIdRequestDTO
  {
    private final List<Long> otlIds;
  }

  @AllArgsConstructor
  @Data
  final class TnaOrderInfoDTO
  {
    private final long otlId;
    private final String orderNo;
    private final String deliveryDate;
  }

  @AllArgsConstructor
  @Data
  final class TnaOrderInfoByOTLIdResponseDTO
  {
    private final List<TnaOrderInfoDTO> tnaOrderInfos;
  }
}
